// Stand-in for React Native's com.facebook.react.bridge.NativeModule (the React Native runtime cannot run on a JVM).
package com.facebook.react.bridge;

/** A native module that JS finds by its name. */
public interface NativeModule {
  String getName();
}
