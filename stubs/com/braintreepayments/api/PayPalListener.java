// Stand-in for the Braintree client library (billing service): the PayPal client's listener.
package com.braintreepayments.api;

public interface PayPalListener {
  void onPayPalSuccess(PayPalAccountNonce payPalAccountNonce);

  void onPayPalFailure(Exception error);
}
