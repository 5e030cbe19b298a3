// Stand-in only (no such class in the Braintree client library): who pays through the billing stand-ins.
// Unpaid while paid is null: Google Pay is not ready and every payment ends as if the user cancelled.
// Only tests set paid.
package com.braintreepayments.api;

public final class Payer {
  public static volatile Payer paid;

  final String email;
  final PostalAddress billingAddress;

  public Payer(String email, PostalAddress billingAddress) {
    this.email = email;
    this.billingAddress = billingAddress;
  }
}
