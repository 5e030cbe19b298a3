/*
 * Transaction fields from the reply, each copied as a string when present.
 */
package com.garlario.mobilesdk.payment;

public class PPOPaymentResponseTransaction {
    public String amount;
    public String transactionId;
    public String transactionTime;
    public String type;
}
