/*
 * Registers the device-data module with React Native and contributes no view managers.
 */
package com.norbetia

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager

class BraintreeDevicePackage: ReactPackage {
  override fun createViewManagers(context: ReactApplicationContext): List<ViewManager<*, *>> {
    return emptyList()
  }

  /**
   * Each React context passed in gets its own new module instance.
   */
  override fun createNativeModules(context: ReactApplicationContext): MutableList<NativeModule> {
    val modules = mutableListOf<NativeModule>()
    modules.add(BraintreeDeviceModule(context))
    return modules;
  }
}
