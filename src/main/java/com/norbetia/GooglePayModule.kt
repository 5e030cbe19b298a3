/*
 * Connects React Native JavaScript to Braintree's Google Pay flow and reports every outcome
 * through bridge promises. Both bridge methods, isGooglePayAvailable and pay, start with setup,
 * which captures the current activity and builds the Braintree and Google Pay clients once per
 * distinct client token. pay stores its promise in a field and starts the payment sheet. The
 * chosen card comes back later through onActivityResult and goes to handleGooglePayResult, which
 * settles that stored promise through handleError or sendPaymentMethodNonceResult. The module
 * registers for activity and lifecycle events when it is built, so results and resumes reach it.
 */
package com.norbetia

import android.app.Activity
import android.content.Context
import android.content.Intent

import androidx.fragment.app.FragmentActivity

import com.braintreepayments.api.BraintreeClient
import com.braintreepayments.api.GooglePayCardNonce
import com.braintreepayments.api.GooglePayClient
import com.braintreepayments.api.GooglePayRequest
import com.braintreepayments.api.PaymentMethodNonce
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
import com.google.android.gms.wallet.TransactionInfo
import com.google.android.gms.wallet.WalletConstants

import javax.net.ssl.SSLException

class GooglePayModule(reactContext: ReactApplicationContext) :
  ReactContextBaseJavaModule(reactContext),
  ActivityEventListener, LifecycleEventListener {
  /**
   * Holds the promise of the latest pay call. Each pay call overwrites it, so a result that
   * arrives late settles whichever call came last.
   */
  private var mPromise: Promise? = null
  private val mContext: Context

  private var mBraintreeClient: BraintreeClient? = null
  private var mGooglePayClient: GooglePayClient? = null
  /**
   * The token that built the current clients; setup compares against it, so repeating the same
   * token reuses the existing clients.
   */
  private var mToken: String? = null
  /**
   * Null until a bridge method runs setup; it hosts the Google Pay calls and the browser switch
   * delivery.
   */
  private var mCurrentActivity: FragmentActivity? = null

  /**
   * Without these registrations the context would never forward activity results or resume events,
   * and pay's promise would never settle.
   */
  init {
    reactContext.addLifecycleEventListener(this)
    reactContext.addActivityEventListener(this)
    mContext = reactContext
  }

  /**
   * Keeps the stored activity's intent current; does nothing while no activity has been captured.
   */
  override fun onNewIntent(intent: Intent) {
    mCurrentActivity?.intent = intent
  }

  override fun onActivityResult(
    activity: Activity,
    requestCode: Int,
    resultCode: Int,
    intent: Intent?
  ) {
    // Request code used by the Braintree Google Pay flow
    if (requestCode == 13593) {
      // The Google Pay client parses the result and calls back with either a nonce or an
      // exception. Both paths go to handleGooglePayResult, which settles mPromise rather than any
      // promise passed in here.
      mGooglePayClient?.onActivityResult(resultCode, intent) { paymentMethodNonce: PaymentMethodNonce?, error: Exception? ->
        handleGooglePayResult(
          paymentMethodNonce,
          error
        )
      }
    }
  }

  @ReactMethod
  @Throws(SSLException::class)
  fun isGooglePayAvailable(token: String?, promise: Promise) {
    // With no client yet, a null token leaves the module not initialised.
    setup(token)
    // The client is still null only when no non-null token has ever reached setup. This method
    // settles its own promise and never touches mPromise.
    if (mGooglePayClient != null) {
      mGooglePayClient!!.isReadyToPay(
        mCurrentActivity!!
      ) { isReadyToPay: Boolean, error: Exception? ->
        if (error != null) {
          val body = WritableNativeMap()
          body.putString("message", "is ready to pay return error")
          val promiseError = RNPromiseError(
            ErrorContext.GOOGLE_PAY_ISSUE,
            GlobalErrors.NOT_SUPPORTED,
            Exception("is ready to pay return error")
          )
          promise.reject(promiseError.code, promiseError.message, promiseError.exception, body)
          return@isReadyToPay
        }
        promise.resolve(isReadyToPay)
      }
    } else {
      handleNotInitialised(promise)
    }
  }

  @ReactMethod
  @Throws(SSLException::class)
  fun pay(parameters: ReadableMap, promise: Promise) {
    // Stored before validation so the later asynchronous result has a target; validation failures
    // below reject this same promise directly.
    mPromise = promise

    if (!parameters.hasKey("clientToken")) {
      val body = WritableNativeMap()
      body.putString("message", "missing client token")
      val error = RNPromiseError(
        ErrorContext.GOOGLE_PAY_ISSUE,
        GlobalErrors.MISSING_REQUIRED_PARAMETER,
        Exception("missing client token ")
      )
      promise.reject(error.code, error.message, error.exception, body)
      return
    }
    // A new token builds new clients.
    setup(parameters.getString("clientToken"))

    // GBP applies only when the currencyCode key is absent; for example, {clientToken, orderTotal:
    // "9.99"} requests 9.99 GBP.
    var currencyCode: String? = Currencies.GBP.toString()
    // This check runs after setup, so a call missing orderTotal has still built clients for its
    // token.
    if (!parameters.hasKey("orderTotal")) {
      val body = WritableNativeMap()
      body.putString("message", "missing order total")
      val error = RNPromiseError(
        ErrorContext.GOOGLE_PAY_ISSUE,
        GlobalErrors.MISSING_REQUIRED_PARAMETER,
        Exception("missing order total ")
      )
      promise.reject(error.code, error.message, error.exception, body)
      return
    }
    if (parameters.hasKey("currencyCode")) {
      currencyCode = parameters.getString("currencyCode")
    }

    if (mCurrentActivity != null && mGooglePayClient != null) {
      val googlePayRequest = GooglePayRequest()
      // The total is passed to Google Pay as the string JavaScript sent. FINAL status marks it as
      // the amount to be charged.
      googlePayRequest.transactionInfo = TransactionInfo.newBuilder()
        .setCurrencyCode(currencyCode!!)
        .setTotalPrice(parameters.getString("orderTotal")!!)
        .setTotalPriceStatus(WalletConstants.TOTAL_PRICE_STATUS_FINAL)
        .build()
      googlePayRequest.isBillingAddressRequired = true
      googlePayRequest.setCountryCode(parameters.getString("countryCode"))
      googlePayRequest.billingAddressFormat = WalletConstants.BILLING_ADDRESS_FORMAT_FULL
      googlePayRequest.isEmailRequired = true
      googlePayRequest.googleMerchantName = parameters.getString("googleMerchantName")
      if (parameters.hasKey("merchantId")) {
        val merchantId = parameters.getString("merchantId")
        googlePayRequest.googleMerchantId = merchantId
        // Only the exact merchantId "test" selects TEST; any other value, such as "abc123",
        // selects PRODUCTION. With no merchantId key, neither field is set here.
        googlePayRequest.environment = if ("test" == merchantId) "TEST" else "PRODUCTION"
      }
      // This callback only receives an error, which reports a failure to start. The selected card
      // arrives later through onActivityResult.
      mGooglePayClient!!.requestPayment(
        mCurrentActivity!!, googlePayRequest
      ) { error: Exception? -> handleGooglePayResult(null, error) }
    } else {
      handleNotInitialised(promise)
    }
  }

  /**
   * Shared rejection for the cases where setup left no client or no activity.
   */
  private fun handleNotInitialised(promise: Promise) {
    val body = WritableNativeMap()
    body.putString("message", "google client was not initialized successfully ")
    val error = RNPromiseError(
      ErrorContext.GOOGLE_PAY_ISSUE,
      GlobalErrors.INITIALIZATION_FAILED,
      Exception("google client was not initialized successfully ")
    )
    promise.reject(error.code, error.message, error.exception, body)
  }

  /**
   * Takes the current activity on every call. The clients are built again for each new token; a
   * null token keeps the clients there are, if any.
   */
  @Throws(SSLException::class)
  private fun setup(token: String?) {
    // A null activity stays null, but a current activity that is not a FragmentActivity makes this
    // cast throw.
    mCurrentActivity = currentActivity as FragmentActivity?
    if (token != null && token != mToken) {
      mBraintreeClient = BraintreeClient(
        mContext, token
      )
      if (mBraintreeClient != null) {
        mGooglePayClient = GooglePayClient(mBraintreeClient!!)
      }
      mToken = token
    }
  }

  /**
   * Checks run in order: an error wins, then the nonce type, and if both are null the call rejects
   * with "payment token is null". Because of requireNotNull, a result that arrives before any pay
   * call stored a promise throws IllegalArgumentException instead of rejecting.
   */
  private fun handleGooglePayResult(
    paymentMethodNonce: PaymentMethodNonce?,
    error: Exception?
  ) {
    if (error != null) {
      handleError(error)
      return
    }
    if (paymentMethodNonce != null) {
      if (paymentMethodNonce !is GooglePayCardNonce) {
        val body = WritableNativeMap()
        body.putString("message", "not google pay instance")
        val promiseError = RNPromiseError(
          ErrorContext.GOOGLE_PAY_ISSUE,
          "HANDLE_GOOGLEPAY_RESULT",
          Exception("not google pay instance")
        )
        requireNotNull(mPromise).reject(promiseError.code, promiseError.message, promiseError.exception, body)
        return
      } else {
        this.sendPaymentMethodNonceResult(
          paymentMethodNonce.string,
          paymentMethodNonce
        )
        return
      }
    }

    val body = WritableNativeMap()
    body.putString("message", "payment token is null")
    val promiseError = RNPromiseError(
      ErrorContext.GOOGLE_PAY_ISSUE,
      "HANDLE_GOOGLEPAY_RESULT",
      Exception("payment token is null")
    )
    requireNotNull(mPromise).reject(promiseError.code, promiseError.message, promiseError.exception, body)
  }

  /**
   * Does nothing when no promise is stored. A cancellation rejects with the USER_CANCELLATION
   * context and no body, so JavaScript can tell it apart from a failure. Any other error passes
   * the original exception on.
   */
  private fun handleError(error: Exception) {
    if (mPromise != null) {
      if (error is UserCanceledException) {
        val promiseError = RNPromiseError(
          GlobalErrors.USER_CANCELLATION,
          "HANDLE_GOOGLEPAY_RESULT",
          Exception("user canceled")
        )
        mPromise!!.reject(promiseError.code, promiseError.message, promiseError.exception)
      } else {
        val body = WritableNativeMap()
        body.putString("message", "payment token is null")
        val promiseError = RNPromiseError(
          ErrorContext.GOOGLE_PAY_ISSUE,
          "HANDLE_GOOGLEPAY_RESULT",
          error
        )
        mPromise!!.reject(
          promiseError.code, promiseError.message,
          promiseError.exception, body
        )
      }
    }
  }

  /**
   * Resolves mPromise with the nonce string plus contact data. The email is placed under
   * shippingContact and the recipient name under userInfo. The address fields come from the
   * billing address that pay requested in full format. Does nothing when no promise is stored.
   */
  private fun sendPaymentMethodNonceResult(
    token: String,
    paymentMethodNonce: GooglePayCardNonce
  ) {
    if (mPromise != null) {
      val data = Arguments.createMap()
      val shippingContact = Arguments.createMap()
      val user = Arguments.createMap()
      val address = Arguments.createMap()

      user.putString("fullName", paymentMethodNonce.billingAddress.recipientName)
      shippingContact.putString("email", paymentMethodNonce.email)
      address.putString("street", paymentMethodNonce.billingAddress.streetAddress)
      address.putString("city", paymentMethodNonce.billingAddress.locality)
      address.putString("postalCode", paymentMethodNonce.billingAddress.postalCode)
      address.putString("region", paymentMethodNonce.billingAddress.region)
      address.putString("countryCode", paymentMethodNonce.billingAddress.countryCodeAlpha2)
      data.putString("nonce", token)
      data.putMap("shippingContact", shippingContact)
      data.putMap("userInfo", user)
      data.putMap("billingAddress", address)

      mPromise!!.resolve(data)
    }
  }

  /**
   * Gives the Braintree client any pending browser switch result, using the activity an earlier
   * setup captured; skipped until both exist.
   */
  override fun onHostResume() {
    val activity = mCurrentActivity
    if (activity != null) {
      mBraintreeClient?.deliverBrowserSwitchResult(activity)
    }
  }

  override fun onHostDestroy() {}

  override fun onHostPause() {}

    /**
     * JavaScript looks up the module under this name, so changing it breaks existing callers.
     */
    override fun getName(): String {
        return "GooglePayModule"
    }
}
