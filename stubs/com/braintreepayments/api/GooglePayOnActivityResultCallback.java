// Stand-in for the Braintree client library (billing service): receives the nonce or the error from the Google Pay sheet.
package com.braintreepayments.api;

public interface GooglePayOnActivityResultCallback {
  void onResult(PaymentMethodNonce paymentMethodNonce, Exception error);
}
