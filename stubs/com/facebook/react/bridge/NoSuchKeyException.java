// Stand-in for React Native's com.facebook.react.bridge.NoSuchKeyException (the React Native runtime cannot run on a JVM).
package com.facebook.react.bridge;

/** Thrown when a map is read at a key it does not hold. */
public class NoSuchKeyException extends RuntimeException {
  public NoSuchKeyException(String msg) {
    super(msg);
  }
}
