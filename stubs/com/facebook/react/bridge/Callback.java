// Stand-in for React Native's com.facebook.react.bridge.Callback (the React Native runtime cannot run on a JVM).
package com.facebook.react.bridge;

/** A JS function handed to a native method. */
public interface Callback {
  void invoke(Object... args);
}
