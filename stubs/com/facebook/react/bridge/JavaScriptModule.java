// Stand-in for React Native's com.facebook.react.bridge.JavaScriptModule (the React Native runtime cannot run on a JVM).
package com.facebook.react.bridge;

/** Marker for interfaces whose calls go to the JS side (see ReactContext.getJSModule). */
public interface JavaScriptModule {}
