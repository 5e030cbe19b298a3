package com.ixmeto.rtd.enabler;

import android.app.Activity;
import android.app.Application;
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
     * Each call creates a new getDeviceId. No instance is shared between callers.
     */
    public static NfcDetector getInstance() {
        new DetectorHelper().init(0);
        NfcDetector nfcDetector = new getDeviceId();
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
}
