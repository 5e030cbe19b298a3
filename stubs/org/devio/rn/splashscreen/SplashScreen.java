// Stand-in for react-native-splash-screen's org.devio.rn.splashscreen.SplashScreen (built against the React Native
// runtime).
package org.devio.rn.splashscreen;

import android.app.Activity;
import android.app.Dialog;
import android.os.Build;
import android.view.WindowManager;
import com.norbetia.R;

/** Shows the app's launch_screen layout in a Dialog over the starting activity. */
public class SplashScreen {
  public static void show(Activity activity, int themeResId, boolean fullScreen) {
    activity.runOnUiThread(
        () -> {
          Dialog dialog = new Dialog(activity, themeResId);
          dialog.setContentView(R.layout.launch_screen);
          dialog.setCancelable(false);
          if (fullScreen && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            params.layoutInDisplayCutoutMode =
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            dialog.getWindow().setAttributes(params);
          }
          dialog.show();
        });
  }
}
