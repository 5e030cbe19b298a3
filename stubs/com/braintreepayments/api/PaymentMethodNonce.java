// Stand-in for the Braintree client library (billing service): a one-time reference to a payment method.
package com.braintreepayments.api;

public class PaymentMethodNonce {
  private final String string;

  PaymentMethodNonce(String string) {
    this.string = string;
  }

  public String getString() {
    return string;
  }
}
