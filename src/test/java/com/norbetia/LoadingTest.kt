package com.norbetia

import android.content.pm.PackageManager
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.ReadableMap
import com.ixmeto.rtd.enabler.DownloadTest
import com.ixmeto.rtd.enabler.standin.DownloadServer
import com.ixmeto.rtd.enabler.standin.StandInCard
import com.ixmeto.rtd.enabler.types.card.CardImages
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Loading tickets onto the card through NFCModule, from the app's start, with the stand-in download server. */
@RunWith(RobolectricTestRunner::class)
class LoadingTest {
  private val app = RuntimeEnvironment.getApplication() as MainApplication
  private val manager get() = app.reactNativeHost.reactInstanceManager
  private val server = DownloadServer("ACCEPTED", "COMPLETE")
  private val card = StandInCard.iso(CardImages.PARAM_EF, *CardImages.cmd2Sectors(false, false))
  private val uncaught = Thread.getDefaultUncaughtExceptionHandler()
  private var crash: Throwable? = null

  @Before
  fun setUp() {
    // An exception no thread catches ends the app; here it fails the test.
    Thread.setDefaultUncaughtExceptionHandler { _, e -> crash = e }
    shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_NFC, true)
    Robolectric.buildActivity(MainActivity::class.java).setup()
    // As JS starts: getInfo configures the SDK again from the manifest, whose DOWNLOAD_URL the stand-in server answers.
    manager.callNfc("getInfo", Callback {}, Callback {})
  }

  @After
  fun tearDown() {
    server.close()
    Thread.setDefaultUncaughtExceptionHandler(uncaught)
    assertNull(crash?.toString(), crash)
  }

  /** Taps the card, then runs the module's thread until JS has got `count` events in all. */
  private fun tap(count: Int, tapped: StandInCard = card): List<Map<String, Any?>> {
    manager.tap(tapped)
    return awaitEvents(count)
  }

  private fun awaitEvents(count: Int): List<Map<String, Any?>> {
    await { manager.nfcEvents().size >= count }
    return manager.nfcEvents()
  }

  /** Runs the module's thread until the download job's outcome has reached RTD.onComplete `count` times in all. */
  private fun awaitOutcome(count: Int = 1) = await { manager.outcomes() >= count }

  /** The download that writes the flexi season (the sectors it changes) */
  private fun flexiDownload() = DownloadTest.writes(CardImages.cmd2Sectors(true, false), 3, 13, 14, 15)

  @Suppress("UNCHECKED_CAST")
  private fun tickets(event: Map<String, Any?>, key: String = "products") =
      (event[key] as List<Map<String, Any?>>).map { it["ticketType"] }

  @Test
  fun loadingModeRunsTheDownloadThenReadsOnlyTheNewProduct() {
    server.queue(flexiDownload())
    manager.callNfc("startNFC", "load", RTD.LOADING_PRODUCTS)
    tap(4)
    awaitOutcome()
    val events = tap(7)
    assertEquals(listOf("ON_RESUME", "NFC_STARTED", "ON_CARD_DETECTED", "ON_ISRN_READ", "ON_CARD_DETECTED", "ON_ISRN_READ",
        "ON_LOAD_COMPLETE"), events.map { it["name"] })
    assertEquals(listOf("Flexi Season"), tickets(events[6]))
    assertEquals("", events[6]["lastError"])
  }

  @Test
  fun loadingModeWithNothingPending() {
    manager.callNfc("startNFC", "load", RTD.LOADING_PRODUCTS)
    val done = tap(5)[4]
    assertEquals(mapOf("name" to "ON_LOAD_COMPLETE", "products" to listOf<Any>(), "status" to "NO_TRANSACTION"), done)
  }

  @Test
  fun viewingAndLoadingModeGivesOldAndNewProducts() {
    server.queue(flexiDownload())
    manager.callNfc("startNFC", "view and load", RTD.VIEWING_AND_LOADING_PRODUCTS)
    tap(4)
    tap(6)
    awaitOutcome()
    val done = tap(9)[8]
    assertEquals("ON_VIEW_AND_LOAD_COMPLETE", done["name"])
    assertEquals(listOf("Off-Peak Single"), tickets(done, "oldProducts"))
    assertEquals(listOf("Flexi Season"), tickets(done))
  }

  @Test
  fun performPendingRequestsThenATapGivesFlexiComplete() {
    manager.callNfc("startNFC", "view", RTD.VIEWING_PRODUCTS)
    tap(5)
    manager.callNfc("performPendingRequests")
    awaitOutcome()
    // In flexi mode the first tap runs the pending requests again, the second reads the card.
    tap(7)
    awaitOutcome(2)
    val done = tap(10)[9]
    assertEquals("ON_FLEXI_COMPLETE", done["name"])
    assertEquals("ERROR_RTD_NO_TXN", done["lastError"])
  }

  @Test
  fun flexiActivationStartedAgainRunsThePendingRequestsFirst() {
    manager.callNfc("startNFC", "flexi", RTD.FLEXI_ACTIVATION)
    tap(4)
    awaitOutcome()
    // interrupted after its first tap, then started again: its first tap runs the pending requests again
    manager.callNfc("stopNFC", "flexi")
    manager.callNfc("startNFC", "flexi", RTD.FLEXI_ACTIVATION)
    tap(8)
    awaitOutcome(2)
    val logs = manager.currentReactContext!!.emittedEvents.map { (it.data as? ReadableMap)?.toHashMap()?.get("message") }
    assertEquals(2, logs.count { it == "onCardDetected FLEXI_ACTIVATION - performPendingRequests" })
  }

  @Test
  fun deductStoredUseReachesTheServerAndDetectsAgain() {
    server.queue(DownloadServer.Download(null).command("00A4080002010300", "9000"))
    manager.callNfc("startNFC", "view", RTD.VIEWING_PRODUCTS)
    tap(5)
    manager.callNfc("deductStoredUse", "MyFlexiSeason")
    // The outcome comes back on the module's thread, after the request and the download run reached the server.
    awaitOutcome()
    val request = server.received()[0].replace(Regex(">\\s+<"), "><")
    assertTrue(request, request.contains("<DeductStoredUse><RequestId>"))
    assertTrue(request, request.contains("<CardId>633597123400000015</CardId>"))
    assertTrue(request, request.contains("<StoredUses>1</StoredUses><Identifier>07C00352-003D4D</Identifier>"))
    val done = tap(8)[7]
    assertEquals("ON_READ_COMPLETE", done["name"])
  }

  @Test
  fun failedTransferEndsInAnErrorAndClearsTheLoadingState() {
    server.queue(flexiDownload())
    manager.callNfc("startNFC", "load", RTD.LOADING_PRODUCTS)
    manager.tap(card)
    card.removeAfter(4) // the card leaves the field during the download
    val error = awaitEvents(5)[4]
    assertEquals("ON_READ_ERROR", error["name"])
    assertTrue(error["error"].toString(), error["error"].toString().startsWith("ERROR_CM_"))
    // The next tap starts the load again: nothing is pending now.
    val done = tap(8, StandInCard.iso(CardImages.PARAM_EF, *CardImages.cmd2Sectors(false, false)))[7]
    assertEquals("NO_TRANSACTION", done["status"])
  }
}
