/*
 * Registers PayPalModule with React Native as the only native module and supplies no view
 * managers.
 */
package com.norbetia

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager

import java.util.ArrayList

class PayPalPackage : ReactPackage {
  override fun createViewManagers(context: ReactApplicationContext): List<ViewManager<*, *>> {
    return ArrayList()
  }

  override fun createNativeModules(context: ReactApplicationContext): MutableList<NativeModule> {
    val modules: MutableList<NativeModule> = ArrayList()
    // Each React context passed in gets its own module instance.
    modules.add(PayPalModule(context))
    return modules
  }
}
