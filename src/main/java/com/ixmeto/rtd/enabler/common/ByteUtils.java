/*
 * Converts between bytes and hex text, joins byte arrays, and offers two small bit helpers, b2s
 * and isBitSet. Hex output is uppercase, with two characters per byte and the high nibble first;
 * parsing hex goes through okio's ByteString.decodeHex. All four concat overloads funnel into the
 * form taking an Integer length and a List, which does the slicing; the two overloads without a
 * length pass null.
 */
package com.ixmeto.rtd.enabler.common;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.List;

import okio.ByteString;

public class ByteUtils {
    // Opaque control-flow counters; stateA always stays even and stateB always stays odd.
    private static int stateB = 1;
    /**
     * This table is indexed by a nibble from 0 to 15, and its uppercase letters make every hex
     * string built here uppercase.
     */
    private static final char[] HEX_DIGITS = { 
            '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 
            'A', 'B', 'C', 'D', 'E', 'F' };
    private static int stateA;

    static {
        int i = stateB + 75;
        stateA = i % 128;
        if (i % 2 != 0)
            throw null;
    }

    private ByteUtils() {}

    public static short b2s(byte value) {
        int i = stateA + 35;
        stateB = i % 128;
        // The 0xFF mask yields the unsigned value, so byte 0xF0 becomes 240 instead of -16.
        return (short)(((i % 2 == 0) ? (value & 0x52cb) : (value & 0xFF)));
    }

    public static String byteArrayToString(byte[] bytes) {
        int i = stateB + 33;
        int state = i % 128;
        stateA = state;
        if (i % 2 != 0) {
            ((ByteUtils) null).superHashCode();
            throw null;
        }
        if (bytes == null)
            return null;
        // Each byte takes two characters, so an empty array gives an empty string.
        char[] chars = new char[bytes.length << 1];
        int length = bytes.length;
        state += 53;
        stateB = state % 128;
        int pos = 0;
        for (int index = 0; index < length; index++) {
            byte b = bytes[index];
            int next = pos + 1;
            char[] digits = HEX_DIGITS;
            // Shifting a negative byte brings in sign bits, so only the 0xF mask isolates the high
            // nibble. For example, -1 >> 4 is still -1, and masking it gives 15, which is 'F'.
            chars[pos] = digits[b >> 4 & 0xF];
            pos += 2;
            chars[next] = digits[b & 0xF];
        }
        return new String(chars);
    }

    public static String byteToString(byte value) {
        char[] chars = new char[2];
        char[] digits = HEX_DIGITS;
        // Masking before the unsigned shift removes sign extension, so 0xAB gives 0x0A for the
        // first digit and the string "AB".
        chars[0] = digits[(value & 0xFF) >>> 4];
        chars[1] = digits[value & 0xF];
        String hex = new String(chars);
        int i = stateB + 25;
        stateA = i % 128;
        if (i % 2 != 0) {
            ((ByteUtils) null).superHashCode();
            throw null;
        }
        return hex;
    }

    public static String byteArrayToString(byte[] bytes, int offset, int length) {
        int i = stateB + 85;
        stateA = i % 128;
        byte[] range;
        if (i % 2 != 0) {
            range = Arrays.copyOfRange(bytes, offset, offset - length);
        } else {
            // The end index of copyOfRange is exclusive, so offset 2 with length 3 takes bytes 2,
            // 3 and 4. An end beyond the array pads with zero bytes, while an offset past the end
            // throws.
            range = Arrays.copyOfRange(bytes, offset, length + offset);
        }
        return byteArrayToString(range);
    }

    public static byte[] stringToByteArray(String hex) {
        int i = stateA + 15;
        stateB = i % 128;
        // decodeHex accepts either letter case and throws IllegalArgumentException for odd-length
        // input or non-hex characters.
        byte[] bytes = ByteString.decodeHex(hex).toByteArray();
        i = stateB + 67;
        stateA = i % 128;
        if (i % 2 != 0) {
            int unused = 58 / 0;
        }
        return bytes;
    }

    public static boolean isBitSet(int value, int bit) {
        int i = stateB + 43;
        int state = i % 128;
        stateA = state;
        // Java masks shift distances to their low five bits, so bit 32 tests bit 0. For value 5
        // and bit 2, the mask is 4 and 5 & 4 is 4, so the result is true.
        int mask = 1 << bit;
        if ((value & mask) == mask) {
            int next = state + 99;
            stateB = next % 128;
            state += 35;
            stateB = state % 128;
            return true;
        }
        state += 61;
        stateB = state % 128;
        return false;
    }

    public static byte[] concat(int offset, byte[]... arrays) {
        int i = stateA + 53;
        stateB = i % 128;
        i %= 2;
        List<byte[]> list = Arrays.asList(arrays);
        if (i == 0) {
            concat(offset, list);
            throw null;
        }
        byte[] result = concat(offset, list);
        i = stateA + 35;
        stateB = i % 128;
        if (i % 2 == 0) {
            int unused = 98 / 0;
        }
        return result;
    }

    public static byte[] concat(int offset, List<byte[]> arrays) {
        int i = stateB + 39;
        stateA = i % 128;
        if (i % 2 != 0) {
            concat(offset, (Integer)null, arrays);
            ((ByteUtils) null).superHashCode();
            throw null;
        }
        // A null length means no cap, so everything after offset is copied.
        return concat(offset, (Integer)null, arrays);
    }

    public static byte[] concat(int offset, Integer length, byte[]... arrays) {
        int i = stateB + 7;
        stateA = i % 128;
        i %= 2;
        byte[] result = concat(offset, length, Arrays.asList(arrays));
        if (i != 0) {
            int unused = 93 / 0;
        }
        i = stateA + 97;
        stateB = i % 128;
        return result;
    }

    // Skips the first offset bytes of the joined arrays and copies at most length bytes (everything when null).
    public static byte[] concat(int offset, Integer length, List<byte[]> arrays) {
        // A negative length is rejected and a zero length returns an empty array at once, so the
        // loop below only ever sees a positive length or null.
        if (length != null && length.intValue() < 0)
            throw new IllegalArgumentException("length cannot be less than 0, length was " + length);
        if (length != null && length.intValue() == 0)
            return new byte[0];
        // When a length is known, the buffer is sized to it exactly; without one, it starts at 100
        // bytes and grows as needed.
        ByteArrayOutputStream stream = new ByteArrayOutputStream((length == null) ? 100 : length.intValue());
        int total = 0;
        for (byte[] array : arrays) {
            // total is the running end position of the joined data. Arrays that end at or before
            // offset, including empty ones, are skipped whole.
            total += array.length;
            if (total <= offset)
                continue;
            int start;
            if (stream.size() == 0) {
                // Only the first array that reaches past offset starts partway through. With
                // arrays of 3 and 4 bytes and offset 5, the first is skipped at total 3; total
                // then becomes 7 and start is 4 - (7 - 5) = 2, so bytes 2 and 3 are copied. A
                // negative offset makes start negative, and write rejects that with
                // IndexOutOfBoundsException.
                start = array.length - (total - offset);
            } else {
                start = 0;
            }
            int count = array.length - start;
            if (length != null && count > length.intValue())
                count = length.intValue();
            stream.write(array, start, count);
            if (length != null) {
                // length counts down the bytes still wanted, and the loop stops once it reaches
                // zero, so later arrays are never read.
                length = length.intValue() - count;
                if (length <= 0)
                    break;
            }
        }
        return stream.toByteArray();
    }

    private int superHashCode() {
        return super.hashCode();
    }
}
