/*
 * Groups the returned card and stored token; PPOPayment leaves methodId and registered unset.
 */
package com.garlario.mobilesdk.payment;

public class PPOPaymentResponseMethod {
    public String methodId;
    public Boolean registered;
    public PPOPaymentResponseStoredMethod storedMethod;
    public PPOPaymentResponseCard card;
}
