// Stand-in for React Native's com.facebook.react.bridge.Promise (the React Native runtime cannot run on a JVM).
package com.facebook.react.bridge;

/** A JS promise handed to a native method; only its first settlement counts. */
public interface Promise {
  void resolve(Object value);

  void reject(String code, String message);

  void reject(String code, String message, Throwable throwable);

  void reject(String code, String message, WritableMap userInfo);

  void reject(String code, String message, Throwable throwable, WritableMap userInfo);
}
