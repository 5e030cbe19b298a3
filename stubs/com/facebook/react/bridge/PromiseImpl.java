// Stand-in for React Native's com.facebook.react.bridge.PromiseImpl (the React Native runtime cannot run on a JVM).
package com.facebook.react.bridge;

import androidx.annotation.Nullable;

/**
 * The promise that the JS side passes to a native method: the first settlement calls resolve with
 * the value or reject with an error map {code, message, userInfo}, as JS would see it; later ones
 * are ignored.
 */
public class PromiseImpl implements Promise {
  private @Nullable Callback mResolve;
  private @Nullable Callback mReject;

  public PromiseImpl(Callback resolve, Callback reject) {
    mResolve = resolve;
    mReject = reject;
  }

  @Override
  public void resolve(Object value) {
    if (mResolve != null) {
      mResolve.invoke(value);
    }
    mResolve = null;
    mReject = null;
  }

  @Override
  public void reject(String code, String message) {
    reject(code, message, null, null);
  }

  @Override
  public void reject(String code, String message, Throwable throwable) {
    reject(code, message, throwable, null);
  }

  @Override
  public void reject(String code, String message, WritableMap userInfo) {
    reject(code, message, null, userInfo);
  }

  @Override
  public void reject(String code, String message, Throwable throwable, WritableMap userInfo) {
    if (mReject != null) {
      WritableMap error = Arguments.createMap();
      error.putString("code", code);
      error.putString("message", message != null ? message : throwable != null ? throwable.getMessage() : null);
      error.putMap("userInfo", userInfo);
      mReject.invoke(error);
    }
    mResolve = null;
    mReject = null;
  }
}
