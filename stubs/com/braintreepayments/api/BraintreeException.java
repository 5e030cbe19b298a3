// Stand-in for the Braintree client library (billing service): the base of its errors.
package com.braintreepayments.api;

import java.io.IOException;

public class BraintreeException extends IOException {
  public BraintreeException(String message) {
    super(message);
  }
}
