package com.ixmeto.rtd.enabler.common;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Miscellaneous helpers.
 */
public final class OtherUtils {

    private OtherUtils() {
    }

    /**
     * @return the stack trace of the throwable as printed by printStackTrace
     */
    public static String getStackTrace(Throwable t) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        t.printStackTrace(pw);
        pw.flush();
        return sw.toString();
    }
}
