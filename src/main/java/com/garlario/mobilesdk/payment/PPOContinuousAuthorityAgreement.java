package com.garlario.mobilesdk.payment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A class that allows to create Continuous Authority agreement that will be sent to Pay360.
 */
public class PPOContinuousAuthorityAgreement {

    private String expiry;
    private String minFrequency;
    private String numberOfInstalments;

    /**
     * Builds the agreement JSON. Each field is added only when set, so an agreement with no
     * setters called gives an empty object. Values are sent as the given strings, with no
     * whitespace removal or format check.
     */
    public JSONObject jsonObjectRepresentation() throws JSONException {
        JSONObject object = new JSONObject();

        if (minFrequency != null) {
            object.put("minFrequency", minFrequency);
        }

        if (expiry != null) {
            object.put("expiry", expiry);
        }

        if (numberOfInstalments != null) {
            object.put("numberOfInstalments", numberOfInstalments);
        }

        return object;
    }

    /**
     * Expiry date for continuous authority agreement.
     *
     * @param expiry date of the agreement
     * @return itself to allow method chaining
     */
    public PPOContinuousAuthorityAgreement setExpiry(String expiry) {
        this.expiry = expiry;
        return this;
    }

    /**
     * Minimum frequency for continuous authority.
     *
     * @param minFrequency for continuous authority
     * @return itself to allow method chaining
     */
    public PPOContinuousAuthorityAgreement setMinFrequency(String minFrequency) {
        this.minFrequency = minFrequency;
        return this;
    }

    /**
     * Number of instalments for continuous authority
     *
     * @param numberOfInstalments count
     * @return itself to allow method chaining
     */
    public PPOContinuousAuthorityAgreement setNumberOfInstalments(String numberOfInstalments) {
        // Kept as a string and sent unchanged; no number parsing happens here.
        this.numberOfInstalments = numberOfInstalments;
        return this;
    }
}
