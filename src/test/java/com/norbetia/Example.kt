package com.norbetia

import android.app.Application
import android.graphics.drawable.Drawable
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.facebook.react.ReactActivity
import com.facebook.react.ReactApplication
import com.facebook.react.ReactNativeHost
import com.facebook.react.ReactPackage
import com.facebook.react.ReactRootView
import com.facebook.react.defaults.DefaultReactNativeHost
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The program's start here (README): the React Native host stand-in in an application and a host
 * activity, each view of the app's view packages rendered by its JS name into the root view, as
 * JS would, and the resulting view tree printed. Not a test (surefire runs it only when named):
 *   mvn -B -q test -Dtest=Example -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = ExampleApplication::class)
class Example {
  @Test
  fun run() {
    val activity = Robolectric.buildActivity(ExampleActivity::class.java).setup().get()
    val manager = (activity.application as ReactApplication).reactNativeHost.reactInstanceManager
    println("host: bundle ${manager.jsBundleFile}, current activity ${manager.currentReactContext?.currentActivity}")
    val root = activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ReactRootView
    for (name in listOf("GooglePayButtonImage", "GooglePayLightButtonImage", "RailHoloView")) {
      root.removeAllViews()
      root.addView(manager.createView(name))
      shadowOf(Looper.getMainLooper()).idle()
      println("<$name>")
      print(root.getChildAt(0), "  ")
    }
  }

  private fun print(view: View, indent: String) {
    val id = if (view.id != View.NO_ID) " id/" + view.resources.getResourceEntryName(view.id) else ""
    val text = view.contentDescription?.let { " \"$it\"" } ?: ""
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

/** Stands where MainApplication will: an application whose host registers the view packages. */
class ExampleApplication : Application(), ReactApplication {
  override val reactNativeHost: ReactNativeHost =
      object : DefaultReactNativeHost(this) {
        override fun getPackages(): List<ReactPackage> =
            listOf(GooglePayButtonImagePackage(), GooglePayLightButtonImagePackage(), RailHoloPackage())

        override fun getUseDeveloperSupport(): Boolean = false
      }
}

/** Stands where MainActivity will: the host activity with its root view. */
class ExampleActivity : ReactActivity() {
  override fun getMainComponentName(): String = "NorbeTia"
}
