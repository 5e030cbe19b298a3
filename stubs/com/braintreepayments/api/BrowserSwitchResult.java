// Stand-in for the Braintree client library (billing service): how a trip to the browser ended.
package com.braintreepayments.api;

public class BrowserSwitchResult {
  private final int requestCode;
  /** The payer who approved in the browser; null when the user came back without approving. */
  final Payer approvedBy;

  BrowserSwitchResult(int requestCode, Payer approvedBy) {
    this.requestCode = requestCode;
    this.approvedBy = approvedBy;
  }

  public int getRequestCode() {
    return requestCode;
  }
}
