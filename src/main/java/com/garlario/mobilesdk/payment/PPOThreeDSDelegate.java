/*
 * Callbacks through which the 3DS flow reports success, with optional JSON, or failure.
 */
package com.garlario.mobilesdk.payment;

import org.json.JSONObject;

public interface PPOThreeDSDelegate {
    void threeDSProcessSuccess(JSONObject jsonResponse, PPOPaymentType paymentType);
    void threeDSProcessFailure(String message, PPOPaymentType paymentType);
}
