// Stand-in for React Native's com.facebook.react.ReactNativeHost (the React Native runtime cannot run on a JVM).
package com.facebook.react;

import android.app.Application;
import androidx.annotation.Nullable;
import java.util.List;

/** The application's React Native setup: its packages and JS bundle, and the instance manager. */
public abstract class ReactNativeHost {
  private final Application mApplication;
  private @Nullable ReactInstanceManager mReactInstanceManager;

  protected ReactNativeHost(Application application) {
    mApplication = application;
  }

  /** Made on first use, from getPackages() and then getJSBundleFile(). */
  public ReactInstanceManager getReactInstanceManager() {
    if (mReactInstanceManager == null) {
      List<ReactPackage> packages = getPackages();
      String bundle = getJSBundleFile();
      mReactInstanceManager =
          new ReactInstanceManager(
              mApplication, packages, bundle != null ? bundle : "assets://" + getJSMainModuleName() + ".bundle");
    }
    return mReactInstanceManager;
  }

  protected String getJSMainModuleName() {
    return "index.android";
  }

  protected @Nullable String getJSBundleFile() {
    return null;
  }

  public abstract boolean getUseDeveloperSupport();

  protected abstract List<ReactPackage> getPackages();
}
