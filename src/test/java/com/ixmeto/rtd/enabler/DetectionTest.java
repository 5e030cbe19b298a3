/*
 * Checks that AndroidConfigManager switches the NFC adapter's reader mode on and off. It also
 * checks how ITSOFramework answers when no card is present and when the enabler is closed.
 */
package com.ixmeto.rtd.enabler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.os.Looper;

import com.ixmeto.rtd.enabler.types.Outcome;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNfcAdapter;

@RunWith(RobolectricTestRunner.class)
public class DetectionTest {

    @Test
    public void startAndStopDetectionSwitchReaderMode() {
        Application app = RuntimeEnvironment.getApplication();
        // Without the NFC system feature, Robolectric gives no default adapter to shadow.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShadowNfcAdapter adapter = shadowOf(NfcAdapter.getDefaultAdapter(activity));

        AndroidConfigManager.startDetection(activity);
        assertTrue(adapter.isInReaderMode());
        // Reader mode is started with a presence check delay of 1000 ms.
        assertEquals(1000, adapter.getReaderModeExtras().getInt(NfcAdapter.EXTRA_READER_PRESENCE_CHECK_DELAY));

        AndroidConfigManager.stopDetection(activity);
        assertFalse(adapter.isInReaderMode());
    }

    @Test
    public void frameworkWithoutCardOrEnabler() {
        // An empty configuration leaves no card or session for getProducts to read.
        AndroidConfigManager.initialise(RuntimeEnvironment.getApplication(), new HashMap<String, String>(), false);
        DownloadTest.Client client = new DownloadTest.Client();

        ITSOFramework.getInstance().getProducts(client);
        // The error arrives through onReadError on the main looper, so the looper must be idled
        // before checking.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Outcome.Code.ERROR_CM_NOT_PRESENT, client.error);

        ((AndroidConfigManager) ConfigManager.getInstance()).closeEnabler();
        // Once the enabler is closed, detectCard throws IllegalStateException instead of reporting
        // through the callback.
        assertThrows(IllegalStateException.class,
                () -> ITSOFramework.getInstance().detectCard(client, false, new String[0]));
    }
}
