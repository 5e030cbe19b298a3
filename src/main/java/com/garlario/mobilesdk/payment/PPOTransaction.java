/*
 * Holds transaction details set through chained setters and turns them into the JSON body for a
 * given payment type. Only non-null fields are written. PPOVerify writes only currency,
 * description and merchantRef, while every other type writes the same full set. transactionId is
 * stored and returned by its getter but is never written into the JSON.
 */
package com.garlario.mobilesdk.payment;

import org.json.JSONException;
import org.json.JSONObject;

public class PPOTransaction {
    private Double amount;
    private String currency;
    private String description;
    /**
     * Kept as strings and written unchanged under "deferred" and "recurring", not converted to
     * booleans.
     */
    private String isDeferred;
    private String isRecurring;
    private String merchantRef;
    private String transactionId;

    private PPOContinuousAuthorityAgreement continuousAuthorityAgreement;

    public PPOTransaction() {
    }

    /**
     * A null type makes the enum switch throw NullPointerException. An amount of NaN or infinity
     * makes JSONObject.put throw JSONException. For example, currency "EUR", amount 10.5 and type
     * PPOVerify give {"currency":"EUR"}.
     */
    public JSONObject jsonObjectRepresentation(PPOPaymentType type) throws JSONException {
        JSONObject transaction = new JSONObject();
        switch (type) {
            case PPOGuestPayment:
                if (this.currency != null) {
                    transaction.put("currency", this.currency);
                }

                if (this.amount != null) {
                    transaction.put("amount", this.amount);
                }

                if (this.description != null) {
                    transaction.put("description", this.description);
                }

                if (this.merchantRef != null) {
                    transaction.put("merchantRef", this.merchantRef);
                }

                if (this.isDeferred != null) {
                    transaction.put("deferred", this.isDeferred);                }

                if (this.isRecurring != null) {
                    transaction.put("recurring", this.isRecurring);
                }

                if (this.continuousAuthorityAgreement != null) {
                    // The agreement's own JSON is nested as an object under this key.
                    transaction.put("continuousAuthorityAgreement", this.continuousAuthorityAgreement.jsonObjectRepresentation());
                }
                break;

            case PPOTokenPayment:
                if (this.currency != null) {
                    transaction.put("currency", this.currency);
                }

                if (this.amount != null) {
                    transaction.put("amount", this.amount);
                }

                if (this.description != null) {
                    transaction.put("description", this.description);
                }

                if (this.merchantRef != null) {
                    transaction.put("merchantRef", this.merchantRef);
                }

                if (this.isDeferred != null) {
                    transaction.put("deferred", this.isDeferred);
                }

                if (this.isRecurring != null) {
                    transaction.put("recurring", this.isRecurring);
                }

                if (this.continuousAuthorityAgreement != null) {
                    transaction.put("continuousAuthorityAgreement", this.continuousAuthorityAgreement.jsonObjectRepresentation());
                }
                break;

            // Amount, deferred, recurring and the agreement are left out here even when they are
            // set.
            case PPOVerify:
                if (this.currency != null) {
                    transaction.put("currency", this.currency);
                }

                if (this.description != null) {
                    transaction.put("description", this.description);
                }

                if (this.merchantRef != null) {
                    transaction.put("merchantRef", this.merchantRef);
                }
                break;

            // Any other payment type writes the same fields as guest and token payments.
            default:
                if (this.currency != null) {
                    transaction.put("currency", this.currency);
                }

                if (this.amount != null) {
                    transaction.put("amount", this.amount);
                }

                if (this.description != null) {
                    transaction.put("description", this.description);
                }

                if (this.merchantRef != null) {
                    transaction.put("merchantRef", this.merchantRef);
                }

                if (this.isDeferred != null) {
                    transaction.put("deferred", this.isDeferred);
                }

                if (this.isRecurring != null) {
                    transaction.put("recurring", this.isRecurring);
                }

                if (this.continuousAuthorityAgreement != null) {
                    transaction.put("continuousAuthorityAgreement", this.continuousAuthorityAgreement.jsonObjectRepresentation());
                }
                break;
        }
         // Returns an empty object when no relevant field is set.
         return transaction;
    }

    /**
     * Returns the stored Double widened to Number, or null if unset.
     */
    public Number getAmount() {
        return amount;
    }

    public String getCurrency() {
        return currency;
    }

    public String getTransactionId() {
        return transactionId;
    }

    /**
     * Each setter returns this, so calls chain, for example new
     * PPOTransaction().setAmount(10.0).setCurrency("EUR").
     */
    public PPOTransaction setAmount(Double amount) {
        this.amount = amount;
        return this;
    }

    public PPOTransaction setContinuousAuthorityAgreement(PPOContinuousAuthorityAgreement continuousAuthorityAgreement) {
        this.continuousAuthorityAgreement = continuousAuthorityAgreement;
        return this;
    }

    public PPOTransaction setCurrency(String currency) {
        this.currency = currency;
        return this;
    }

    public PPOTransaction setIsDeferred(String isDeferred) {
        this.isDeferred = isDeferred;
        return this;
    }

    public PPOTransaction setIsRecurring(String isRecurring) {
        this.isRecurring = isRecurring;
        return this;
    }

    public PPOTransaction setMerchantRef(String merchantRef) {
        this.merchantRef = merchantRef;
        return this;
    }

    public PPOTransaction setTransactionDescription(String description) {
        this.description = description;
        return this;
    }

    /**
     * Only read back through getTransactionId and never serialised.
     */
    public PPOTransaction setTransactionId(String transactionId) {
        this.transactionId = transactionId;
        return this;
    }

}
