// Stand-in for react-native-branch's io.branch.rnbranch.RNBranchModule (built against the React Native runtime;
// the deep-link attribution service is outside).
package io.branch.rnbranch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import androidx.annotation.Nullable;

/**
 * Deep-link sessions without the attribution service: a session needs the instance made by
 * getAutoInstance, and the links the app is opened with are only logged (when logging is on).
 */
public class RNBranchModule {
  private static final String TAG = "RNBranch";
  private static boolean sLogging;
  private static @Nullable Context sContext;

  public static void enableLogging() {
    sLogging = true;
  }

  public static void getAutoInstance(Context context) {
    sContext = context.getApplicationContext();
  }

  public static void initSession(@Nullable Uri uri, Activity activity) {
    if (sContext == null) {
      throw new IllegalStateException("no Branch instance: call getAutoInstance first");
    }
    log("session started by " + activity.getLocalClassName() + " with link " + uri);
  }

  public static void onNewIntent(Intent intent) {
    log("new intent with link " + intent.getData());
  }

  private static void log(String message) {
    if (sLogging) {
      Log.d(TAG, message);
    }
  }
}
