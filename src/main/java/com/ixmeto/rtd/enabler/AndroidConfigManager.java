package com.ixmeto.rtd.enabler;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageItemInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.security.KeyChain;
import android.security.KeyChainAliasCallback;
import android.security.KeyChainException;

import com.ixmeto.rtd.enabler.common.OtherUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Hashtable;
import java.util.Map;
import java.util.logging.Logger;

import javax.net.ssl.X509KeyManager;

/**
 * Android implementation of the configuration manager.
 */

public class AndroidConfigManager extends ConfigManager implements KeyChainAliasCallback {

    protected static Context appContext;

    private static final Logger logger = Logger.getLogger(AndroidConfigManager.class.getName());

    private final ConnectivityManager connectivityManager;

    /**
     * The application context is kept in a static field, so the most recently constructed manager
     * sets the context that every instance uses for device id and key chain lookups.
     */
    protected AndroidConfigManager(Application application, IITSOFramework itsoFramework, boolean autoDetect) {
        super(new ProxiedTransactionController(), itsoFramework);
        appContext = application.getApplicationContext();
        connectivityManager = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
        NfcEnabler.initialise(application, autoDetect);
        new DetectorHelper().init(0);
    }

    @Override
    public String getPlatform() {
        return "Android";
    }

    @Override
    public String getSoftwareBuildVersion() {
        return "1.9.3.199";
    }

    /**
     * The configured id wins over the platform ANDROID_ID. The prefix is prepended either way, so
     * prefix "AB-" and id "123" give "AB-123".
     */
    @Override
    public String getDeviceId() {
        String prefix = getDeviceIdPrefix();
        String id = getDeviceIdFromKeyVals();
        if (id != null) {
            return prefix + id;
        }
        return prefix + Settings.Secure.getString(appContext.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    @Override
    public boolean hasConnection() {
        // getActiveNetworkInfo returns null when no network is active, and that counts as no
        // connection.
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        if (info == null) {
            return false;
        } else {
            return info.isConnected();
        }
    }

    public void closeEnabler() {
        if (CardDetector.getInstance() != null) {
            CardDetector.setInstance(null);
        }
    }

    /**
     * KeyChainAliasCallback result, and KeyChain passes null when the user declines to choose. The
     * callback cannot throw checked exceptions, so a failure to set the alias is only printed.
     */
    @Override
    public void alias(String alias) {
        try {
            setCertificateAlias(alias);
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        }
    }

    /**
     * KeyChain lookups block and must not run on the main thread. Both the chain and the key must
     * resolve. KeyChainException and InterruptedException are rewrapped so callers only handle
     * CertificateException.
     */
    @Override
    protected X509KeyManager getKeyManager(String alias) throws CertificateException {
        try {
            X509Certificate[] certificateChain = KeyChain.getCertificateChain(appContext, alias);
            PrivateKey privateKey = KeyChain.getPrivateKey(appContext, alias);
            if (certificateChain == null || privateKey == null) {
                throw new CertificateException("Can't access certificate from keystore");
            }
            return new ClientKeyManager(alias, certificateChain, privateKey);
        } catch (KeyChainException e) {
            throw new CertificateException(e);
        } catch (InterruptedException e) {
            throw new CertificateException(e);
        }
    }

    /**
     * Initialises properties from the string resources referenced in the application's manifest meta-data.
     * @param context The application
     */
    @Deprecated
    public static synchronized void initialise(Application context) {
        loadMetaData(context);
    }

    /**
     * Each meta-data entry named after a key, or after "TEST_" plus the key, is expected to hold a
     * string resource id. The resolved strings become config pairs.
     */
    private static synchronized void loadMetaData(Application context) {
        Map<String, String> config = new Hashtable<String, String>();
        try {
            PackageItemInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);

            if (info.metaData == null) {
                logger.warning("Application info had no meta-data");
            } else {
                for (ConfigManager.ConfigKey key : ConfigManager.ConfigKey.values()) {
                    // Bundle.getInt returns 0 for a missing or non-integer entry, so only positive
                    // ids count as set.
                    int stringResId = info.metaData.getInt(key.toString());
                    if (stringResId > 0) {
                        config.put(key.toString(), context.getString(stringResId));
                    }
                    stringResId = info.metaData.getInt("TEST_" + key.toString());
                    if (stringResId > 0) {
                        config.put("TEST_" + key.toString(), context.getString(stringResId));
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            AndroidConfigManager.logger.warning("Failed to initialise config values");
            AndroidConfigManager.logger.warning(OtherUtils.getStackTrace(e));
        }
        // This runs even when meta-data is absent or the package lookup failed, so the manager is
        // still created, possibly with no pairs.
        initialise(context, config, true);
    }

    /**
     * Initialises properties from the given key-value pairs.
     * @param config The key-value pairs which initialise properties
     */
    @Deprecated
    public static synchronized void initialise(Application context, Map<String, String> config) {
        initialise(context, config, true);
    }

    /**
     * The only public path that chooses autoDetect; every deprecated overload passes true.
     */
    public static synchronized void initialise(Application context, Map<String, String> config, boolean autoDetect) {
        initialise(new AndroidConfigManager(context, new ProxiedITSOFramework(), autoDetect), config);
    }

    /**
     * Initialises properties from the given string.
     * @param file The string which contains properties
     * @throws IllegalArgumentException if the properties can't be read or are not valid
     */
    @Deprecated
    public static synchronized void initialise(Application context, String file) throws IllegalArgumentException {
        // The whole string is read as the properties source.
        initialise(context, new StringReader(file));
    }

    /**
     * Initialises properties from the given input stream.
     * @param inputStream The input stream which represents config file
     * @throws IllegalArgumentException if the properties can't be read or are not valid
     */
    @Deprecated
    public static synchronized void initialise(Application context, InputStream inputStream) throws IllegalArgumentException {
        // InputStreamReader decodes with the platform default charset.
        initialise(context, new InputStreamReader(inputStream));
    }

    /**
     * Initialises properties from the given reader.
     * @param reader The reader which contains properties
     * @throws IllegalArgumentException if the properties can't be read or are not valid
     */
    @Deprecated
    public static synchronized void initialise(Application context, Reader reader) throws IllegalArgumentException {
        initialise(context, new BufferedReader(reader));
    }

    /**
     * Initialises properties from the given reader.
     * @param reader The reader which contains properties
     * @throws IllegalArgumentException if the properties can't be read or are not valid
     */
    @Deprecated
    public static synchronized void initialise(Application context, BufferedReader reader) throws IllegalArgumentException {
        // Like the map variants, reader input always constructs the manager with autoDetect true.
        initialise(new AndroidConfigManager(context, new ProxiedITSOFramework(), true), reader);
    }

    public static void setIsoDepDetectionHook(IsoDepDetectionHook hook) {
        NfcEnabler.setDetectionHook(hook);
    }

    public static void startDetection(Activity activity) {
        NfcDetector.getInstance().enableDetection(activity);
    }

    public static void stopDetection(Activity activity) {
        NfcDetector.getInstance().disableDetection(activity);
    }

}
