// Stand-in for the Braintree client library (billing service): collects the device data sent with a payment
// for fraud checks, computed from this device.
package com.braintreepayments.api;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class DataCollector {
  public DataCollector(BraintreeClient braintreeClient) {
  }

  /** JSON: a correlation id fixed for this device and a new session id per collection. */
  public void collectDeviceData(Context context, DataCollectorCallback callback) {
    String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID)
        + '/' + Build.MANUFACTURER + '/' + Build.MODEL + '/' + Build.FINGERPRINT;
    String correlationId = UUID.nameUUIDFromBytes(device.getBytes(StandardCharsets.UTF_8)).toString();
    String sessionId = UUID.randomUUID().toString();
    callback.onResult("{\"correlation_id\":\"" + correlationId.replace("-", "")
        + "\",\"device_session_id\":\"" + sessionId.replace("-", "") + "\"}", null);
  }
}
