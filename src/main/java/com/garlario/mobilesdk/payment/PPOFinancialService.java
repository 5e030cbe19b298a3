package com.garlario.mobilesdk.payment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds financial-services details about the cardholder. These setters store values as given,
 * unlike PPOCard and PPOCustomer, which remove whitespace.
 */
public class PPOFinancialService {

    private String dateOfBirth;
    private String accountNumber;
    private String surname;
    private String postCode;

    /**
     * Account number of the payee account.
     *
     * @param accountNumber of payee account
     * @return itself to allow method chaining
     */
    public PPOFinancialService setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
        return this;
    }

    /**
     * Each field is added only when non-null, so an unset object yields an empty object. Keys
     * match the field names, so the date of birth is sent as dateOfBirth here, not as "dob" as in
     * PPOCustomer.
     */
    public JSONObject jsonObjectRepresentation() throws JSONException {
        JSONObject object = new JSONObject();

        if (dateOfBirth != null) {
            object.put("dateOfBirth", dateOfBirth);
        }

        if (surname != null) {
            object.put("surname", surname);
        }

        if (accountNumber != null) {
            object.put("accountNumber", accountNumber);
        }

        if (postCode != null) {
            object.put("postCode", postCode);
        }

        return object;
    }

    /**
     * Date of birth of the cardholder.
     *
     * @param dateOfBirth cardholder date of birth
     * @return itself to allow method chaining
     */
    public PPOFinancialService setDateOfBirth(String dateOfBirth) {
        this.dateOfBirth = dateOfBirth;
        return this;
    }

    /**
     * Postcode of cardholder.
     * @param postCode cardholder postcode
     * @return itself to allow method chaining
     */
    public PPOFinancialService setPostCode(String postCode) {
        this.postCode = postCode;
        return this;
    }

    /**
     * Surname of card holder.
     *
     * @param surname cardholder surname
     * @return itself to allow method chaining
     */
    public PPOFinancialService setSurname(String surname) {
        this.surname = surname;
        return this;
    }
}
