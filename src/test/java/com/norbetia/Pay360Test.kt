/*
 * Tests Pay360Module's card payments by calling them as JS would, against a PaymentApiServer
 * started once for the class and answering installation "inst-1" with token "token-1". Each test
 * sets up a MainActivity and counts the events its start emitted. It then calls payGuest or
 * payCardToken and uses event(seen) to wait for the single event each payment emits. The server's
 * paid flag decides the outcome: false gives a declined guest payment, true a successful one whose
 * saved cardToken pays again by token.
 */
package com.norbetia

import android.os.Looper
import com.facebook.react.ReactApplication
import com.facebook.react.bridge.ReadableMap
import example.payments.PaymentApiServer
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Card payments called by their JS names through Pay360Module, each ending in one ON_PAYMENT_SUCCESS event. */
@RunWith(RobolectricTestRunner::class)
class Pay360Test {
  companion object {
    /**
     * One server serves every test in the class, so each test sets paid itself before paying.
     */
    private lateinit var server: PaymentApiServer

    @BeforeClass @JvmStatic
    fun startServer() {
      server = PaymentApiServer.start("inst-1", "token-1")
    }

    @AfterClass @JvmStatic
    fun stopServer() {
      server.stop()
    }
  }

  private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
  private val manager = (activity.application as ReactApplication).reactNativeHost.reactInstanceManager
  private val events = manager.currentReactContext!!.emittedEvents
  /** The events of the start (ON_RESUME), before any payment. */
  private val start = events.size

  /** The next OTRL_NFC_EVENT after the start's and the seen ones, running the UI thread meanwhile. */
  private fun event(seen: Int): Map<String, Any?> {
    // Polls up to 500 times with 20 ms sleeps, so about ten seconds, running the main looper where
    // the module's results arrive.
    for (i in 0 until 500) {
      shadowOf(Looper.getMainLooper()).idle()
      if (events.size > start + seen) {
        // Exactly one new event is allowed; a second event from the same payment fails here, not
        // later.
        assertEquals(start + seen + 1, events.size)
        assertEquals("OTRL_NFC_EVENT", events[start + seen].name)
        return (events[start + seen].data as ReadableMap).toHashMap()
      }
      Thread.sleep(20)
    }
    throw AssertionError("no payment event")
  }

  /**
   * The card number ends in 1234 and the expiry "12 30" is given with a space; the success test
   * expects lastFour "1234" and expiry "1230".
   */
  private fun payGuest() = manager.callNativeMethod("Pay360Module", "payGuest", "token-1", "inst-1", false,
      "4111 1111 1111 1234", 10.5, "cust-1", "Jo Smith", "123", "12 30", "a@b.example", "0123456",
      "1 High Street", null, null, "Town", "AB1 2CD", "GBR", "ref-1")

  @Test
  fun guestPaymentIsDeclinedUnlessPaid() {
    server.paid = false
    payGuest()

    val event = event(0)
    assertEquals("ON_PAYMENT_SUCCESS", event["name"])
    assertEquals(false, event["success"])
    assertEquals(false, event["isCardTokenPayment"])
    assertEquals("Declined", event["error"])
  }

  @Test
  fun paidGuestPaymentSavesTheCardForATokenPayment() {
    server.paid = true
    payGuest()

    val guest = event(0)
    assertEquals(true, guest["success"])
    assertEquals("SUCCESS", guest["status"])
    assertEquals("10.5", guest["amount"])
    assertEquals("ref-1", guest["merchantRef"])
    assertEquals("Visa", guest["cardScheme"])
    assertEquals("1234", guest["lastFour"])
    assertEquals("1230", guest["expiry"])
    assertEquals(true, guest["saveCard"])

    // Pays with the token the guest payment saved. event(1) follows because the guest payment's
    // event is already counted.
    manager.callNativeMethod("Pay360Module", "payCardToken", "token-1", "inst-1", false, guest["cardToken"], "1234",
        "123", "Jo Smith", "12/30", "cust-1", 4.5, "a@b.example", null, null, null, null, null, null, "GBR", "ref-2")

    val token = event(1)
    assertEquals(true, token["success"])
    assertEquals(true, token["isCardTokenPayment"])
    assertEquals("4.5", token["amount"])
    assertEquals("Visa", token["cardScheme"])
    // The token payment reports no card token of its own.
    assertFalse(token.containsKey("cardToken"))
  }
}
