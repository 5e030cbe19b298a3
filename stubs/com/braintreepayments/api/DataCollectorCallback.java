// Stand-in for the Braintree client library (billing service): receives device data or the error.
package com.braintreepayments.api;

public interface DataCollectorCallback {
  void onResult(String deviceData, Exception error);
}
