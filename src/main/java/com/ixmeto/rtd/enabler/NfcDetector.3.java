package com.ixmeto.rtd.enabler;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.nfc.tech.NfcA;

import java.util.logging.Logger;

/**
 * Handles reading cards using the NFC reader supplied by the Android device to make them available to the APIs.
 */
final class NfcDetector extends dh {

    /** Java logger */
    private static final Logger log = Logger.getLogger(NfcDetector.class.getName());

    /** Intent action for internal card broadcast */
    private static final String ACTION_CARD_DETECTED = NfcDetector.class.getName() + ".internal.carddetected";

    /** Intent filter for card broadcast */
    private static final IntentFilter cardDetectedFilter = new IntentFilter(ACTION_CARD_DETECTED);

    /**
     * Intent filter for a foreground dispatch
     */
    private static final IntentFilter[] techFilters = new IntentFilter[] {new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED)};

    /**
     * Tech types to connect to
     */
    private static final String[][] techLists = new String[][] {new String[] {NfcA.class.getName()}};

    /**
     * Receives an intent produced for the default intent delivery mechanism
     */
    private static final BroadcastReceiver cardReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Tags the intent with a fixed reader name before passing it to clear.clear.
            intent.putExtra(clear.READER_NAME_KEY, "AndroidExternalReader");
            clear.clear(intent);
        }
    };

    @Override
    public final void enableDetection(Activity activity) {
        // Restricting the broadcast to this package keeps other apps from receiving the tag
        // intent.
        Intent intent = new Intent(ACTION_CARD_DETECTED);
        intent.setPackage(activity.getPackageName());

        PendingIntent pendingIntent = PendingIntent.getBroadcast(activity, 0, intent, 0);
        NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(activity.getApplicationContext());
        if (nfcAdapter != null) {
            // Only NfcA tags are dispatched to this activity while it is in the foreground.
            nfcAdapter.enableForegroundDispatch(activity, pendingIntent, techFilters, techLists);
            // The receiver is registered only when an adapter exists; disableDetection checks the
            // same condition before unregistering.
            activity.registerReceiver(cardReceiver, cardDetectedFilter);
            log.info("NFC Detection Enabled");
        } else {
            log.warning("No nfc adapter, failed to enable detection");
        }
    }

    @Override
    public final void disableDetection(Activity activity) {
        NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(activity.getApplicationContext());
        if (nfcAdapter != null) {
            // Unregisters the shared static receiver, then stops foreground dispatch for this
            // activity.
            activity.unregisterReceiver(cardReceiver);
            nfcAdapter.disableForegroundDispatch(activity);
            log.info("NFC Detection Disabled");
        } else {
            log.warning("No nfc adapter, failed to disable detection");
        }
    }
}
