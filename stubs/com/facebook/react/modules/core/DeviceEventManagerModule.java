// Stand-in for React Native's com.facebook.react.modules.core.DeviceEventManagerModule (the React Native runtime cannot run on a JVM).
package com.facebook.react.modules.core;

import androidx.annotation.Nullable;
import com.facebook.react.bridge.JavaScriptModule;

/** Holds the JS event emitter interface; ReactContext.getJSModule records its events. */
public final class DeviceEventManagerModule {
  private DeviceEventManagerModule() {}

  /** JS's DeviceEventEmitter: listeners subscribed to eventName receive data. */
  public interface RCTDeviceEventEmitter extends JavaScriptModule {
    void emit(String eventName, @Nullable Object data);
  }
}
