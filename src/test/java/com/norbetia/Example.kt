package com.norbetia

import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.facebook.react.ReactApplication
import com.facebook.react.ReactRootView
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.ReadableMap
import com.ixmeto.rtd.enabler.DownloadTest
import com.ixmeto.rtd.enabler.standin.DownloadServer
import com.ixmeto.rtd.enabler.standin.StandInCard
import com.ixmeto.rtd.enabler.types.card.CardImages
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The program's start here (README): the manifest's MainApplication and MainActivity on the React
 * Native host stand-in. As JS would, it renders each view of the app's view packages by its JS name
 * into the root view and prints the view tree, then drives NFCModule: getInfo, startNFC in viewing
 * mode, a tap of the stand-in card holding a Type23 and a Type22 flexi season, stopNFC; then
 * startNFC in loading mode and two taps of a card holding only the Type23, whose flexi season the
 * stand-in download server (at the manifest's DOWNLOAD_URL) has pending, stopNFC. It prints the
 * requests the server received and each event JS receives. Not a test (surefire runs it only when named):
 *   mvn -B -q test -Dtest=Example -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner::class)
class Example {
  @Test
  fun run() {
    val app = RuntimeEnvironment.getApplication()
    shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_NFC, true)
    val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    val manager = (activity.application as ReactApplication).reactNativeHost.reactInstanceManager
    println("host: ${activity.application.javaClass.simpleName}, bundle ${manager.jsBundleFile}, current activity ${manager.currentReactContext?.currentActivity}")
    val root = activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ReactRootView
    for (name in listOf("GooglePayButtonImage", "GooglePayLightButtonImage", "RailHoloView")) {
      root.removeAllViews()
      root.addView(manager.createView(name))
      shadowOf(Looper.getMainLooper()).idle()
      println("<$name>")
      print(root.getChildAt(0), "  ")
    }

    manager.callNativeMethod("NFCModule", "getInfo",
        Callback { println("getInfo error: ${it.toList()}") }, Callback { println("getInfo: ${it.toList()}") })
    manager.callNativeMethod("NFCModule", "startNFC", "Example", 1)
    val card = StandInCard.iso(CardImages.PARAM_EF, *CardImages.cmd2Sectors(true, false))
    manager.tap(card)
    shadowOf(Looper.getMainLooper()).idle()
    manager.callNativeMethod("NFCModule", "stopNFC", "Example")

    DownloadServer("ACCEPTED", "COMPLETE").use { server ->
      server.queue(DownloadTest.writes(CardImages.cmd2Sectors(true, false), 3, 13, 14, 15))
      manager.callNfc("startNFC", "Example", RTD.LOADING_PRODUCTS)
      val single = StandInCard.iso(CardImages.PARAM_EF, *CardImages.cmd2Sectors(false, false))
      manager.tap(single)
      await { manager.outcomes() > 0 }
      manager.tap(single)
      await { manager.nfcEvents().any { it["name"] == "ON_LOAD_COMPLETE" } }
      manager.callNfc("stopNFC", "Example")
      println("download server received ${server.received().size} request(s), the first: ${server.received().firstOrNull()?.lineSequence()?.first()}")
    }
    for (event in manager.currentReactContext!!.emittedEvents) {
      val data = (event.data as ReadableMap).toHashMap()
      val products = data.remove("products") as List<*>?
      println("${event.name}: ${data.toSortedMap()}")
      products?.forEach { println("  product: ${(it as Map<String, Any?>).toSortedMap()}") }
    }
  }

  private fun print(view: View, indent: String) {
    val id = if (view.id != View.NO_ID) " id/" + view.resources.getResourceEntryName(view.id) else ""
    val text = (view.contentDescription?.let { " description=\"$it\"" } ?: "") +
        ((view as? TextView)?.text?.let { " text=\"$it\"" } ?: "")
    val src = (view as? ImageView)?.drawable?.let { " src=" + name(view, it) } ?: ""
    val bg = view.background?.let { " background=" + name(view, it) } ?: ""
    println("$indent${view.javaClass.simpleName}$id ${view.width}x${view.height}$text$src$bg")
    if (view is ViewGroup) {
      for (i in 0 until view.childCount) print(view.getChildAt(i), "$indent  ")
    }
  }

  private fun name(view: View, drawable: Drawable): String {
    val res = shadowOf(drawable).createdFromResId
    return if (res != 0) "drawable/" + view.resources.getResourceEntryName(res) else drawable.javaClass.simpleName
  }
}
