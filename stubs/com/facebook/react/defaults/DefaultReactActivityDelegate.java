// Stand-in for React Native's com.facebook.react.defaults.DefaultReactActivityDelegate (the React Native runtime
// cannot run on a JVM).
package com.facebook.react.defaults;

import androidx.annotation.Nullable;
import com.facebook.react.ReactActivity;
import com.facebook.react.ReactActivityDelegate;

/** The delegate of the app template; fabricEnabled picks the renderer, which the stand-in lacks. */
public class DefaultReactActivityDelegate extends ReactActivityDelegate {
  public DefaultReactActivityDelegate(
      ReactActivity activity, @Nullable String mainComponentName, boolean fabricEnabled) {
    super(activity, mainComponentName);
  }
}
