/*
 * Card details copied from the reply's paymentMethod.card object; each is null when absent.
 */
package com.garlario.mobilesdk.payment;

public class PPOPaymentResponseCard {
    public String lastFour;
    public String cardType;
    public String cardScheme;
    public String expiryDate;
}
