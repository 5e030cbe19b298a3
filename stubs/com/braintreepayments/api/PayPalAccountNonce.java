// Stand-in for the Braintree client library (billing service): the nonce of an approved PayPal account.
package com.braintreepayments.api;

public class PayPalAccountNonce extends PaymentMethodNonce {
  private final String email;

  PayPalAccountNonce(String string, String email) {
    super(string);
    this.email = email;
  }

  public String getEmail() {
    return email;
  }
}
