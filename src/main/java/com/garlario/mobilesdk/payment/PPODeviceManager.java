/*
 * Gathers device, OS, screen and host-app details from an Android Context and the Build constants,
 * one string per getter. Nothing is cached: each getter reads its value fresh. Only
 * getSdkInstallId keeps state, a random UUID stored in a private preferences file, so every call
 * after the first returns the same id.
 */
package com.garlario.mobilesdk.payment;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.util.DisplayMetrics;

import java.util.UUID;

/**
 * Reads the device, display and app details sent with each request. The install id is made once
 * and kept in the app's preferences.
 */
class PPODeviceManager {

    /**
     * The file name and key together locate the stored install id; renaming either one loses that
     * id, and a new one is generated.
     */
    private static final String PREFERENCES_NAME = "PPODeviceManager";
    private static final String SDK_INSTALL_ID = "sdkInstallId";

    private Context context;

    PPODeviceManager(Context context) {
        this.context = context;
    }

    String getSdkVersion() {
        return PPOConstants.PPO_SDK_VERSION;
    }

    String getMerchantAppName() {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    /**
     * Null when the package cannot be found.
     */
    String getMerchantAppVersion() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    String getSdkInstallId() {
        // On first use the id is missing, so a UUID is created and saved; later calls find and
        // return the saved value.
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        String installId = preferences.getString(SDK_INSTALL_ID, null);
        if (installId == null) {
            installId = UUID.randomUUID().toString();
            // apply writes in the background, and the new id is returned at once without waiting
            // for the write.
            preferences.edit().putString(SDK_INSTALL_ID, installId).apply();
        }
        return installId;
    }

    String getOsFamily() {
        return "ANDROID";
    }

    String getOsName() {
        return "Android " + Build.VERSION.RELEASE;
    }

    String getModelFamily() {
        return Build.BRAND;
    }

    String getModelName() {
        return Build.MODEL;
    }

    String getManufacturer() {
        return Build.MANUFACTURER;
    }

    /**
     * Large and extra-large screens count as tablets.
     */
    String getType() {
        // The mask keeps only the size bits of screenLayout. LARGE (3) and XLARGE (4) both pass
        // the >= test, so an xlarge screen gives "TABLET"; a normal screen (2) gives "SMARTPHONE".
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE ? "TABLET" : "SMARTPHONE";
    }

    String getScreenRes() {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // The result is width then height in pixels, for example "1080x2340".
        return metrics.widthPixels + "x" + metrics.heightPixels;
    }

    String getScreenDpi() {
        return String.valueOf(context.getResources().getDisplayMetrics().densityDpi);
    }
}
