// Stand-in for the Braintree client library (billing service): PayPal through a browser switch, approved only
// when a payer is set (Payer.paid).
package com.braintreepayments.api;

import androidx.fragment.app.FragmentActivity;

import java.util.UUID;

public class PayPalClient {
  static final int REQUEST_CODE = 13591;

  private final BraintreeClient braintreeClient;

  public PayPalClient(FragmentActivity activity, BraintreeClient braintreeClient) {
    this.braintreeClient = braintreeClient;
  }

  /** Results reach the app through onBrowserSwitchResult when it resumes, before this listener would. */
  public void setListener(PayPalListener listener) {
  }

  /** Stands in for the trip to the browser: the result waits in the BraintreeClient until the app resumes. */
  public void tokenizePayPalAccount(FragmentActivity activity, PayPalCheckoutRequest request) {
    braintreeClient.startBrowserSwitch(REQUEST_CODE);
  }

  public void onBrowserSwitchResult(BrowserSwitchResult result, PayPalBrowserSwitchResultCallback callback) {
    if (result.approvedBy == null) {
      callback.onResult(null, new UserCanceledException("User canceled PayPal."));
      return;
    }
    callback.onResult(new PayPalAccountNonce(UUID.randomUUID().toString(), result.approvedBy.email), null);
  }
}
