// Stand-in for React Native's com.facebook.react.bridge.ReactContextBaseJavaModule (the React Native runtime cannot run on a JVM).
package com.facebook.react.bridge;

import android.app.Activity;
import androidx.annotation.Nullable;
import java.util.Map;

/** Base of the app's native modules: they reach the current activity through their context. */
public abstract class ReactContextBaseJavaModule implements NativeModule {
  private final ReactApplicationContext mReactApplicationContext;

  public ReactContextBaseJavaModule(ReactApplicationContext reactContext) {
    mReactApplicationContext = reactContext;
  }

  /** Values JS reads from the module object; none unless a module gives some. */
  public @Nullable Map<String, Object> getConstants() {
    return null;
  }

  protected final @Nullable Activity getCurrentActivity() {
    return mReactApplicationContext.getCurrentActivity();
  }
}
