/*
 * Checks that a java.util.logging record handed to LogcatHandler reaches Android logging under the
 * logger name as its tag, at the matching priority, with the thrown exception written after the
 * message.
 */
package com.ixmeto.rtd.enabler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LogcatHandlerTest {

    @Test
    public void publishesRecordToLogcat() {
        LogRecord record = new LogRecord(Level.WARNING, "card removed");
        record.setLoggerName("enabler");
        record.setThrown(new IllegalStateException("boom"));

        new LogcatHandler().publish(record);

        // ShadowLog captures android.util.Log calls, so the tag lookup reads what the handler
        // wrote; the prefix check lets any stack frames follow the exception's first line.
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("enabler");
        assertEquals(1, logs.size());
        assertEquals(Log.WARN, logs.get(0).type);
        assertTrue(logs.get(0).msg.startsWith("card removed\njava.lang.IllegalStateException: boom"));
    }
}
