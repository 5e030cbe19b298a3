// Stand-in for React Native's com.facebook.react.bridge.ReadableMap (the React Native runtime cannot run on a JVM).
package com.facebook.react.bridge;

import androidx.annotation.Nullable;
import java.util.HashMap;

/** A JS object passed to or from native code. */
public interface ReadableMap {
  boolean hasKey(String name);

  /** Throws NoSuchKeyException for an absent key; a key set to null gives null. */
  @Nullable String getString(String name);

  /** The contents as plain Java: nested maps and arrays become HashMap and ArrayList. */
  HashMap<String, Object> toHashMap();
}
