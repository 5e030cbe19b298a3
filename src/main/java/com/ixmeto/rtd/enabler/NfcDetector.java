package com.ixmeto.rtd.enabler;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.NfcA;
import android.os.Bundle;

import java.util.logging.Logger;

/**
 * Sits between the {@link android.app.Application} and {@link com.ixmeto.rtd.enabler.NfcEnabler},
 * responsible for observing Activity lifecycle events and enabling or disabling NFC card
 * detection at the appropriate times.
 */

abstract class NfcDetector {
    private static int nextState = 1;
    private static int state = 0;

    private static final Logger log = Logger.getLogger(NfcDetector.class.getName());

    static {
        nextState = (state + 1) % 128;
    }

    /**
     * Null means no listener is registered. Otherwise it holds the exact instance passed to
     * registerActivityLifecycleCallbacks, which is needed to unregister it.
     */
    private LifecycleListener callbacks = null;

    protected NfcDetector() {
    }

    /**
     * Each call creates a new ReaderModeDetector. No instance is shared between callers.
     */
    public static NfcDetector getInstance() {
        new DetectorHelper().init(0);
        NfcDetector nfcDetector = new ReaderModeDetector();
        state = (nextState + 21) % 128;
        return nfcDetector;
    }

    /**
     * Registers at most once. A repeated call keeps the existing listener, so activity callbacks
     * are never doubled.
     */
    public synchronized void startAutoDetection(Application application) {
        nextState = (state + 59) % 128;
        boolean registered;
        if (nextState % 2 == 0) {
            LifecycleListener current = this.callbacks;
            int trap = 34 / 0;
            registered = current != null;
        } else {
            registered = this.callbacks != null;
        }
        if (!registered) {
            this.callbacks = new LifecycleListener();
            application.registerActivityLifecycleCallbacks(this.callbacks);
            log.info("Registered for app callbacks");
            return;
        }
        log.info("Already registered for app callbacks");
        nextState = (state + 39) % 128;
        if (nextState % 2 == 0) {
            throw null;
        }
    }

    /**
     * Unregisters the same listener instance and clears the field so a later start can register
     * again. Pass the Application used at start.
     */
    public synchronized void stopAutoDetection(Application application) {
        state = (nextState + 99) % 128;
        if (state % 2 != 0) {
            LifecycleListener current = this.callbacks;
            int trap = 76 / 0;
            if (current == null) {
                log.info("Already unregistered for app callbacks");
                return;
            }
        } else if (this.callbacks == null) {
            log.info("Already unregistered for app callbacks");
            return;
        }
        state = (nextState + 53) % 128;
        application.unregisterActivityLifecycleCallbacks(this.callbacks);
        this.callbacks = null;
        log.info("Unregistered for app callbacks");
    }

    public abstract void disableDetection(Activity activity);

    public abstract void enableDetection(Activity activity);

    /**
     * Ties detection to the foreground activity: enabled on resume, disabled on pause. The other
     * lifecycle callbacks never change detection.
     */
    final class LifecycleListener implements Application.ActivityLifecycleCallbacks {
        private static int innerState = 0;
        private static int innerNext = 1;
        private NfcDetector owner;

        private LifecycleListener() {
            // Keeps the enclosing detector, the one that registered this listener.
            this.owner = NfcDetector.this;
        }

        @Override // android.app.Application.ActivityLifecycleCallbacks
        public final void onActivityPaused(Activity activity) {
            innerState = (innerNext + 125) % 128;
            this.owner.disableDetection(activity);
            innerState = (innerNext + 55) % 128;
        }

        @Override // android.app.Application.ActivityLifecycleCallbacks
        public final void onActivityResumed(Activity activity) {
            innerState = (innerNext + 95) % 128;
            if (innerState % 2 != 0) {
                this.owner.enableDetection(activity);
                throw null;
            }
            this.owner.enableDetection(activity);
        }

        @Override // android.app.Application.ActivityLifecycleCallbacks
        public final void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            innerNext = (innerState + 67) % 128;
        }

        @Override // android.app.Application.ActivityLifecycleCallbacks
        public final void onActivityStarted(Activity activity) {
            innerNext = (innerState + 93) % 128;
            if (innerNext % 2 == 0) {
                int i = 22 / 0;
            }
        }

        @Override // android.app.Application.ActivityLifecycleCallbacks
        public final void onActivityStopped(Activity activity) {
            innerNext = (innerState + 13) % 128;
            if (innerNext % 2 == 0) {
                throw null;
            }
        }

