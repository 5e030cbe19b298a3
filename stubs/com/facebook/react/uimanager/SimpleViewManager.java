// Stand-in for React Native's com.facebook.react.uimanager.SimpleViewManager (the React Native runtime cannot run on a JVM).
package com.facebook.react.uimanager;

import android.view.View;

/** A view manager whose views have no child views from JS. */
public abstract class SimpleViewManager<T extends View> extends ViewManager<T, Object> {}
