// Stand-in for React Native's com.facebook.react.bridge.ReadableArray (the React Native runtime cannot run on a JVM).
package com.facebook.react.bridge;

import java.util.ArrayList;

/** A JS array passed to or from native code. */
public interface ReadableArray {
  /** The contents as plain Java: nested maps and arrays become HashMap and ArrayList. */
  ArrayList<Object> toArrayList();
}
