package com.norbetia

import android.os.Looper
import com.facebook.react.ReactInstanceManager
import com.facebook.react.bridge.ReadableMap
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
