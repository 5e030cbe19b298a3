package com.ixmeto.rtd.enabler;

import java.io.BufferedReader;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.cert.CertificateException;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Logger;

import javax.net.ssl.X509KeyManager;

/**
 * Holds the configuration of the enabler and the transaction controller and framework instances
 * that the platform implementation creates. Values are read by their key, or in test mode by
 * "TEST_" plus the key.
 */
public abstract class ConfigManager {

    private static final Logger logger = Logger.getLogger(ConfigManager.class.getName());

    private static ConfigManager instance;

    /**
     * Configuration keys.
     */
    public enum ConfigKey {
        DOWNLOAD_URL,
        DEVICE_ID
    }

    private final ITransactionController transactionController;
    private final IITSOFramework itsoFramework;
    private final Map<String, String> keyVals = new Hashtable<String, String>();
    private boolean testMode;
    private X509KeyManager clientKeyManager;

    protected ConfigManager(ITransactionController transactionController, IITSOFramework itsoFramework) {
        this.transactionController = transactionController;
        this.itsoFramework = itsoFramework;
    }

    /**
     * @return the configuration manager
     * @throws IllegalStateException if no manager has been initialised
     */
    public static synchronized ConfigManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException("ConfigManager not initialised");
        }
        return instance;
    }

    /**
     * Makes the given manager the instance, configured with the given key-value pairs.
     */
    protected static synchronized void initialise(ConfigManager cm, Map<String, String> config) {
        cm.keyVals.putAll(config);
        instance = cm;
    }

    /**
     * Makes the given manager the instance, configured with the properties the reader holds.
     * @throws IllegalArgumentException if the properties can't be read or are not valid
     */
    protected static void initialise(ConfigManager cm, BufferedReader reader) throws IllegalArgumentException {
        Properties properties = new Properties();
        try {
            properties.load(reader);
        } catch (IOException e) {
            throw new IllegalArgumentException("Failed to read properties", e);
        }
        Map<String, String> config = new Hashtable<String, String>();
        for (String key : properties.stringPropertyNames()) {
            config.put(key, properties.getProperty(key));
        }
        initialise(cm, config);
    }

    static Logger getLogger() {
        return logger;
    }

    public abstract String getPlatform();

    public abstract String getSoftwareBuildVersion();

    public abstract String getDeviceId();

    public abstract boolean hasConnection();

    protected abstract X509KeyManager getKeyManager(String alias) throws CertificateException;

    /**
     * In test mode every value is read under "TEST_" plus its key.
     */
    public void setTestMode(boolean testMode) {
        this.testMode = testMode;
    }

    private String getValue(ConfigKey key) {
        return keyVals.get(testMode ? "TEST_" + key : key.toString());
    }

    /**
     * @return the prefix put before the device id; none is configured, so empty
     */
    protected String getDeviceIdPrefix() {
        return "";
    }

    /**
     * @return the configured DEVICE_ID, or null
     */
    protected String getDeviceIdFromKeyVals() {
        return getValue(ConfigKey.DEVICE_ID);
    }

    /**
     * @return the configured DOWNLOAD_URL, or null when it is unset or not a URL
     */
    public URL getDownloadInterfaceURL() {
        String url = getValue(ConfigKey.DOWNLOAD_URL);
        if (url == null) {
            return null;
        }
        try {
            return new URL(url);
        } catch (MalformedURLException e) {
            logger.warning("Invalid download URL: " + url);
            return null;
        }
    }

    /**
     * Looks up the client certificate under the alias; the download client presents it from then
     * on.
     */
    public void setCertificateAlias(String alias) throws GeneralSecurityException {
        clientKeyManager = getKeyManager(alias);
    }

    /**
     * @return the key manager of the client certificate, or null when no alias was set
     */
    X509KeyManager getCertificateKeyManager() {
        return clientKeyManager;
    }

    public ITransactionController getTransactionControllerInstance() {
        return transactionController;
    }

    public IITSOFramework getITSOFrameworkInstance() {
        return itsoFramework;
    }
}
