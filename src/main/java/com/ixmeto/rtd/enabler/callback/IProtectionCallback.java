package com.ixmeto.rtd.enabler.callback;

/**
 * Receives the outcome of a runtime protection detection.
 */
public interface IProtectionCallback {

    enum DetectionOutcome {
        ENVIRONMENT,
        TAMPER,
        ROOTED
    }

    void onTerminalDetection(DetectionOutcome outcome);
}
