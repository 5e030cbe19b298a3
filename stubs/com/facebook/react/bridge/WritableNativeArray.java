// Stand-in for React Native's com.facebook.react.bridge.WritableNativeArray (the React Native runtime cannot run on a JVM).
package com.facebook.react.bridge;

import androidx.annotation.Nullable;
import java.util.ArrayList;

/** An array for JS, held in a Java list (the library's is native memory). */
public class WritableNativeArray implements WritableArray {
  private final ArrayList<Object> mList = new ArrayList<>();

  @Override
  public void pushMap(@Nullable ReadableMap map) {
    mList.add(map);
  }

  @Override
  public ArrayList<Object> toArrayList() {
    ArrayList<Object> out = new ArrayList<>();
    for (Object value : mList) {
      out.add(WritableNativeMap.toJava(value));
    }
    return out;
  }
}
