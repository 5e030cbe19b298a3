package com.garlario.mobilesdk.payment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Billing address of the cardholder, sent nested in the payment method. Values are stored as
 * given; the country code is an upper-case ISO3 code such as "GBR".
 */
public class PPOBillingAddress {

    private String line1;
    private String line2;
    private String line3;
    private String city;
    private String postcode;
    private String countryCode;

    /**
     * Each field is added only when non-null, under its own name.
     */
    public JSONObject jsonObjectRepresentation() throws JSONException {
        JSONObject object = new JSONObject();

        if (line1 != null) {
            object.put("line1", line1);
        }
        if (line2 != null) {
            object.put("line2", line2);
        }
        if (line3 != null) {
            object.put("line3", line3);
        }
        if (city != null) {
            object.put("city", city);
        }
        if (postcode != null) {
            object.put("postcode", postcode);
        }
        if (countryCode != null) {
            object.put("countryCode", countryCode);
        }

        return object;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public PPOBillingAddress setLine1(String line1) {
        this.line1 = line1;
        return this;
    }

    public PPOBillingAddress setLine2(String line2) {
        this.line2 = line2;
        return this;
    }

    public PPOBillingAddress setLine3(String line3) {
        this.line3 = line3;
        return this;
    }

    public PPOBillingAddress setCity(String city) {
        this.city = city;
        return this;
    }

    public PPOBillingAddress setPostcode(String postcode) {
        this.postcode = postcode;
        return this;
    }

    public PPOBillingAddress setCountryCode(String countryCode) {
        this.countryCode = countryCode;
        return this;
    }
}
