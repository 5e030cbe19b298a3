package com.ixmeto.rtd.enabler;

import android.util.Log;

import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

/**
 * A LogHandler for Android applications that publishes to the standard android
 * logging system, Logcat.
 */
public class LogcatHandler extends Handler {

    /**
     * A Formatter for Enabler records.
     */
    private static final Formatter formatter = new LogcatFormatter();

    /**
     * Construct the handler.
     */
    public LogcatHandler() {
        super();
        setFormatter(formatter);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void publish(final LogRecord record) {
        // Applies the handler's level and filter before any formatting work is done.
        if (!isLoggable(record)) {
            return;
        }
        int priority = toAndroidPriority(record.getLevel());
        String msg;
        try {
            // The formatter can be replaced through setFormatter. With none set, the raw message
            // is logged.
            final Formatter formatter = getFormatter();
            if (formatter != null) {
                msg = formatter.format(record);
            } else {
                msg = record.getMessage();
            }
            Log.println(priority, record.getLoggerName(), msg);
        } catch (final RuntimeException ex) {
            Log.e("AndroidHandler", "Error logging message.", ex);
        }
    }

    /**
     * Converts a {@code Level} into an Android log priority.
     *
     * @param level the {@code Level} value.
     * @return the android log priority.
     */
    private static int toAndroidPriority(final Level level) {
        // Thresholds map downward: SEVERE to ERROR, WARNING to WARN, INFO to INFO, everything
        // lower to DEBUG. For example, CONFIG (700) is below INFO (800), so it becomes DEBUG.
        int value = level.intValue();
        if (value >= Level.SEVERE.intValue()) {
            return Log.ERROR;
        } else if (value >= Level.WARNING.intValue()) {
            return Log.WARN;
        } else if (value >= Level.INFO.intValue()) {
            return Log.INFO;
        } else {
            return Log.DEBUG;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void close() {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void flush() {
    }
}
