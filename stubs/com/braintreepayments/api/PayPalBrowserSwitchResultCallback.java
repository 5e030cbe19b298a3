// Stand-in for the Braintree client library (billing service): receives the nonce or the error from the PayPal browser switch.
package com.braintreepayments.api;

public interface PayPalBrowserSwitchResultCallback {
  void onResult(PayPalAccountNonce payPalAccountNonce, Exception error);
}
