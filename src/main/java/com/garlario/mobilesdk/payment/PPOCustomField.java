package com.garlario.mobilesdk.payment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A name/value pair that will be sent to Pay360 as a custom field.
 */
public class PPOCustomField {

    private String name;
    private String value;

    /**
     * Builds a one-entry object with the name as its key. If either name or value is null the
     * object is empty; an empty string still counts as set.
     */
    public JSONObject jsonObjectRepresentation() throws JSONException {

        JSONObject object = new JSONObject();

        if (name != null && value != null) {
            object.put(name, value);
        }

        return object;
    }

    /**
     * Custom field name.
     *
     * @param name of the custom field
     * @return itself to allow method chaining
     */
    public PPOCustomField setName(String name) {
        this.name = name;
        return this;
    }

    /**
     * Custom field value.
     *
     * @param value of the custom field
     * @return itself to allow method chaining
     */
    public PPOCustomField setValue(String value) {
        this.value = value;
        return this;
    }
}
