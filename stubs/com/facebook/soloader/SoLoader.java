// Stand-in for com.facebook.soloader.SoLoader, React Native's native library loader (the React Native runtime
// cannot run on a JVM).
package com.facebook.soloader;

import android.content.Context;

/** Loads React Native's native libraries; the stand-in has none, so there is nothing to do. */
public class SoLoader {
  public static void init(Context context, boolean nativeExopackage) {}
}
