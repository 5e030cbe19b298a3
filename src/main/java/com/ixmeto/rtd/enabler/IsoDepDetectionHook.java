package com.ixmeto.rtd.enabler;

import android.nfc.tech.IsoDep;

/**
 * Runs on every connected IsoDep tag before its card type is determined.
 */
public interface IsoDepDetectionHook {

    /**
     * @param isoDep the connected tag
     */
    void performPreDetection(IsoDep isoDep);
}
