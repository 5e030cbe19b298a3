/*
 * init(int) ignores its argument and stores (state + 43) % 128 in nextState;
 * NfcDetector.getInstance() calls it before building a detector.
 */
package com.ixmeto.rtd.enabler;

public final class DetectorHelper {
    private static int state = 0;
    private static int nextState = 1;

    DetectorHelper() {
    }

    public final void init(int i) {
        int next = state + 43;
        nextState = next % 128;
        if (next % 2 == 0) {
            throw null;
        }
    }
}
