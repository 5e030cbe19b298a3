// Stand-in for the Braintree client library (billing service): Google Pay through the stand-in sheet
// (GooglePaySheetActivity), which pays only when a payer is set (Payer.paid).
package com.braintreepayments.api;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

public class GooglePayClient {
  static final int REQUEST_CODE = 13593;

  public GooglePayClient(BraintreeClient braintreeClient) {
  }

  public void isReadyToPay(FragmentActivity activity, GooglePayIsReadyToPayCallback callback) {
    callback.onResult(Payer.paid != null, null);
  }

  /** Opens the sheet; its result reaches the activity's onActivityResult under REQUEST_CODE. */
  public void requestPayment(FragmentActivity activity, GooglePayRequest request,
      GooglePayRequestPaymentCallback callback) {
    activity.startActivityForResult(new Intent(activity, GooglePaySheetActivity.class), REQUEST_CODE);
  }

  public void onActivityResult(int resultCode, Intent data, GooglePayOnActivityResultCallback callback) {
    if (resultCode != Activity.RESULT_OK) {
      callback.onResult(null, new UserCanceledException("User canceled Google Pay."));
      return;
    }
    callback.onResult(new GooglePayCardNonce(data.getStringExtra(GooglePaySheetActivity.EXTRA_NONCE),
        data.getStringExtra(GooglePaySheetActivity.EXTRA_EMAIL),
        (PostalAddress) data.getSerializableExtra(GooglePaySheetActivity.EXTRA_BILLING_ADDRESS)), null);
  }
}
