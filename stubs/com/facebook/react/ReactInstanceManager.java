// Stand-in for React Native's com.facebook.react.ReactInstanceManager (the React Native runtime cannot run on a JVM).
package com.facebook.react;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import androidx.annotation.Nullable;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds the React context with the modules and view managers of the app's packages, and passes
 * the host activity's lifecycle to it. There is no JS engine: the JS side (an example or a test)
 * calls getNativeModule, callNativeMethod and createView, and reads the emitted events from
 * getCurrentReactContext().getEmittedEvents().
 */
public class ReactInstanceManager {
  private final Application mApplication;
  private final List<ReactPackage> mPackages;
  private final String mJSBundleFile;
  private final Map<String, NativeModule> mModules = new LinkedHashMap<>();
  private final Map<String, ViewManager> mViewManagers = new LinkedHashMap<>();
  private @Nullable ReactApplicationContext mCurrentReactContext;
  private @Nullable Activity mCurrentActivity;

  ReactInstanceManager(Application application, List<ReactPackage> packages, String jsBundleFile) {
    mApplication = application;
    mPackages = packages;
    mJSBundleFile = jsBundleFile;
  }

  /** The React context, or null before createReactContextInBackground. */
  public @Nullable ReactContext getCurrentReactContext() {
    return mCurrentReactContext;
  }

  /** The bundle the JS engine would load. */
  public String getJSBundleFile() {
    return mJSBundleFile;
  }

  /** Makes the React context once: each package's modules and view managers, keyed by getName(). */
  public synchronized void createReactContextInBackground() {
    if (mCurrentReactContext != null) {
      return;
    }
    ReactApplicationContext context = new ReactApplicationContext(mApplication);
    for (ReactPackage reactPackage : mPackages) {
      for (NativeModule module : reactPackage.createNativeModules(context)) {
        mModules.put(module.getName(), module);
      }
      for (ViewManager viewManager : reactPackage.createViewManagers(context)) {
        mViewManagers.put(viewManager.getName(), viewManager);
      }
    }
    mCurrentReactContext = context;
    if (mCurrentActivity != null) {
      context.onHostResume(mCurrentActivity);
    }
  }

  public void onHostResume(Activity activity) {
    mCurrentActivity = activity;
    if (mCurrentReactContext != null) {
      mCurrentReactContext.onHostResume(activity);
    }
  }

  public void onHostPause(Activity activity) {
    if (mCurrentReactContext != null) {
      mCurrentReactContext.onHostPause();
    }
  }

  public void onHostDestroy(Activity activity) {
    if (activity == mCurrentActivity) {
      mCurrentActivity = null;
      if (mCurrentReactContext != null) {
        mCurrentReactContext.onHostDestroy();
      }
    }
  }

  public void onActivityResult(Activity activity, int requestCode, int resultCode, @Nullable Intent data) {
    if (mCurrentReactContext != null) {
      mCurrentReactContext.onActivityResult(activity, requestCode, resultCode, data);
    }
  }

  public void onNewIntent(Intent intent) {
    if (mCurrentReactContext != null) {
      mCurrentReactContext.onNewIntent(mCurrentActivity, intent);
    }
  }

  // The JS side

  /** The module that JS knows by this name, or null. */
  public @Nullable NativeModule getNativeModule(String name) {
    return mModules.get(name);
  }

  /** Calls the module's @ReactMethod of that name and argument count, as a JS call would. */
  public @Nullable Object callNativeMethod(String moduleName, String methodName, Object... args) {
    NativeModule module = mModules.get(moduleName);
    if (module == null) {
      throw new IllegalArgumentException("no native module " + moduleName);
    }
    for (Method method : module.getClass().getMethods()) {
      if (method.isAnnotationPresent(ReactMethod.class)
          && method.getName().equals(methodName)
          && method.getParameterCount() == args.length) {
        try {
          return method.invoke(module, args);
        } catch (InvocationTargetException e) {
          if (e.getCause() instanceof RuntimeException) {
            throw (RuntimeException) e.getCause();
          }
          throw new RuntimeException(e.getCause());
        } catch (IllegalAccessException e) {
          throw new IllegalStateException(e);
        }
      }
    }
    throw new IllegalArgumentException("no method " + moduleName + "." + methodName + " with " + args.length + " arguments");
  }

  /** Renders one component of that type: its view manager makes the view in the current activity. */
  public View createView(String viewManagerName) {
    ViewManager viewManager = mViewManagers.get(viewManagerName);
    if (viewManager == null || mCurrentReactContext == null) {
      throw new IllegalArgumentException("no view manager " + viewManagerName);
    }
    Context base = mCurrentActivity != null ? mCurrentActivity : mCurrentReactContext;
    return viewManager.createView(new ThemedReactContext(base));
  }
}
