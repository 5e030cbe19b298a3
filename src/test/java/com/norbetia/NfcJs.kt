package com.norbetia

import android.nfc.NfcAdapter
import android.os.Looper
import com.facebook.react.ReactInstanceManager
import com.facebook.react.bridge.ReadableMap
import com.ixmeto.rtd.enabler.standin.StandInCard
import org.robolectric.Shadows.shadowOf

/** The OTRL_NFC_EVENT events JS got so far, without the ON_LOG ones. */
internal fun ReactInstanceManager.nfcEvents(): List<Map<String, Any?>> =
    currentReactContext!!.emittedEvents.filter { it.name == "OTRL_NFC_EVENT" }
        .map { (it.data as ReadableMap).toHashMap() }.filter { it["name"] != "ON_LOG" }

/** Calls an NFCModule method as JS does and runs the main looper. */
internal fun ReactInstanceManager.callNfc(method: String, vararg args: Any?) {
  callNativeMethod("NFCModule", method, *args)
  shadowOf(Looper.getMainLooper()).idle()
}

/** Taps the card on the device's NFC adapter. */
internal fun ReactInstanceManager.tap(card: StandInCard) =
    shadowOf(NfcAdapter.getDefaultAdapter(currentReactContext)).dispatchTagDiscovered(card.tag())

/** How many download jobs' outcomes have reached RTD.onComplete so far. */
internal fun ReactInstanceManager.outcomes() =
    currentReactContext!!.emittedEvents.count { (it.data as? ReadableMap)?.toHashMap()?.get("message") == "onComplete" }

/** Runs the main looper, where the module's thread posts its work, until `done` holds or ten seconds pass. */
internal fun await(done: () -> Boolean) {
  val end = System.currentTimeMillis() + 10000
  while (!done() && System.currentTimeMillis() < end) {
    shadowOf(Looper.getMainLooper()).idle()
    Thread.onSpinWait()
  }
}
