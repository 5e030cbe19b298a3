// Stand-in for React Native's com.facebook.react.bridge.WritableNativeMap (the React Native runtime cannot run on a JVM).
package com.facebook.react.bridge;

import androidx.annotation.Nullable;
import java.util.HashMap;
import java.util.Map;

/** A map for JS, held in a Java map (the library's is native memory). */
public class WritableNativeMap implements WritableMap {
  private final HashMap<String, Object> mMap = new HashMap<>();

  @Override
  public boolean hasKey(String name) {
    return mMap.containsKey(name);
  }

  @Override
  public @Nullable String getString(String name) {
    if (!mMap.containsKey(name)) {
      throw new NoSuchKeyException(name);
    }
    return (String) mMap.get(name);
  }

  @Override
  public void putString(String key, @Nullable String value) {
    mMap.put(key, value);
  }

  @Override
  public void putBoolean(String key, boolean value) {
    mMap.put(key, value);
  }

  @Override
  public void putMap(String key, @Nullable ReadableMap value) {
    // Stores the passed map itself with no type check; the library accepts only a
    // WritableNativeMap or null and throws on other types.
    mMap.put(key, value);
  }

  @Override
  public void putArray(String key, @Nullable ReadableArray value) {
    mMap.put(key, value);
  }

  @Override
  public WritableMap copy() {
    WritableNativeMap copy = new WritableNativeMap();
    copy.mMap.putAll(mMap);
    return copy;
  }

  @Override
  public HashMap<String, Object> toHashMap() {
    HashMap<String, Object> out = new HashMap<>();
    for (Map.Entry<String, Object> e : mMap.entrySet()) {
      out.put(e.getKey(), toJava(e.getValue()));
    }
    return out;
  }

  static Object toJava(Object value) {
    if (value instanceof ReadableMap) {
      return ((ReadableMap) value).toHashMap();
    }
    if (value instanceof ReadableArray) {
      return ((ReadableArray) value).toArrayList();
    }
    return value;
  }
}
