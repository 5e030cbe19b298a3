/*
 * Holds the merchant reference read from the reply's transaction object.
 */
package com.garlario.mobilesdk.payment;

public class PPOPaymentResponseCustomer {
    public String merchantRef;
}
