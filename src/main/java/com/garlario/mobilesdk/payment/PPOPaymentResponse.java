package com.garlario.mobilesdk.payment;

/**
 PPOPaymentResponse holds the fields parsed from a successful payment response.

 paymentMethod
 - storedMethod
 - token, card token returned by the server
 **card**
 - lastFour, last four digits of card
 - cardType
 - cardScheme
 - expiryDate

 transaction
 - **transactionId**
 - **transactionTime**
 - **amount**
 - **type**

 processing
 - **status**: outcome status
 - **result**: outcome reason message

 customer
 - **merchantRef**

 */

public class PPOPaymentResponse {
    /**
     * Filled only from a successful response that has no pending 3DS redirect. Members whose
     * server fields are absent stay null.
     */
    public PPOPaymentResponseMethod paymentMethod;
    public PPOPaymentResponseTransaction transaction;
    public PPOPaymentResponseProcessing processing;
    public PPOPaymentResponseCustomer customer;
}
