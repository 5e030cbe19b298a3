package com.norbetia

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager

/**
 * Registers the light Google Pay button view. It provides no native modules.
 */
class GooglePayLightButtonImagePackage : ReactPackage {
  override fun createViewManagers(context: ReactApplicationContext): List<ViewManager<*, *>> {
    return listOf(GooglePayLightButtonImageManager())
  }

  override fun createNativeModules(context: ReactApplicationContext): MutableList<NativeModule> {
    return ArrayList()
  }
}
