package com.ixmeto.rtd.enabler;

import com.ixmeto.rtd.enabler.callback.IProtectionCallback;
import com.guardsquare.dexguard.rasp.callback.DetectionReport;

import java.util.concurrent.CountDownLatch;
import java.util.logging.Logger;

/**
 * Receives DexGuard RASP detection reports and forwards the resulting detection outcome
 * to the registered {@link IProtectionCallback}.
 */
public class RuntimeProtection {
    private static int counterA = 0;
    private static int counterB = 1;
    private static final Logger logger = Logger.getLogger(RuntimeProtection.class.getName());
    static private IProtectionCallback protectionCallback = null;

    /**
     * The count of one means the first setProtectionCallback call releases every waiting report
     * for good. Later calls only replace the callback.
     */
    private static final CountDownLatch callbackLatch = new CountDownLatch(1);

    static {
        int i = counterA + 111;
        counterB = i % 128;
        int i2 = i % 2;
    }

    /**
     * Registers the callback that receives detection outcomes and releases any
     * {@link #callback(DetectionReport)} call that is waiting for it.
     */
    public static void setProtectionCallback(IProtectionCallback callback) {
        int i = counterB + 123;
        counterA = i % 128;
        int i2 = i % 2;
        protectionCallback = callback;
        // The count drops after the assignment, so a thread released from await() sees the new
        // callback. The latch guarantees that what happens before countDown() is visible after
        // await() returns.
        callbackLatch.countDown();
        int i3 = counterB + 1;
        counterA = i3 % 128;
        int i4 = i3 % 2;
    }

    /**
     * This is the DexGuard RASP API call. It logs the report, waits until a protection callback has been
     * registered if there is none yet, and then passes the detected outcome (tamper, rooted or environment)
     * to that callback.
     *
     * @param report the RASP detection report
     */
    public static void callback(DetectionReport report) {
        logger.info("inside callback: " + report.getDebugInfo());
        try {
            // Only the first reports, those arriving before registration, wait here. They block
            // with no timeout until setProtectionCallback runs.
            if (protectionCallback == null) {
                int i = counterA + 11;
                counterB = i % 128;
                if (i % 2 != 0) {
                    logger.warning("setProtectionCallback(..) has not yet been called, blocking until it is");
                    callbackLatch.await();
                } else {
                    logger.warning("setProtectionCallback(..) has not yet been called, blocking until it is");
                    callbackLatch.await();
                    Object[] objArr = null;
                    int length = objArr.length;
                }
            }
        } catch (InterruptedException e) {
            // Waiting was interrupted; carry on with whatever callback is registered
        }
        // An interrupted wait can get here with no callback registered. The report is then only
        // logged and its outcome is dropped.
        if (protectionCallback != null) {
            // Precedence is ENVIRONMENT, then TAMPER, then ROOTED. ROOTED is checked last, so it
            // wins: a report that is both tampered and rooted yields ROOTED.
            IProtectionCallback.DetectionOutcome tamperType = IProtectionCallback.DetectionOutcome.ENVIRONMENT;
            if (!report.isTampered()) {
                int i2 = counterA + 111;
                counterB = i2 % 128;
                if (i2 % 2 == 0) {
                    report.isAppDebuggable();
                    Object obj = null;
                    obj.getClass();
                }
                // Any one debug signal counts as tampering, even when isTampered() is false.
                if (report.isAppDebuggable() || report.isSignedWithDebugKeys() || report.isDebuggerAttached() || report.debugBlockerFailed() || report.debugBlockerAttacked()) {
                    tamperType = IProtectionCallback.DetectionOutcome.TAMPER;
                }
            } else {
                tamperType = IProtectionCallback.DetectionOutcome.TAMPER;
            }
            if (report.isDeviceRooted()) {
                tamperType = IProtectionCallback.DetectionOutcome.ROOTED;
            }
            // This runs once per report, on the thread that delivered the report.
            protectionCallback.onTerminalDetection(tamperType);
        }
        int i3 = counterA + 59;
        counterB = i3 % 128;
        int i4 = i3 % 2;
    }
}
