/*
 * Gives React Native a static native view named GooglePayButtonImage, which is the inflated dark
 * Google Pay button layout, with no props.
 */
package com.norbetia

import android.view.LayoutInflater
import android.view.View

import com.facebook.react.uimanager.SimpleViewManager
import com.facebook.react.uimanager.ThemedReactContext

class GooglePayButtonImageManager : SimpleViewManager<View>() {
  override fun getName(): String {
    return REACT_CLASS
  }

  override fun createViewInstance(reactContext: ThemedReactContext): View {
    return LayoutInflater.from(reactContext).inflate(R.layout.buy_with_googlepay_button_dark, null)
  }

  companion object {
    private const val REACT_CLASS = "GooglePayButtonImage"
  }
}
