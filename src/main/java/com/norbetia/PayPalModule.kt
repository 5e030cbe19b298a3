/*
 * Connects a React Native payment call to the Braintree PayPal checkout on Android and settles the
 * JavaScript promise with the outcome. pay stores the promise and builds the shared
 * BraintreeClient through setup. On the UI thread it then creates a PayPalClient and starts
 * tokenization with a checkout request built from the parameters. When the app returns to the
 * foreground, onHostResume collects the browser-switch result and passes it to handlePayPalResult,
 * which rejects through handleError or resolves with the nonce and email. The promise, activity
 * and clients are fields shared across these calls, so setup must run before the UI-thread block.
 */
package com.norbetia

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.fragment.app.FragmentActivity
import com.braintreepayments.api.BraintreeClient
import com.braintreepayments.api.PayPalAccountNonce
import com.braintreepayments.api.PayPalCheckoutRequest
import com.braintreepayments.api.PayPalClient
import com.braintreepayments.api.PayPalListener
import com.braintreepayments.api.UserCanceledException
import com.facebook.react.bridge.ActivityEventListener
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.LifecycleEventListener
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableMap
import com.facebook.react.bridge.WritableNativeMap

class PayPalModule(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext),
  ActivityEventListener, LifecycleEventListener {
  /**
   * Holds the promise of the latest pay call; a later call replaces it, so only the newest caller
   * is settled.
   */
  var mPromise: Promise? = null
  private val mContext: Context
  private var mCurrentActivity: FragmentActivity? = null
  private var mPayPalClient: PayPalClient? = null
  /**
   * Built once by setup from the first client token; later calls keep this client.
   */
  private var mBraintreeClient: BraintreeClient? = null
  /**
   * Nothing happens before pay has run, since both clients start null. Only a result with the
   * matching request code reaches the PayPal client, whose callback leads to handlePayPalResult.
   */
  override fun onHostResume() {
    if (mBraintreeClient != null && mCurrentActivity != null) {
      val result = mBraintreeClient!!.deliverBrowserSwitchResult(mCurrentActivity!!)
      // request code of the PayPal browser switch
      if (result != null && result.requestCode == 13591) {
        if (mPayPalClient != null) {
          mPayPalClient!!.onBrowserSwitchResult(result) { payPalAccountNonce, error ->
            handlePayPalResult(
              payPalAccountNonce,
              error
            )
          }
        }
      }
    }
  }

  /**
   * Replaces the held activity's intent with the incoming one; with no activity held the intent is
   * dropped.
   */
  override fun onNewIntent(intent: Intent) {
    if (mCurrentActivity != null) {
      requireNotNull(mCurrentActivity).intent = intent
    }
  }

  override fun onHostPause() {
  }

  override fun onHostDestroy() {
  }

  /**
   * The promise is stored before validation so later callbacks can settle it. A missing
   * clientToken or orderTotal rejects at once, and the orderTotal check runs after setup. If no
   * activity is held, nothing is started and the promise stays pending.
   */
  @ReactMethod
  fun pay(parameters: ReadableMap, promise: Promise) {
    mPromise = promise
    if (parameters.hasKey("clientToken")) {
      setup(parameters.getString("clientToken"))
    } else {
      val error = RNPromiseError(
        ErrorContext.PAY_PAL_ISSUE,
        GlobalErrors.MISSING_REQUIRED_PARAMETER, java.lang.Exception("missing client token ")
      )
      val userInfo: WritableMap = WritableNativeMap()
      userInfo.putString("message", "missing client token")
      promise.reject(error.code, error.message, error.exception!!, userInfo)
      return
    }

    // Defaults to the GBP constant's string form and is overridden only when a currency key is
    // present.
    var currency: String? = Currencies.GBP.toString()
    if (!parameters.hasKey("orderTotal")) {
      val errorPayPalIssue = RNPromiseError(
        ErrorContext.PAY_PAL_ISSUE,
        GlobalErrors.MISSING_REQUIRED_PARAMETER,
        java.lang.Exception("missing order total")
      )
      val userInfoPayPalIssue: WritableMap = WritableNativeMap()
      userInfoPayPalIssue.putString("message", "missing order total")
      promise.reject(errorPayPalIssue.code, errorPayPalIssue.message, userInfoPayPalIssue)
      return
    }

    if (parameters.hasKey("currency")) {
      currency = parameters.getString("currency")
    }

    val intent = if (parameters.hasKey("intent")) {
      parameters.getString(
        "intent"
      )
    } else {
      "sale"
    }

    // requireNotNull on mBraintreeClient holds here because setup ran earlier in this call.
    if (mCurrentActivity != null) {
      mCurrentActivity!!.runOnUiThread {
        // A new PayPalClient is made on every pay call and replaces the one that onHostResume
        // uses.
        mPayPalClient = PayPalClient(
          requireNotNull(mCurrentActivity),
          requireNotNull(mBraintreeClient)
        )
        val listener: PayPalListener = object : PayPalListener {
          override fun onPayPalSuccess(payPalAccountNonce: PayPalAccountNonce) {
          }

          // Failures reported to the listener reject the stored promise with the PAY_PAL_ISSUE
          // code and a fixed ON_PAY_PAL_FAILURE message.
          override fun onPayPalFailure(error: Exception) {
            val errorCreatePayPalIssue =
              RNPromiseError(ErrorContext.PAY_PAL_ISSUE, "ON_PAY_PAL_FAILURE", error)
            val userInfo: WritableMap = WritableNativeMap()
            userInfo.putString("message", "handle error on paypal listener")
            requireNotNull(mPromise).reject(
              errorCreatePayPalIssue.code,
              errorCreatePayPalIssue.message,
              error,
              userInfo
            )
          }
        }
        requireNotNull(mPayPalClient).setListener(listener)
        // orderTotal was checked above, so the non-null assertion fails only when the key holds
        // null.
        val request =
          PayPalCheckoutRequest(
            parameters.getString(
              "orderTotal"
            )!!
          )
        request.setCurrencyCode(currency)
        request.setIntent(requireNotNull(intent))
        if (parameters.hasKey("userAction")) {
          request.setUserAction(requireNotNull(parameters.getString("userAction")))
        }
        // A shipping address is never requested; user action and locale are set only when their
        // keys are present.
        request.setShippingAddressRequired(false)
        if (parameters.hasKey("localeCode")) {
          request.setLocaleCode(parameters.getString("localeCode"))
        }
        requireNotNull(mPayPalClient).tokenizePayPalAccount(
          requireNotNull(
            mCurrentActivity
          ), request
        )
      }
    }
  }

  /**
   * An error wins over a nonce; when both are null the promise is left unsettled.
   */
  private fun handlePayPalResult(
    payPalAccountNonce: PayPalAccountNonce?,
    error: Exception?
  ) {
    if (error != null) {
      handleError(error)
    } else if (payPalAccountNonce != null) {
      sendPaymentMethodNonceResult(payPalAccountNonce)
    }
  }

  override fun getName(): String {
    return "PayPal"
  }

  override fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
  }

  private fun setup(clientToken: String?) {
    // The activity is taken again on every call, so a recreated activity replaces the old one. A
    // non-null activity that is not a FragmentActivity makes this cast throw.
    mCurrentActivity = currentActivity as FragmentActivity?
    if (mBraintreeClient == null) {
      // requireNotNull throws when clientToken is present but holds null.
      mBraintreeClient = BraintreeClient(mContext, requireNotNull(clientToken))
    }
  }

  private fun handleError(error: Exception) {
    if (mPromise != null) {
      // A user cancellation rejects with USER_CANCELLATION as both code and message. Other errors
      // carry the error's own message, or the error itself when it has none.
      if (error is UserCanceledException) {
        val errorCreateUserCancellation = RNPromiseError(
          GlobalErrors.USER_CANCELLATION,
          GlobalErrors.USER_CANCELLATION,
          java.lang.Exception("user canceled")
        )
        requireNotNull(mPromise).reject(
          errorCreateUserCancellation.code,
          errorCreateUserCancellation.message,
          errorCreateUserCancellation.exception!!
        )
      } else {
        val userInfo: WritableMap = WritableNativeMap()
        userInfo.putString("message", "error in handleError method")
        val errorCreateError = RNPromiseError(
          ErrorContext.PAY_PAL_ISSUE,
          error.message ?: error.toString(),
          java.lang.Exception("")
        )
        requireNotNull(mPromise).reject(
          errorCreateError.code,
          errorCreateError.message,
          errorCreateError.exception!!,
          userInfo
        )
      }
    }
  }

  /**
   * Resolves with a map of the nonce string and the payer's email; without a stored promise
   * nothing is sent.
   */
  private fun sendPaymentMethodNonceResult(
    payPalAccountNonce: PayPalAccountNonce
  ) {
    if (mPromise != null) {
      val params = Arguments.createMap()
      params.putString("nonce", payPalAccountNonce.string)
      params.putString("email", payPalAccountNonce.email)
      requireNotNull(mPromise).resolve(params)
    }
  }

  /**
   * Registration is what makes onHostResume and onNewIntent get called; the context is kept for
   * creating the Braintree client.
   */
  init {
    mContext = reactContext
    reactContext.addLifecycleEventListener(this)
    reactContext.addActivityEventListener(this)
  }
}
