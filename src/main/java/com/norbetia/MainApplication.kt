/*
 * Sets up the process-wide React Native host and the native SDKs before any activity runs. The
 * host adds the app's own packages to the autolinked ones, loads its JavaScript bundle from the
 * path CodePush reports, and runs Hermes without the new architecture. onCreate loads native
 * libraries, configures the enabler SDK with a download server chosen by package name, turns off
 * WebView debugging and starts Branch.
 */
package com.norbetia

import android.app.Application
import android.util.Log
import android.webkit.WebView
import com.ixmeto.rtd.enabler.AndroidConfigManager
import com.ixmeto.rtd.enabler.ConfigManager
import com.facebook.react.ReactApplication
import com.facebook.react.ReactHost
import com.facebook.react.ReactNativeHost
import com.facebook.react.PackageList
import com.facebook.react.ReactPackage
import com.facebook.react.defaults.DefaultReactHost
import com.facebook.react.defaults.DefaultReactNativeHost
import com.facebook.soloader.SoLoader
import com.microsoft.codepush.react.CodePush
import io.branch.rnbranch.RNBranchModule
import java.util.HashMap

class MainApplication : Application(), ReactApplication {

  override val reactNativeHost: ReactNativeHost =
      object : DefaultReactNativeHost(this) {
        override fun getPackages(): ArrayList<ReactPackage> =
            PackageList(this).packages.apply {
              // NFCPackage is what exposes NFCModule to JavaScript. The packages below are
              // appended after the autolinked list.
              add(NFCPackage())
                add(Pay360Package())
                add(PayPalPackage())
                add(BraintreeDevicePackage())

                add(RailHoloPackage())
                add(GooglePayPackage())
                add(GooglePayButtonImagePackage())
                add(GooglePayLightButtonImagePackage())

              // Packages that cannot be autolinked are added manually here
            }

        override fun getJSMainModuleName(): String = "index"

        // With developer support off, the JavaScript bundle comes from the file below rather than
        // from a development server.
        override fun getUseDeveloperSupport(): Boolean = false

        override val isNewArchEnabled: Boolean = false
        override val isHermesEnabled: Boolean = true
          override fun getJSBundleFile(): String {
            // CodePush gives the path of an installed update if there is one, and otherwise the
            // bundle shipped with the app.
            return CodePush.getJSBundleFile();
          }
      }

  override val reactHost: ReactHost
    get() = DefaultReactHost.getDefaultReactHost(applicationContext, reactNativeHost)

  override fun onCreate() {
    super.onCreate()
    // SoLoader has to be initialised before React Native loads its native libraries.
    SoLoader.init(this, false)
    initPart11SDK()
      WebView.setWebContentsDebuggingEnabled(false)
      RNBranchModule.enableLogging();

      // Initialize the Branch object
    RNBranchModule.getAutoInstance(this);
  }

    private fun initPart11SDK() {
        Log.d("OTRL", "initPart11SDK");
        val initialOptions: MutableMap<String, String> = HashMap()

        // Builds whose package name contains ".dev" use the staging download server
        if(packageName.contains(".dev")){
            initialOptions["DOWNLOAD_URL"] = STAGING_DOWNLOAD_URL
        } else {
            initialOptions["DOWNLOAD_URL"] = PRODUCTION_DOWNLOAD_URL
        }
        // Set the device Id on the server
        if(packageName.contains("gatwick") || packageName.contains("greatnorthern") || packageName.contains("southern") || packageName.contains("thameslink")) {
            // A package name that contains none of these four substrings gets no DEVICE_ID option
            // at all.
            initialOptions["DEVICE_ID"] = "rsp-ontrackretail"
        }
        AndroidConfigManager.initialise(this, initialOptions, false)
        // Test mode is switched off right after initialise. NFCModule.getInfo repeats both of
        // these calls.
        ConfigManager.getInstance().setTestMode(false);
        Log.d("OTRL", "Platform: " + ConfigManager.getInstance().getPlatform() + ", Build ID: " + ConfigManager.getInstance().getSoftwareBuildVersion());
    }
    companion object {
        private val PRODUCTION_DOWNLOAD_URL = "https://rtda-certauth.seft.ixmeto.com/isas/download"
        private val STAGING_DOWNLOAD_URL = "https://rtda-certauth.staging.seft.ixmeto.com/isas/download"
    }

}
