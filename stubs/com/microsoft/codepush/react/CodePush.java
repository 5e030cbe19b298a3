// Stand-in for react-native-code-push's com.microsoft.codepush.react.CodePush (built against the React Native
// runtime; the update service is outside).
package com.microsoft.codepush.react;

/** Chooses the JS bundle to load; with no update service there is no downloaded update. */
public class CodePush {
  private static final String ASSETS_BUNDLE_PREFIX = "assets://";

  /** The bundle shipped in the app's assets. */
  public static String getJSBundleFile() {
    return ASSETS_BUNDLE_PREFIX + "index.android.bundle";
  }
}
