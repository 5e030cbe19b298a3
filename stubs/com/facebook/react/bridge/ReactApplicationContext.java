// Stand-in for React Native's com.facebook.react.bridge.ReactApplicationContext (the React Native runtime cannot run on a JVM).
package com.facebook.react.bridge;

import android.content.Context;

/** The React context of the application: one per instance manager, shared by all its modules. */
public class ReactApplicationContext extends ReactContext {
  public ReactApplicationContext(Context context) {
    super(context.getApplicationContext());
  }
}
