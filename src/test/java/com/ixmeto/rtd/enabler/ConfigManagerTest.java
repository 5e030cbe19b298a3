/*
 * Checks the three ways AndroidConfigManager.initialise fills the ConfigManager singleton: a
 * key-value map, properties text and the application's manifest meta-data. Each path is read back
 * through ConfigManager.getInstance(), and switching test mode selects TEST_DOWNLOAD_URL in place
 * of DOWNLOAD_URL. setUp sets the platform's ANDROID_ID so the device-id fallback has a known
 * value.
 */
package com.ixmeto.rtd.enabler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.res.Resources;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.provider.Settings;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConfigManagerTest {

    private static final String URL = "https://download.example/isas/download";
    private static final String TEST_URL = "https://test.download.example/isas/download";

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // getDeviceId returns a1b2c3 when no DEVICE_ID is configured, and also in test mode.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
    }

    @Test
    public void configurationFromMap() {
        Map<String, String> config = new HashMap<>();
        config.put("DOWNLOAD_URL", URL);
        config.put("TEST_DOWNLOAD_URL", TEST_URL);
        config.put("DEVICE_ID", "rsp-test");
        AndroidConfigManager.initialise(app, config, false);

        ConfigManager cm = ConfigManager.getInstance();
        cm.setTestMode(false);
        assertEquals("Android", cm.getPlatform());
        // The software build version is fixed and does not come from the configuration.
        assertEquals("1.9.3.199", cm.getSoftwareBuildVersion());
        assertEquals("rsp-test", cm.getDeviceId());
        assertEquals(URL, cm.getDownloadInterfaceURL().toString());
        cm.setTestMode(true);
        assertEquals(TEST_URL, cm.getDownloadInterfaceURL().toString());
    }

    @Test
    public void configurationFromPropertiesText() {
        // This uses properties syntax: spaces around = are trimmed, and lines starting with # are
        // ignored.
        AndroidConfigManager.initialise(app, "DOWNLOAD_URL = " + URL + "\n# comment\nTEST_DOWNLOAD_URL=" + TEST_URL + "\n");

        ConfigManager cm = ConfigManager.getInstance();
        // Without DEVICE_ID the platform id is used.
        assertEquals("a1b2c3", cm.getDeviceId());
        assertEquals(URL, cm.getDownloadInterfaceURL().toString());
        cm.setTestMode(true);
        assertEquals(TEST_URL, cm.getDownloadInterfaceURL().toString());

        // A truncated unicode escape is malformed for the properties parser, which throws
        // IllegalArgumentException out of initialise.
        assertThrows(IllegalArgumentException.class, () -> AndroidConfigManager.initialise(app, "DOWNLOAD_URL=\\u00"));
    }

    @Test
    public void configurationFromManifestMetaData() {
        // Meta-data entries hold string resource ids; this application resolves ids 1-3.
        final Map<Integer, String> strings = new HashMap<>();
        strings.put(1, URL);
        strings.put(2, TEST_URL);
        strings.put(3, "meta-device");
        Bundle metaData = new Bundle();
        metaData.putInt("DOWNLOAD_URL", 1);
        metaData.putInt("TEST_DOWNLOAD_URL", 2);
        metaData.putInt("DEVICE_ID", 3);
        // Robolectric's package info is writable here, so the meta-data that initialise reads can
        // be set directly.
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.applicationInfo.metaData = metaData;

        // The application is wrapped so that the resource ids 1 to 3 in the meta-data resolve to
        // the map's strings.
        AndroidConfigManager.initialise(new StringsApplication(app, strings));

        ConfigManager cm = ConfigManager.getInstance();
        assertEquals("Android", cm.getPlatform());
        assertEquals("meta-device", cm.getDeviceId());
        assertEquals(URL, cm.getDownloadInterfaceURL().toString());
        cm.setTestMode(true);
        assertEquals(TEST_URL, cm.getDownloadInterfaceURL().toString());
        // Worked case: the DEVICE_ID meta-data is meta-device, yet in test mode the device id
        // falls back to the ANDROID_ID, a1b2c3.
        assertEquals("a1b2c3", cm.getDeviceId());

        info.applicationInfo.metaData = null;
        AndroidConfigManager.initialise(app);
        // With no meta-data there is no download URL, and getDownloadInterfaceURL returns null
        // instead of throwing.
        assertNull(ConfigManager.getInstance().getDownloadInterfaceURL());
    }

    /** The application with the given map as its string resources. */
    private static final class StringsApplication extends Application {
        private final Resources resources;

        StringsApplication(Application base, final Map<Integer, String> strings) {
            attachBaseContext(base);
            Resources r = base.getResources();
            // Only getString(int) is overridden; every other lookup uses the base application's
            // assets and configuration.
            resources = new Resources(r.getAssets(), r.getDisplayMetrics(), r.getConfiguration()) {
                @Override
                public String getString(int id) {
                    // An id missing from the map yields null.
                    return strings.get(id);
                }
            };
        }

        @Override
        public Resources getResources() {
            return resources;
        }
    }
}
