package com.garlario.mobilesdk.payment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A class that can hold card related information that will be sent to Pay360.
 */
public class PPOCard {

    private String pan;
    private String cv2;
    private String expiryDate;
    private String cardHolderName;
    private String token;
    private String lastFour;

    /**
     * Permanent account number for card. Whitespace is removed.
     *
     * @param pan of the card
     * @return itself to allow method chaining
     */
    public PPOCard setPan(String pan) {
        this.pan = PPOUtils.deleteWhitespace(pan);
        return this;
    }

    /**
     * Card verification code or number for card. Whitespace is removed.
     *
     * @param cv2 of the card
     * @return itself to allow method chaining
     */
    public PPOCard setCv2(String cv2) {
        this.cv2 = PPOUtils.deleteWhitespace(cv2);
        return this;
    }

    /**
     * Expiry date for card. Whitespace is removed.
     *
     * @param expiryDate of the card
     * @return itself to allow method chaining
     */
    public PPOCard setExpiryDate(String expiryDate) {
        this.expiryDate = PPOUtils.deleteWhitespace(expiryDate);
        return this;
    }

    /**
     *
     * Name of card holder. Whitespace is removed.
     *
     * @param cardHolderName on the card
     * @return itself to allow method chaining
     */
    public PPOCard setCardHolderName(String cardHolderName) {
        // Whitespace is removed from the holder name as well, so "Jo Smith" is stored as
        // "JoSmith".
        this.cardHolderName = PPOUtils.deleteWhitespace(cardHolderName);
        return this;
    }

    /**
     * Token for card, used in case of token payment. Whitespace is removed.
     * @param token representing card
     * @return itself to allow method chaining
     */
    public PPOCard setToken(String token) {
        this.token = PPOUtils.deleteWhitespace(token);
        return this;
    }

    /**
     * Last four digits of a card pan, used in case of token payment. Whitespace is removed.
     * @param lastFour digits of card pan
     * @return itself to allow method chaining
     */
    public PPOCard setLastFour(String lastFour) {
        this.lastFour = PPOUtils.deleteWhitespace(lastFour);
        return this;
    }

    /**
     * Builds the card JSON for the given payment type. Null fields are left out rather than sent
     * as null. A null type throws NullPointerException, because a switch on a null enum fails.
     * Guest, verify and any other type send pan, cv2, expiry date and holder name. Token payment
     * sends token, cv2 and last four instead, so a pan set on a token card is never sent.
     */
    public JSONObject jsonObjectRepresentation(PPOPaymentType type) throws JSONException {

        JSONObject object = new JSONObject();

        switch (type) {
            case PPOGuestPayment:
                if (pan != null) {
                    object.put("pan", pan);
                }
                if (cv2 != null) {
                    object.put("cv2", cv2);
                }
                if (expiryDate != null) {
                    object.put("expiryDate", expiryDate);
                }
                if (cardHolderName != null) {
                    object.put("cardHolderName", cardHolderName);
                }
                break;
            case PPOVerify:
                if (pan != null) {
                    object.put("pan", pan);
                }
                if (cv2 != null) {
                    object.put("cv2", cv2);
                }
                if (expiryDate != null) {
                    object.put("expiryDate", expiryDate);
                }
                if (cardHolderName != null) {
                    object.put("cardHolderName", cardHolderName);
                }
                break;
            // Token payment identifies the card by token plus cv2 and last four; pan, expiry and
            // holder name are not sent.
            case PPOTokenPayment:
                if (token != null) {
                    object.put("token", token);
                }
                if (cv2 != null) {
                    object.put("cv2", cv2);
                }
                if (lastFour != null) {
                    object.put("lastFour", lastFour);
                }
                break;
            // Any other type, including Google Pay, falls back to the full card fields.
            default:
                if (pan != null) {
                    object.put("pan", pan);
                }
                if (cv2 != null) {
                    object.put("cv2", cv2);
                }
                if (expiryDate != null) {
                    object.put("expiryDate", expiryDate);
                }
                if (cardHolderName != null) {
                    object.put("cardHolderName", cardHolderName);
                }
        }

        return object;
    }
}
