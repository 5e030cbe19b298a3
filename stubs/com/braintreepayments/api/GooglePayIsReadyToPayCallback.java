// Stand-in for the Braintree client library (billing service): tells whether Google Pay can be used.
package com.braintreepayments.api;

public interface GooglePayIsReadyToPayCallback {
  void onResult(boolean isReadyToPay, Exception error);
}
