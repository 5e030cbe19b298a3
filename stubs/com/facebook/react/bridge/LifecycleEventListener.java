// Stand-in for React Native's com.facebook.react.bridge.LifecycleEventListener (the React Native runtime cannot run on a JVM).
package com.facebook.react.bridge;

/** Told when the host activity resumes, pauses and is destroyed (ReactContext.onHost*). */
public interface LifecycleEventListener {
  void onHostResume();

  void onHostPause();

  void onHostDestroy();
}
