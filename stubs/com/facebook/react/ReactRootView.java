// Stand-in for React Native's com.facebook.react.ReactRootView (the React Native runtime cannot run on a JVM).
package com.facebook.react;

import android.content.Context;
import android.widget.FrameLayout;

/** The view that JS renders into; with no JS engine it stays empty. */
public class ReactRootView extends FrameLayout {
  public ReactRootView(Context context) {
    super(context);
  }

  /** Chooses the renderer; with no renderer here it changes nothing. */
  public void setIsFabric(boolean isFabric) {}
}
