// Stand-in for React Native's com.facebook.react.defaults.DefaultReactHost (the React Native runtime cannot run on
// a JVM).
package com.facebook.react.defaults;

import android.content.Context;
import com.facebook.react.ReactHost;
import com.facebook.react.ReactNativeHost;

/** Makes the new architecture's host, which the stand-in does not run: an empty handle. */
public class DefaultReactHost {
  private DefaultReactHost() {}

  public static ReactHost getDefaultReactHost(Context context, ReactNativeHost reactNativeHost) {
    return new ReactHost() {};
  }
}
