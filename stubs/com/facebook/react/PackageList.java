// Stand-in for com.facebook.react.PackageList, which React Native's Gradle autolinking generates (the React Native
// runtime cannot run on a JVM).
package com.facebook.react;

import java.util.ArrayList;

/**
 * The autolinked library packages. In a real build: the core package and those of CodePush, Branch
 * and SplashScreen. Here the core modules live in the host stand-in and the libraries are plain
 * stand-ins that app code calls directly, so the list starts empty.
 */
public class PackageList {
  public PackageList(ReactNativeHost reactNativeHost) {}

  public ArrayList<ReactPackage> getPackages() {
    return new ArrayList<>();
  }
}
