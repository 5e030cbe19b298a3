// Stand-in for React Native's com.facebook.react.uimanager.ViewManager (the React Native runtime cannot run on a JVM).
package com.facebook.react.uimanager;

import android.view.View;

/** Makes the native views of one JS component type, named by getName(). */
public abstract class ViewManager<T extends View, C> {
  public abstract String getName();

  protected abstract T createViewInstance(ThemedReactContext reactContext);

  /** What the UI manager calls when JS renders a component of this type. */
  public T createView(ThemedReactContext reactContext) {
    return createViewInstance(reactContext);
  }
}
