package com.garlario.mobilesdk.payment;

/**
 * Receives the one final outcome of each PPOPayment request, tagged with its payment type.
 */
public interface PPOPaymentDelegate {
    /**
     * @param response
     * PPOPayment will call this method when card payment is successful
     */
    void cardPaymentProceedWithSuccess(PPOPaymentType paymentType, PPOPaymentResponse response);
    /**
     * @param reason
     * PPOPayment will call this method when card payment is failed
     */
    void cardPaymentProceedWithFailure(PPOPaymentType paymentType, String reason);
}
