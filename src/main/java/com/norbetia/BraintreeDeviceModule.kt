/*
 * Exposes one promise-based call to React Native JavaScript that collects Braintree device data
 * for a caller-supplied token. A null token rejects at once. Otherwise a new client and collector
 * are built for each call, and the asynchronous callback resolves the promise with the device data
 * or rejects it with the collector's error.
 */
package com.norbetia

import com.braintreepayments.api.BraintreeClient
import com.braintreepayments.api.DataCollector
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod

import javax.net.ssl.SSLException

class BraintreeDeviceModule(reactContext: ReactApplicationContext) :
  ReactContextBaseJavaModule(reactContext) {
  private var mContext: ReactApplicationContext = reactContext

  @ReactMethod
  @Throws(SSLException::class)
  fun getDeviceData(token: String?, promise: Promise) {
    // Rejects before any client is built, because the client needs a token.
    if (token == null){
      val error = RNPromiseError(ErrorContext.DATA_COLLECTOR_ISSUE, GlobalErrors.MISSING_REQUIRED_PARAMETER)
      promise.reject(error.code, error.message)
      return
    }
    val braintreeClient = BraintreeClient(mContext, token);
    val dataCollector = DataCollector(braintreeClient)
    dataCollector.collectDeviceData(mContext) { deviceData, error ->
      if (deviceData != null) {
        promise.resolve(deviceData)
      } else {
        var err = RNPromiseError(ErrorContext.DATA_COLLECTOR_ISSUE, "COLLECT_DEVICE_DATA", error)
        promise.reject(err.code, err.message, err.exception)
      }
    }
  }

  /**
   * JavaScript looks the module up by this exact name.
   */
  override fun getName(): String {
    return "BraintreeDeviceModule"
  }
}
