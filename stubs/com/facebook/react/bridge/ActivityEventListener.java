// Stand-in for React Native's com.facebook.react.bridge.ActivityEventListener (the React Native runtime cannot run on a JVM).
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Intent;

/** Receives the host activity's onActivityResult and onNewIntent. */
public interface ActivityEventListener {
  void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

  void onNewIntent(Intent intent);
}
