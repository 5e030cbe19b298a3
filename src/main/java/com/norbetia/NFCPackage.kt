/*
 * Registers NFCModule with React Native as a package that has no view managers.
 */
package com.norbetia

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager

class NFCPackage : ReactPackage {
    override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>> {
      return ArrayList()
    }

    /**
     * Each call builds a fresh NFCModule, which replaces the shared RTD instance.
     */
    override fun createNativeModules(reactContext: ReactApplicationContext): MutableList<NFCModule> {
      val modules: MutableList<NFCModule> = ArrayList()

      modules.add(NFCModule(reactContext))

      return modules
    }
}
