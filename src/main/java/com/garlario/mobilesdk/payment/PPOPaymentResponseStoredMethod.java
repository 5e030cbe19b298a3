/*
 * Holds the card token from the reply, attached only when one is returned.
 */
package com.garlario.mobilesdk.payment;

public class PPOPaymentResponseStoredMethod {
    public String token;
}
