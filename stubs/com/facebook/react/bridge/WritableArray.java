// Stand-in for React Native's com.facebook.react.bridge.WritableArray (the React Native runtime cannot run on a JVM).
package com.facebook.react.bridge;

import androidx.annotation.Nullable;

public interface WritableArray extends ReadableArray {
  void pushMap(@Nullable ReadableMap map);
}
