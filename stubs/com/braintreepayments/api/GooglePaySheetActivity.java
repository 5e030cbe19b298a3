// Stand-in for the Google Pay payment sheet that the Braintree client library opens: it answers at once with
// the payer's card, tokenized as a new nonce, with e-mail and billing address when a payer is set
// (Payer.paid); else as if the user closed the sheet.
package com.braintreepayments.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.UUID;

public class GooglePaySheetActivity extends Activity {
  static final String EXTRA_NONCE = "nonce";
  static final String EXTRA_EMAIL = "email";
  static final String EXTRA_BILLING_ADDRESS = "billingAddress";

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Payer payer = Payer.paid;
    if (payer == null) {
      setResult(RESULT_CANCELED);
    } else {
      setResult(RESULT_OK, new Intent()
          .putExtra(EXTRA_NONCE, UUID.randomUUID().toString())
          .putExtra(EXTRA_EMAIL, payer.email)
          .putExtra(EXTRA_BILLING_ADDRESS, payer.billingAddress));
    }
    finish();
  }
}
