/*
 * Checks that RuntimeProtection.callback turns each DetectionReport into exactly one
 * DetectionOutcome and passes it, in call order, to the callback registered with
 * setProtectionCallback.
 */
package com.ixmeto.rtd.enabler;

import static org.junit.Assert.assertEquals;

import com.guardsquare.dexguard.rasp.callback.DetectionReport;
import com.ixmeto.rtd.enabler.callback.IProtectionCallback.DetectionOutcome;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class RuntimeProtectionTest {

    @Test
    public void reportOutcomeGoesToRegisteredCallback() {
        final List<DetectionOutcome> outcomes = new ArrayList<>();
        RuntimeProtection.setProtectionCallback(outcomes::add);

        // A report with no flag overridden is expected to give ENVIRONMENT, the same outcome as an
        // attached debugger.
        RuntimeProtection.callback(new DetectionReport());
        RuntimeProtection.callback(new DetectionReport() {
            @Override
            public boolean isDebuggerAttached() {
                return true;
            }
        });
        // With tamper and root both set, only TAMPER is expected, so tampering wins over rooting
        // when several flags are true.
        RuntimeProtection.callback(new DetectionReport() {
            @Override
            public boolean isTampered() {
                return true;
            }

            @Override
            public boolean isDeviceRooted() {
                return true;
            }
        });

        assertEquals(Arrays.asList(DetectionOutcome.ENVIRONMENT, DetectionOutcome.TAMPER, DetectionOutcome.ROOTED), outcomes);
    }
}
