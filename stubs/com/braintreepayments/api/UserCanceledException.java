// Stand-in for the Braintree client library (billing service): the user closed the payment sheet or browser.
package com.braintreepayments.api;

public class UserCanceledException extends Exception {
  public UserCanceledException(String message) {
    super(message);
  }
}
