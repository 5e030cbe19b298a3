// Stand-in for React Native's com.facebook.react.bridge.ReactContext (the React Native runtime cannot run on a JVM).
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import androidx.annotation.Nullable;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import java.lang.ref.WeakReference;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The context that native modules and view managers get: it knows the current activity, passes the
 * host activity's lifecycle and results to the registered listeners, and keeps every event sent to
 * JS through RCTDeviceEventEmitter.emit (there is no JS engine to receive them), for the JS side
 * to read with getEmittedEvents().
 */
public class ReactContext extends ContextWrapper {
  /** One call of RCTDeviceEventEmitter.emit. */
  public static final class Event {
    public final String name;
    public final @Nullable Object data;

    Event(String name, @Nullable Object data) {
      this.name = name;
      this.data = data;
    }
  }

  private final CopyOnWriteArraySet<LifecycleEventListener> mLifecycleEventListeners =
      new CopyOnWriteArraySet<>();
  private final CopyOnWriteArraySet<ActivityEventListener> mActivityEventListeners =
      new CopyOnWriteArraySet<>();
  private final List<Event> mEmittedEvents = new CopyOnWriteArrayList<>();
  private @Nullable WeakReference<Activity> mCurrentActivity;

  public ReactContext(Context base) {
    super(base);
  }

  /** Only RCTDeviceEventEmitter reaches JS here; its events are kept in order. */
  public <T extends JavaScriptModule> T getJSModule(Class<T> jsInterface) {
    if (jsInterface != DeviceEventManagerModule.RCTDeviceEventEmitter.class) {
      throw new UnsupportedOperationException("no JS module " + jsInterface.getName());
    }
    return jsInterface.cast(
        Proxy.newProxyInstance(
            jsInterface.getClassLoader(),
            new Class<?>[] {jsInterface},
            (proxy, method, args) -> {
              if (method.getDeclaringClass() == Object.class) {
                return method.invoke(this, args);
              }
              mEmittedEvents.add(new Event((String) args[0], args[1]));
              return null;
            }));
  }

  /** Every event emitted through this context so far, oldest first. */
  public List<Event> getEmittedEvents() {
    return Collections.unmodifiableList(mEmittedEvents);
  }

  public void addLifecycleEventListener(LifecycleEventListener listener) {
    mLifecycleEventListeners.add(listener);
  }

  public void addActivityEventListener(ActivityEventListener listener) {
    mActivityEventListeners.add(listener);
  }

  public @Nullable Activity getCurrentActivity() {
    return mCurrentActivity == null ? null : mCurrentActivity.get();
  }

  public void onHostResume(@Nullable Activity activity) {
    mCurrentActivity = new WeakReference<>(activity);
    for (LifecycleEventListener listener : mLifecycleEventListeners) {
      listener.onHostResume();
    }
  }

  public void onHostPause() {
    for (LifecycleEventListener listener : mLifecycleEventListeners) {
      listener.onHostPause();
    }
  }

  public void onHostDestroy() {
    for (LifecycleEventListener listener : mLifecycleEventListeners) {
      listener.onHostDestroy();
    }
    mCurrentActivity = null;
  }

  public void onActivityResult(Activity activity, int requestCode, int resultCode, @Nullable Intent data) {
    for (ActivityEventListener listener : mActivityEventListeners) {
      listener.onActivityResult(activity, requestCode, resultCode, data);
    }
  }

  public void onNewIntent(@Nullable Activity activity, Intent intent) {
    mCurrentActivity = new WeakReference<>(activity);
    for (ActivityEventListener listener : mActivityEventListeners) {
      listener.onNewIntent(intent);
    }
  }
}
