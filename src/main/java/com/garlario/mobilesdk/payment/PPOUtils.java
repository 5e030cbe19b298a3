/*
 * Removes every space character from a string, returning null for null input; tabs and newlines
 * are kept.
 */
package com.garlario.mobilesdk.payment;

class PPOUtils {
    public static String deleteWhitespace(String str) {
        return str == null? null : str.replace(" ", "");
    }
}
