package com.norbetia

import android.view.LayoutInflater
import android.view.View

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.SimpleViewManager
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.ViewManager
import com.priledor.railholo.RailHoloView

/**
 * Registers the rail holo view. It provides no native modules.
 */
class RailHoloPackage : ReactPackage {
  override fun createViewManagers(context: ReactApplicationContext): List<ViewManager<*, *>> {
    return listOf(RailHoloViewManager())
  }

  override fun createNativeModules(context: ReactApplicationContext): MutableList<NativeModule> {
    return ArrayList()
  }
}

class RailHoloViewManager : SimpleViewManager<View>() {
  override fun getName(): String {
    return REACT_CLASS
  }

  override fun createViewInstance(reactContext: ThemedReactContext): View {
    val view = LayoutInflater.from(reactContext).inflate(R.layout.railcard_rail_holo, null)
    // The holo animates and follows the accelerometer from here until it leaves the window.
    view.findViewById<RailHoloView>(R.id.railcard_rail_holo).onResume()
    return view
  }

  companion object {
    /**
     * JavaScript refers to the rail holo view by this name.
     */
    private const val REACT_CLASS = "RailHoloView"
  }
}
