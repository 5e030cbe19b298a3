/*
 * Exercises the Braintree device-data, Google Pay and PayPal native modules through the React
 * Native instance manager. Each call gets a promise whose resolve and reject store their first
 * argument. Payer.paid chooses between the unpaid case, where sheets cancel and availability is
 * false, and a paid payer whose email and address come back in the result. unpay clears it after
 * each test so that state does not carry over. The activity built in the field initialisers
 * receives the payment results.
 */
package com.norbetia

import com.braintreepayments.api.GooglePaySheetActivity
import com.braintreepayments.api.Payer
import com.braintreepayments.api.PostalAddress
import com.facebook.react.ReactApplication
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.PromiseImpl
import com.facebook.react.bridge.ReadableMap
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Device data, Google Pay and PayPal, called by their JS names through the host, unpaid and paid. */
@RunWith(RobolectricTestRunner::class)
class BraintreePaymentsTest {
  private val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
  private val activity = controller.get()
  private val manager = (activity.application as ReactApplication).reactNativeHost.reactInstanceManager
  /**
   * resolved and rejected are cleared before each call, so they reflect only that call's promise.
   */
  private var resolved: Any? = null
  private var rejected: Map<String, Any?>? = null

  @After
  fun unpay() {
    // Payer.paid is class-level state that every test sees, so it is reset after each one.
    Payer.paid = null
  }

  private fun call(module: String, method: String, vararg args: Any?) {
    resolved = null
    rejected = null
    // The promise is passed as the last argument, after the JS arguments; on rejection the error
    // map supplies code and message.
    manager.callNativeMethod(module, method, *args,
        PromiseImpl({ resolved = it[0] }, { rejected = (it[0] as ReadableMap).toHashMap() }))
  }

  private fun params(vararg keys: Pair<String, String>) =
      Arguments.createMap().apply { keys.forEach { putString(it.first, it.second) } }

  private fun assertRejected(code: String, message: String) {
    assertEquals(code, rejected!!["code"])
    assertEquals(message, rejected!!["message"])
  }

  private fun pay() {
    // A payer with an email and a full postal address; the paid tests expect these fields in the
    // resolved result.
    Payer.paid = Payer("ann@example.com", PostalAddress("Ann Lee", "1 High St", "York", "YO1 7HH", "Yorks", "GB"))
  }

  /** Plays the system: runs the sheet that pay() started and hands its result back to the activity. */
  private fun answerGooglePaySheet() {
    // pay() must have started an activity for result; otherwise nextStartedActivityForResult is
    // null and this step fails.
    val started = shadowOf(activity).nextStartedActivityForResult
    // Creating the sheet from the started intent lets it set its result, and receiveResult then
    // delivers that result to MainActivity.
    val sheet = Robolectric.buildActivity(GooglePaySheetActivity::class.java, started.intent).create().get()
    shadowOf(activity).receiveResult(started.intent, shadowOf(sheet).resultCode, shadowOf(sheet).resultIntent)
  }

  @Test
  fun deviceDataIsCollectedForAToken() {
    call("BraintreeDeviceModule", "getDeviceData", "token")
    // The correlation id must be 32 lowercase hex digits inside the returned JSON string.
    assertTrue(resolved as String, (resolved as String).matches(Regex(".*\"correlation_id\":\"[0-9a-f]{32}\".*")))

    // A null token is rejected with the module's issue code and the missing-parameter message.
    call("BraintreeDeviceModule", "getDeviceData", null)
    assertRejected("DATA_COLLECTOR_ISSUE", "MISSING_REQUIRED_PARAMETER")
  }

  @Test
  fun googlePayIsAvailableOnlyWhenPaid() {
    // A null token fails initialisation; a token gives false until a payer is set, and true after.
    call("GooglePayModule", "isGooglePayAvailable", null)
    assertRejected("GOOGLE_PAY_ISSUE", "INITIALIZATION_FAILED")
    call("GooglePayModule", "isGooglePayAvailable", "token")
    assertEquals(false, resolved)
    pay()
    call("GooglePayModule", "isGooglePayAvailable", "token")
    assertEquals(true, resolved)
  }

  @Test
  fun payWithoutTokenOrTotalIsRejected() {
    // Both modules reject the same way when either clientToken or orderTotal is missing, each with
    // its own issue code.
    for ((module, issue) in listOf("GooglePayModule" to "GOOGLE_PAY_ISSUE", "PayPal" to "PAY_PAL_ISSUE")) {
      call(module, "pay", params("orderTotal" to "9.50"))
      assertRejected(issue, "MISSING_REQUIRED_PARAMETER")
      call(module, "pay", params("clientToken" to "token"))
      assertRejected(issue, "MISSING_REQUIRED_PARAMETER")
    }
  }

  @Test
  fun googlePayIsCancelledUnpaidAndResolvesTheCardWhenPaid() {
    val order = params("clientToken" to "token", "orderTotal" to "9.50", "countryCode" to "GB",
        "googleMerchantName" to "Norbetia")
    call("GooglePayModule", "pay", order)
    answerGooglePaySheet()
    // With no payer, the sheet's result is handled as a cancellation.
    assertRejected("USER_CANCELLATION", "HANDLE_GOOGLEPAY_RESULT")

    pay()
    call("GooglePayModule", "pay", order)
    answerGooglePaySheet()
    val result = (resolved as ReadableMap).toHashMap()
    assertNotEquals(null, result["nonce"])
    // The shipping contact holds only the email, userInfo only the full name, and each address
    // field maps to its own key.
    assertEquals(mapOf("email" to "ann@example.com"), result["shippingContact"])
    assertEquals(mapOf("fullName" to "Ann Lee"), result["userInfo"])
    assertEquals(mapOf("street" to "1 High St", "city" to "York", "postalCode" to "YO1 7HH", "region" to "Yorks",
        "countryCode" to "GB"), result["billingAddress"])
  }

  @Test
  fun payPalIsCancelledUnpaidAndResolvesTheAccountWhenPaid() {
    val order = params("clientToken" to "token", "orderTotal" to "9.50")
    call("PayPal", "pay", order)
    // Pausing and resuming the activity is what delivers PayPal's result here, for both the
    // cancelled and the paid call.
    controller.pause().resume()
    assertRejected("USER_CANCELLATION", "USER_CANCELLATION")

    pay()
    call("PayPal", "pay", order)
    controller.pause().resume()
    val result = (resolved as ReadableMap).toHashMap()
    assertNotEquals(null, result["nonce"])
    assertEquals("ann@example.com", result["email"])
  }
}
