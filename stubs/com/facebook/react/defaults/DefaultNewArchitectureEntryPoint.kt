// Stand-in for React Native's com.facebook.react.defaults.DefaultNewArchitectureEntryPoint (the React Native runtime
// cannot run on a JVM).
package com.facebook.react.defaults

/** Switches of the new architecture, which the stand-in does not have: all off. */
object DefaultNewArchitectureEntryPoint {
  @JvmStatic
  val fabricEnabled: Boolean = false
}
