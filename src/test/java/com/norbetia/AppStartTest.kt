package com.norbetia

import android.content.Context
import android.content.ContextWrapper
import android.content.pm.PackageManager
import android.nfc.NfcAdapter
import android.os.Looper
import com.facebook.react.bridge.Callback
import com.ixmeto.rtd.enabler.ConfigManager
import com.ixmeto.rtd.enabler.standin.StandInCard
import com.ixmeto.rtd.enabler.types.card.CardImages
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

/** The app's start (manifest MainApplication, MainActivity on the host stand-in) and NFCModule's jobs called as JS calls them. */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {
  private val app = RuntimeEnvironment.getApplication() as MainApplication
  /**
   * A getter rather than a stored value, so each use fetches the host's current instance manager.
   */
  private val manager get() = app.reactNativeHost.reactInstanceManager
  private val controller by lazy { Robolectric.buildActivity(MainActivity::class.java).setup() }
  private val adapter get() = NfcAdapter.getDefaultAdapter(app)

  @Before
  fun setUp() {
    // Runs before any test body, and so before the lazy activity is built, so the adapter already
    // exists when MainActivity starts.
    shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_NFC, true)
  }

  private fun tap(card: StandInCard) {
    // After the host receives the card, idling the main looper runs the queued detection and read
    // work before events are checked.
    manager.tap(card)
    shadowOf(Looper.getMainLooper()).idle()
  }

  @Test
  fun startsWithLightSplashReaderModeAndProductionSdk() {
    val activity = controller.get()
    // Without a night qualifier the light splash theme is expected, and the splash dialog is
    // showing right after setup.
    assertEquals(R.style.LightSplashTheme, shadowOf(activity).callGetThemeResId())
    assertTrue(ShadowDialog.getLatestDialog().isShowing)
    // Reader mode is already on from launch, before any startNFC call.
    assertTrue(shadowOf(adapter).isInReaderMode)
    val config = ConfigManager.getInstance()
    assertEquals("Android", config.platform)
    assertEquals("1.9.3.199", config.softwareBuildVersion)
    assertEquals("https://rtda-certauth.seft.ixmeto.com/isas/download", config.downloadInterfaceURL.toString())
    // A ".dev" build configures the staging server.
    val dev = MainApplication()
    // attachBaseContext is protected, so it is reached by reflection; the wrapper changes only the
    // package name.
    ReflectionHelpers.callInstanceMethod<Any>(dev, "attachBaseContext", ClassParameter.from(Context::class.java,
        object : ContextWrapper(app) { override fun getPackageName() = "com.norbetia.dev" }))
    dev.onCreate()
    assertEquals("https://rtda-certauth.staging.seft.ixmeto.com/isas/download", ConfigManager.getInstance().downloadInterfaceURL.toString())
  }

  @Test
  @Config(qualifiers = "night")
  fun takesDarkSplashThemeAtNight() {
    assertEquals(R.style.DarkSplashTheme, shadowOf(controller.get()).callGetThemeResId())
  }

  @Test
  fun getInfoAndConstants() {
    // Reading controller runs the lazy delegate, so MainActivity is built and started before the
    // module is called.
    controller
    val got = mutableListOf<Any?>()
    // getInfo takes an error callback and then a success callback; the success arguments are the
    // platform and the build version.
    manager.callNfc("getInfo", Callback { got.add("error") }, Callback { got.addAll(it) })
    assertEquals(listOf("Android", "1.9.3.199"), got)
    assertEquals(mapOf("SHORT" to 0, "LONG" to 1), (manager.getNativeModule("NFCModule") as NFCModule).constants)
  }

  @Test
  fun viewingModeReadsATappedCard() {
    controller
    // Mode 1 starts NFC in viewing mode, as this test's name says, under the screen name "home".
    manager.callNfc("startNFC", "home", 1)
    tap(StandInCard.iso(CardImages.PARAM_EF, *CardImages.cmd2Sectors(true, false)))
    val events = manager.nfcEvents()
    // ON_RESUME is already listed from the activity start, so one tap adds exactly the remaining
    // four events.
    assertEquals(listOf("ON_RESUME", "NFC_STARTED", "ON_CARD_DETECTED", "ON_ISRN_READ", "ON_READ_COMPLETE"), events.map { it["name"] })
    assertEquals(mapOf("name" to "ON_ISRN_READ", "isrn" to "633597 1234 0000 0015", "isBlocked" to "false"), events[3])
    // products holds one map per product, in directory slot order.
    val (single, flexi) = events[4]["products"] as List<Map<String, Any?>>
    assertEquals(listOf("Off-Peak Single", "01/10/2025", "01/10/2025 22:48", true), listOf(single["ticketType"], single["exp"], single["expiryTime"], "routeCode" in single))
    // The flexi's expiryTime is a bare number string, unlike the single's formatted date and time.
    assertEquals(listOf("Flexi Season", true, "10", "1439", true), listOf(flexi["ticketType"], flexi["isFlexi"], flexi["remainingPasses"], flexi["expiryTime"], "routeCode" in flexi))
  }

  @Test
  fun blockedCardGatePassAndCardRemovedDuringTheRead() {
    controller
    manager.callNfc("startNFC", "home", 1)
    // The blocked card's Type22 retyped as a gate pass: PTYP 30 in its directory entries.
    val sectors = CardImages.cmd2Sectors(true, true)
    for (s in intArrayOf(14, 15)) {
      // Finds the first 0x5A 0x51 byte pair in each directory copy, which starts the slot-12
      // entry, and rewrites it; first throws if the pair is missing.
      val i = (0 until sectors[s].size - 1).first { sectors[s][it] == 0x5A.toByte() && sectors[s][it + 1] == 0x51.toByte() }
      sectors[s][i] = 0x5B
      sectors[s][i + 1] = 0xE1.toByte()
    }
    tap(StandInCard.iso(CardImages.PARAM_EF, *sectors))
    // Index 3 is ON_ISRN_READ in this tap's sequence of ON_RESUME, NFC_STARTED, ON_CARD_DETECTED,
    // ON_ISRN_READ and ON_READ_COMPLETE.
    assertEquals("true", manager.nfcEvents()[3]["isBlocked"])
    val gatePass = (manager.nfcEvents()[4]["products"] as List<Map<String, Any?>>)[1]
    assertEquals(listOf("Gate Pass", true, false), listOf(gatePass["ticketType"], gatePass["isGatePass"], "routeCode" in gatePass))

    // This second startNFC adds one more NFC_STARTED, so six events come before the next tap, and
    // drop(6) skips them.
    manager.callNfc("startNFC", "home", 1)
    val card = StandInCard.iso(CardImages.PARAM_EF, *CardImages.cmd2Sectors(true, false))
    card.removeAfter(9) // detection's commands: the products are never read
    tap(card)
    assertEquals(listOf("ON_CARD_DETECTED", "ON_ISRN_READ", "ON_READ_ERROR"), manager.nfcEvents().drop(6).map { it["name"] })
    assertEquals("ERROR_CM_NOT_PRESENT", manager.nfcEvents().last()["error"])
  }

  @Test
  fun type22OfAnUnlistedPtypIsNamedByIt() {
    controller
    manager.callNfc("startNFC", "home", 1)
    val sectors = CardImages.cmd2Sectors(true, false)
    for (s in intArrayOf(14, 15)) sectors[s][63] = 0x71 // slot 12 (the flexi): PTYP 5 → 7
    tap(StandInCard.iso(CardImages.PARAM_EF, *sectors))
    // A Type22 whose PTYP has no listed name gets a ticketType built from the type and PTYP
    // numbers.
    assertEquals("Unknown Type 22 PTYP 7", (manager.nfcEvents()[4]["products"] as List<Map<String, Any?>>)[1]["ticketType"])
  }

  @Test
  fun stopNfcAndPauseStopReading() {
    controller
    manager.callNfc("startNFC", "home", 1)
    // stopNFC emits NFC_STOPPED and hands reader mode back to the activity.
    manager.callNfc("stopNFC", "home")
    assertEquals("NFC_STOPPED", manager.nfcEvents().last()["name"])
    // Reader mode is back to the activity's own, which swallows taps.
    assertTrue(shadowOf(adapter).isInReaderMode)
    tap(StandInCard.iso(CardImages.PARAM_EF, *CardImages.cmd2Sectors(true, false)))
    // The three events are ON_RESUME, NFC_STARTED and NFC_STOPPED; the tap added none.
    assertEquals(3, manager.nfcEvents().size)
    controller.pause()
    controller.resume()
    // Pausing stops NFC again and emits NFC_STOPPED after ON_PAUSE, and resuming adds ON_RESUME.
    assertEquals(listOf("ON_PAUSE", "NFC_STOPPED", "ON_RESUME"), manager.nfcEvents().drop(3).map { it["name"] })
    // JS may still stop NFC once no activity is attached.
    controller.pause().stop().destroy()
    manager.callNfc("stopNFC", "home")
    assertEquals("NFC_STOPPED", manager.nfcEvents().last()["name"])
  }
}
