// Stand-in for React Native's com.facebook.react.defaults.DefaultReactNativeHost (the React Native runtime cannot
// run on a JVM). Kotlin, because the app overrides these as Kotlin properties.
package com.facebook.react.defaults

import android.app.Application
import com.facebook.react.ReactNativeHost

/** The host of the app template: the flags choose the architecture and the JS engine. */
abstract class DefaultReactNativeHost protected constructor(application: Application) :
    ReactNativeHost(application) {
  protected open val isNewArchEnabled: Boolean
    get() = false

  protected open val isHermesEnabled: Boolean
    get() = true
}
