// Stand-in for the Braintree client library (billing service): the client the other clients share. It keeps
// the pending browser switch (PayPal) until the app is back from the browser.
package com.braintreepayments.api;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

public class BraintreeClient {
  private int pendingRequestCode;

  public BraintreeClient(Context context, String authorization) {
  }

  void startBrowserSwitch(int requestCode) {
    pendingRequestCode = requestCode;
  }

  /**
   * The result of the browser switch the first time the app is back from the browser, null otherwise. The
   * payer approved it if one is set (Payer.paid); else the user came back without approving.
   */
  public BrowserSwitchResult deliverBrowserSwitchResult(FragmentActivity activity) {
    if (pendingRequestCode == 0) {
      return null;
    }
    BrowserSwitchResult result = new BrowserSwitchResult(pendingRequestCode, Payer.paid);
    pendingRequestCode = 0;
    return result;
  }
}
