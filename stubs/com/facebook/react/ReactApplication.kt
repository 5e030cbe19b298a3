// Stand-in for React Native's com.facebook.react.ReactApplication (the React Native runtime cannot run on a JVM).
// Kotlin, because the app overrides these as Kotlin properties.
package com.facebook.react

/** An Application that hosts React Native: the activities find their host through it. */
interface ReactApplication {
  val reactNativeHost: ReactNativeHost

  /** The host of the new architecture; null while it is off. */
  val reactHost: ReactHost?
    get() = null
}
