// Stand-in for the Braintree client library (billing service): receives the error if the Google Pay sheet cannot open.
package com.braintreepayments.api;

public interface GooglePayRequestPaymentCallback {
  void onResult(Exception error);
}
