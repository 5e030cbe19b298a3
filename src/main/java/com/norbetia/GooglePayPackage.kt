/*
 * Registers GooglePayModule as this package's only native module, creating a new instance for each
 * React context, and supplies no view managers.
 */
package com.norbetia

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager

class GooglePayPackage : ReactPackage {
    override fun createNativeModules(
        context: ReactApplicationContext
    ): MutableList<GooglePayModule> = listOf(GooglePayModule(context)).toMutableList()

    override fun createViewManagers(
        context: ReactApplicationContext
    ): List<ViewManager<*, *>> = emptyList()
}
