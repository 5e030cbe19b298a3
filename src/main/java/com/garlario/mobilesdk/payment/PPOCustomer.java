package com.garlario.mobilesdk.payment;

import org.json.JSONException;
import org.json.JSONObject;

public class PPOCustomer
{
    private String email;
    private String dateOfBirth;
    private String telephone;
    private String merchantRef;

    /**
     * True only for a non-null, non-empty reference. The setter removes whitespace, so a reference
     * given as only spaces counts as absent. The return value is boxed but never null.
     */
    public Boolean hasMerchantRef()
    {
        return this.merchantRef != null && this.merchantRef.length() > 0;
    }

    /**
     * Builds the customer JSON for the payment type; null fields are left out. The date of birth
     * is sent under the key "dob". A null type throws NullPointerException from the switch.
     */
    public JSONObject jsonObjectRepresentation(PPOPaymentType type) throws JSONException {

        JSONObject object = new JSONObject();

        switch (type) {
            case PPOGuestPayment:
            case PPOVerify:
                if (email != null) {
                    object.put("email", email);
                }
                if (dateOfBirth != null) {
                    object.put("dob", dateOfBirth);
                }
                if (telephone != null) {
                    object.put("telephone", telephone);
                }
                if (merchantRef != null) {
                    object.put("merchantRef", merchantRef);
                }
                break;
            // Token and Google Pay payments send no date of birth.
            case PPOTokenPayment:
            case PPOGooglePayPayment:
                if (email != null) {
                    object.put("email", email);
                }
                if (telephone != null) {
                    object.put("telephone", telephone);
                }
                if (merchantRef != null) {
                    object.put("merchantRef", merchantRef);
                }
                break;
            // Other types send no merchant reference, even when one is set.
            default:
                if (email != null) {
                    object.put("email", email);
                }
                if (dateOfBirth != null) {
                    object.put("dob", dateOfBirth);
                }
                if (telephone != null) {
                    object.put("telephone", telephone);
                }
                break;
        }

        return object;
    }

    /**
     * Customer email. Whitespace is removed.
     *
     * @param email of the customer
     * @return itself to allow method chaining
     */
    public PPOCustomer setEmail(String email) {
        this.email = PPOUtils.deleteWhitespace(email);
        return this;
    }

    /**
     * Customer date of birth. Whitespace is removed.
     *
     * @param dateOfBirthday of customer
     * @return itself to allow method chaining
     */
    public PPOCustomer setDateOfBirthday(String dateOfBirthday) {
        this.dateOfBirth = PPOUtils.deleteWhitespace(dateOfBirthday);
        return this;
    }

    /**
     * Customers telephone. Whitespace is removed.
     *
     * @param telephone of the customer
     * @return itself to allow method chaining
     */
    public PPOCustomer setTelephone(String telephone) {
        this.telephone = PPOUtils.deleteWhitespace(telephone);
        return this;
    }

    /**
     * Merchant's reference for the customer. Whitespace is removed.
     *
     * @param merchantRef of the customer
     * @return itself to allow method chaining
     */
    public PPOCustomer setMerchantRef(String merchantRef) {
        this.merchantRef = PPOUtils.deleteWhitespace(merchantRef);
        return this;
    }
}
