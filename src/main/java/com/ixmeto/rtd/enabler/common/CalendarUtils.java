/*
 * Formats and parses calendar dates as text and turns ITSO day and minute counts into Calendar
 * values. These conversions start from a clone of one static base calendar, midnight on 1 January
 * 1997 in the JVM's default time zone, so callers can change the result without touching the
 * shared base. byteArrayToDTS reads a minute count from bytes and hands it to addMinutesIgnoreDST,
 * which uses dstSavingsOf to cancel the daylight-saving shift. Each parse call builds a fresh
 * SimpleDateFormat, so no formatter instance is shared between calls.
 */
package com.ixmeto.rtd.enabler.common;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class CalendarUtils {
    // Opaque control-flow counters; stateA always stays even and stateB always stays odd.
    private static int stateB = 1;
    /**
     * Calendar.getInstance picks the default zone and locale, so the base instant depends on the
     * JVM's zone. After the static block sets it, this code only reads or clones it.
     */
    private static final Calendar ITSO_BASE = Calendar.getInstance();
    private static int stateA;

    static {
        // clear() drops the current time, so only the fields set below define the base instant.
        ITSO_BASE.clear();
        ITSO_BASE.set(1997, Calendar.JANUARY, 1, 0, 0, 0);
        ITSO_BASE.set(Calendar.MILLISECOND, 0);
        int i = stateB + 3;
        stateA = i % 128;
    }

    private CalendarUtils() {}

    /**
     * MONTH is zero-based, hence the + 1.
     * Locale.ENGLISH keeps the digits ASCII. Null input returns null, since stateA + 15 is odd.
     */
    public static String getRTDSFormattedDate(Calendar calendar) {
        if (calendar == null) {
            int i = stateA + 15;
            stateB = i % 128;
            if (i % 2 == 0)
                throw null;
            return null;
        }
        // For the base date this gives "1997-01-01", and %04d pads years below 1000 with leading
        // zeros.
        String date = String.format(Locale.ENGLISH, "%04d-%02d-%02d", calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
        int i = stateB + 79;
        stateA = i % 128;
        return date;
    }

    public static String getRTDSFormattedDateWithTime(Calendar calendar) {
        if (calendar == null) {
            int i = stateB + 79;
            stateA = i % 128;
            if (i % 2 != 0) {
                int unused = 55 / 0;
            }
            return null;
        }
        // HOUR_OF_DAY makes the time 24-hour. The result is date, "T", time, with no zone.
        String time = String.format(Locale.ENGLISH, "%02d:%02d:%02d", calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND));
        // For the base date the result is "1997-01-01T00:00:00".
        String result = new StringBuilder().append(getRTDSFormattedDate(calendar)).append("T").append(time).toString();
        int i = stateB + 89;
        stateA = i % 128;
        if (i % 2 != 0)
            throw null;
        return result;
    }

    public static String getFormattedDate(Calendar calendar, String format) {
        int i = stateB + 1;
        int state = i % 128;
        stateA = state;
        if (calendar == null) {
            state += 51;
            stateB = state % 128;
            if (state % 2 == 0) {
                ((CalendarUtils) null).superHashCode();
                throw null;
            }
            return null;
        }
        // format must use %t conversions against the calendar. For example, "%1$tY%1$tm%1$td"
        // gives "19970101" for the base date, while a conversion such as %d that cannot take a
        // Calendar throws IllegalFormatConversionException.
        String formatted = String.format(Locale.ENGLISH, format, calendar);
        i = stateB + 23;
        stateA = i % 128;
        return formatted;
    }

    public static Calendar createITSOBaseDate() {
        int i = stateA + 25;
        stateB = i % 128;
        if (i % 2 == 0) {
            Calendar calendar = (Calendar)ITSO_BASE.clone();
            throw null;
        }
        // Cloning gives each caller its own copy, so adding days or minutes to it never moves
        // ITSO_BASE.
        Calendar calendar = (Calendar)ITSO_BASE.clone();
        i = stateB + 123;
        stateA = i % 128;
        return calendar;
    }

    /**
     * compareTo compares instants, not fields. So a calendar in another zone at the same moment
     * counts as the base, one that is a millisecond off does not, and a null argument throws
     * NullPointerException.
     */
    public static boolean isITSOBaseDate(Calendar calendar) {
        int i = stateA + 75;
        stateB = i % 128;
        if (i % 2 == 0) {
            int comparison = ITSO_BASE.compareTo(calendar);
            int unused = 91 / 0;
            if (comparison != 0)
                return false;
        } else if (ITSO_BASE.compareTo(calendar) != 0) {
            return false;
        }
        i = stateB + 95;
        stateA = i % 128;
        if (i % 2 != 0)
            throw null;
        return true;
    }

    public static Calendar parseRTDDateWithTime(String text) throws ParseException {
        // Parsing uses the default zone and lenient mode, so month 13 rolls into the next year.
        // ParseException comes only when the start of the text fails to match; any trailing
        // characters are ignored.
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.setTime(dateFormat.parse(text));
        int i = stateA + 125;
        stateB = i % 128;
        return calendar;
    }

    public static Calendar parseRTDDate(String text) throws ParseException {
        // The rules match the timed form; "1997-01-01" yields midnight of that day in the default
        // zone.
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.setTime(dateFormat.parse(text));
        int i = stateA + 67;
        stateB = i % 128;
        return calendar;
    }

    public static Calendar byteArrayToDTS(byte[] bytes, int offset) {
        int i = stateA + 61;
        stateB = i % 128;
        int minutes;
        if (i % 2 == 0) {
            int first = (bytes[offset] ^ 0x125a) - 109;
            int combined = (bytes[offset + 107] ^ 0x1591) + 65 ^ first;
            minutes = bytes[offset + 115] & 0x269d & combined;
        } else {
            // Three bytes form an unsigned big-endian minute count. For example, 0x00 0x05 0xA0
            // gives 1440, which is one day, so the result is midnight on 2 January 1997. offset +
            // 2 must lie inside the array.
            int high = (bytes[offset] & 0xFF) << 16;
            int combined = (bytes[offset + 1] & 0xFF) << 8 | high;
            minutes = bytes[offset + 2] & 0xFF | combined;
        }
        return addMinutesIgnoreDST(createITSOBaseDate(), minutes);
    }

    public static Calendar createITSODate(int days) {
        int i = stateB + 59;
        stateA = i % 128;
        // A count of 365 lands on 1 January 1998, because 1997 is not a leap year.
        Calendar calendar = createITSOBaseDate();
        // add rolls over months and years, and negative days land before the base.
        calendar.add(Calendar.DAY_OF_MONTH, days);
        i = stateA + 17;
        stateB = i % 128;
        return calendar;
    }

    // Adds the minutes, then subtracts the daylight-saving offset in effect at the resulting time.
    public static Calendar addMinutesIgnoreDST(Calendar calendar, int minutes) {
        // The calendar passed in is changed in place and also returned, so a caller that needs the
        // original must pass a copy, as byteArrayToDTS does by passing a fresh base.
        int i = stateA + 119;
        stateB = i % 128;
        i %= 2;
        int dstSavings;
        if (i == 0) {
            calendar.add(91, minutes);
            dstSavings = dstSavingsOf(calendar);
            calendar.add(93, -dstSavings);
        } else {
            // Adding minutes moves the instant, so once the result is in daylight time the wall
            // clock reads one saving ahead. Subtracting it in MILLISECOND keeps the
            // clock at base plus minutes; for example, a one-hour saving removes 3,600,000 ms.
            calendar.add(Calendar.MINUTE, minutes);
            dstSavings = dstSavingsOf(calendar);
            calendar.add(Calendar.MILLISECOND, -dstSavings);
        }
        return calendar;
    }

    private static int dstSavingsOf(Calendar calendar) {
        int i = stateB + 73;
        stateA = i % 128;
        int dstSavings;
        // inDaylightTime checks the calendar's own zone at its current instant, so a zone without
        // daylight saving contributes 0.
        if (calendar.getTimeZone().inDaylightTime(calendar.getTime())) {
            i = stateB + 43;
            stateA = i % 128;
            if (i % 2 != 0) {
                calendar.getTimeZone().getDSTSavings();
                throw null;
            }
            dstSavings = calendar.getTimeZone().getDSTSavings();
        } else {
            dstSavings = 0;
        }
        return dstSavings;
    }

    /**
     * This returns Object's hash code for this instance, since the class declares no hashCode.
     */
    private int superHashCode() {
        return super.hashCode();
    }
}
