/*
 * Renders each custom view package by its JS name in a React host built for that package alone,
 * with developer support off. The Google Pay tests check the button's content description, the
 * text of its first child and the drawable resource its background came from, in dark and light
 * versions. The RailHolo test checks that the view holds a RailHoloView, has left work queued on
 * the main looper and has registered one sensor listener.
 */
package com.norbetia

import android.hardware.SensorManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.facebook.react.ReactInstanceManager
import com.facebook.react.ReactPackage
import com.facebook.react.defaults.DefaultReactNativeHost
import com.priledor.railholo.RailHoloView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The view packages, registered with the host and rendered by their JS names. */
@RunWith(RobolectricTestRunner::class)
class ViewPackagesTest {
  private val app = RuntimeEnvironment.getApplication()

  private fun host(reactPackage: ReactPackage): ReactInstanceManager {
    // A new host per call, so each test's instance manager knows only the package under test.
    val host = object : DefaultReactNativeHost(app) {
      override fun getPackages(): List<ReactPackage> = listOf(reactPackage)
      override fun getUseDeveloperSupport(): Boolean = false
    }
    // The context is created before createView is called on the returned manager.
    return host.reactInstanceManager.apply { createReactContextInBackground() }
  }

  private fun assertGooglePayButton(reactPackage: ReactPackage, name: String, background: Int) {
    val view = host(reactPackage).createView(name)
    val word = app.getString(R.string.buy_with_googlepay_button_content_description)
    assertEquals(word, view.contentDescription)
    // The same string appears twice, as the accessibility description and as the visible label in
    // the button's first child.
    assertEquals(word, ((view as ViewGroup).getChildAt(0) as TextView).text.toString())
    // Compared by the resource id the background was inflated from, so a wrong dark or light
    // drawable fails.
    assertEquals(background, shadowOf(view.background).createdFromResId)
  }

  @Test
  fun darkGooglePayButtonShowsTheDarkLayout() {
    assertGooglePayButton(GooglePayButtonImagePackage(), "GooglePayButtonImage",
        R.drawable.googlepay_button_no_shadow_background_dark)
  }

  @Test
  fun lightGooglePayButtonShowsTheLightLayout() {
    assertGooglePayButton(GooglePayLightButtonImagePackage(), "GooglePayLightButtonImage",
        R.drawable.googlepay_button_no_shadow_background_light)
  }

  @Test
  fun railHoloStartsItsAnimationAndAccelerometer() {
    val view = host(RailHoloPackage()).createView("RailHoloView")
    assertTrue(view.findViewById<View>(R.id.railcard_rail_holo) is RailHoloView)
    // Work queued on the main looper after creation is taken as the animation having started.
    assertFalse(shadowOf(Looper.getMainLooper()).isIdle)
    // Exactly one listener on the SensorManager, the accelerometer, with nothing else registered.
    assertEquals(1, shadowOf(app.getSystemService(SensorManager::class.java)).listeners.size)
  }
}
