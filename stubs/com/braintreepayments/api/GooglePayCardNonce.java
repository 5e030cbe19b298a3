// Stand-in for the Braintree client library (billing service): the nonce of a card paid with through Google Pay.
package com.braintreepayments.api;

public class GooglePayCardNonce extends PaymentMethodNonce {
  private final String email;
  private final PostalAddress billingAddress;

  GooglePayCardNonce(String string, String email, PostalAddress billingAddress) {
    super(string);
    this.email = email;
    this.billingAddress = billingAddress;
  }

  public String getEmail() {
    return email;
  }

  public PostalAddress getBillingAddress() {
    return billingAddress;
  }
}
