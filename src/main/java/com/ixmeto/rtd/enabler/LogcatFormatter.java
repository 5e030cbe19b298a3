package com.ixmeto.rtd.enabler;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

/**
 * A simple {@link java.util.logging.Formatter} for use with
 * {@link com.ixmeto.rtd.enabler.LogcatHandler} and used to pass
 * exceptions onto Android's logging system through the message.
 */
final class LogcatFormatter extends Formatter {

    /**
     * Uses getMessage rather than formatMessage, so parameters are not substituted. A thrown
     * exception's stack trace follows the message on a new line. pw is flushed before sw is read
     * so the full trace is included.
     */
    @Override
    public final String format(LogRecord record) {
        final Throwable throwable = record.getThrown();
        if (throwable != null) {
            final StringWriter sw = new StringWriter();
            final PrintWriter pw = new PrintWriter(sw);
            sw.write(record.getMessage());
            sw.write("\n");
            throwable.printStackTrace(pw);
            pw.flush();
            return sw.toString();
        }
        return record.getMessage();
    }

}
