// Stand-in for React Native's com.facebook.react.uimanager.ThemedReactContext (the React Native runtime cannot run on a JVM).
package com.facebook.react.uimanager;

import android.content.Context;
import com.facebook.react.bridge.ReactContext;

/** The context that views are created with: resources and theme of its base (the activity). */
public class ThemedReactContext extends ReactContext {
  public ThemedReactContext(Context base) {
    super(base);
  }
}
