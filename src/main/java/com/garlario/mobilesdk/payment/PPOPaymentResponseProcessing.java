/*
 * Holds the outcome status and reasonMessage of a non-failed payment reply.
 */
package com.garlario.mobilesdk.payment;

public class PPOPaymentResponseProcessing {
    public String status;
    public String result;
}
