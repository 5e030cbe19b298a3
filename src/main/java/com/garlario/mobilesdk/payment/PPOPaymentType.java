/*
 * The four payment flows, each mapped one-to-one to an API request type.
 */
package com.garlario.mobilesdk.payment;

public enum PPOPaymentType {
    PPOGuestPayment,
    PPOVerify,
    PPOTokenPayment,
    PPOGooglePayPayment
}