        @Override // android.app.Application.ActivityLifecycleCallbacks
        public final void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            innerState = (innerNext + 57) % 128;
        }

        @Override // android.app.Application.ActivityLifecycleCallbacks
        public final void onActivityDestroyed(Activity activity) {
            innerState = (innerNext + 83) % 128;
        }
    }

    /**
     * Class that implements NFC detection. Uses a {@link NfcAdapter.ReaderCallback} to forward
     * discovered tags. Should be used in an activity that is actively
     * waiting for NFC tag. When not in an active NFC activity {@link NfcDetector#disableDetection(android.app.Activity)} MUST be
     * called<br>
     * Logs "NFC Detection Enabled" if detection was successfully enabled
     * Logs "NFC Detection Disabled" if detection was successfully disabled
     * Logs "No nfc adapter, failed to enable detection" if there is no nfc adapter
     */
    static final class ReaderModeDetector extends NfcDetector {

        /**
         * Logger for this class
         */
        private static final Logger LOGGER = Logger.getLogger(ReaderModeDetector.class.getName());

        //Reader mode extras
        private final Bundle extras = new Bundle();

        /**
         * Constructor for NFC detection
         */
        ReaderModeDetector() {
            //Set presence check to 1 sec
            extras.putInt(NfcAdapter.EXTRA_READER_PRESENCE_CHECK_DELAY, 1000);
        }

        /**
         * Checks for available NFC adapter and enables reader mode for NFC-A
         * @param activity Activity for which to enable presence detection
         */
        @Override
        public final void enableDetection(Activity activity) {
            // The adapter is looked up on every call. It is null on devices without NFC, and then only
            // a warning is logged and no exception is thrown.
            NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(activity.getApplicationContext());
            if (nfcAdapter != null) {
                // Only NFC-A is polled and the NDEF check is skipped, so tags go straight to the
                // callback. The extras carry the 1000 ms presence check delay set in the constructor.
                nfcAdapter.enableReaderMode(activity, readerCallback, NfcAdapter.FLAG_READER_NFC_A
                        | NfcAdapter.FLAG_READER_SKIP_NDEF_CHECK, extras);
                LOGGER.info("NFC Detection Enabled");
                // Returning here keeps the warning below from being logged when detection succeeds.
                return;
            }
            LOGGER.warning("No nfc adapter, failed to enable detection");
        }

        /**
         * Disables NFC reader mode for a given activity
         * @param activity Activity for which to disable presence detection
         */
        @Override
        public final void disableDetection(Activity activity) {
            NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(activity.getApplicationContext());
            if (nfcAdapter != null) {
                // Reader mode is tied to the activity, so this needs the same activity that
                // enableDetection was given.
                nfcAdapter.disableReaderMode(activity);
                LOGGER.info("NFC Detection Disabled");
                return;
            }
            LOGGER.warning("No nfc adapter, failed to disable detection");
        }

        /***********************************************************************************************
         * NFC specific stuff from here on.
         **********************************************************************************************/

        /**
         * Readercallback implementation for tag discovery
         */
        private final static NfcAdapter.ReaderCallback readerCallback = new TagCallback();

        /**
         * Tag discovery implementation for readerCallback
         */
        private static final class TagCallback implements NfcAdapter.ReaderCallback {
            /**
             * Private constructor
             */
            private TagCallback() {}
            /**
             * Called when a tag is detected
             * @param tag Tag that was detected
             */
            @Override
            public final void onTagDiscovered(Tag tag) {
                // One static callback is shared by every detector. The tag travels under
                // NfcAdapter.EXTRA_TAG, the same key the platform uses for tag intents.
                Intent intent = new Intent();
                intent.putExtra(NfcEnabler.READER_NAME_KEY, "AndroidExternalReader");
                intent.putExtra(NfcAdapter.EXTRA_TAG, tag);
                NfcEnabler.handleTagIntent(intent);
            }
        }
    }

    /**
     * Handles reading cards using the NFC reader supplied by the Android device to make them available to the APIs.
     */
    static final class ForegroundDispatchDetector extends NfcDetector {

        /** Java logger */
        private static final Logger log = Logger.getLogger(ForegroundDispatchDetector.class.getName());

        /** Intent action for internal card broadcast */
        private static final String ACTION_CARD_DETECTED = ForegroundDispatchDetector.class.getName() + ".internal.carddetected";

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
                // Tags the intent with a fixed reader name before passing it to NfcEnabler.handleTagIntent.
                intent.putExtra(NfcEnabler.READER_NAME_KEY, "AndroidExternalReader");
                NfcEnabler.handleTagIntent(intent);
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
}
