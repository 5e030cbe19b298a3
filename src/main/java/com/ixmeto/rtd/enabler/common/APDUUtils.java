/*
 * Builds ISO 7816-style command APDUs as byte arrays. The array starts with a four-byte header of
 * class, instruction and two parameter bytes; when data is given, a length byte and then the data
 * follow. The six-argument form builds through the five-argument one, then copies the result and
 * places le in the copy.
 */
package com.ixmeto.rtd.enabler.common;

import java.util.Arrays;

public class APDUUtils {
    // Opaque control-flow counters; stateA always stays even and stateB always stays odd.
    private static int stateA;
    private static int stateB = 1;

    private APDUUtils() {}

    public static byte[] constructAPDU(byte cla, byte ins, byte p1, byte p2, byte[] data) {
        int state = stateB;
        int n = state + 51;
        stateA = n % 128;
        byte[] apdu;
        if (data == null) {
            // With stateB at its initial 1, this sum is 118, so on a first call a null body gives
            // five bytes, the last of which stays zero.
            state += 117;
            stateA = state % 128;
            if (state % 2 != 0) {
                apdu = new byte[4];
            } else {
                apdu = new byte[5];
            }
        } else {
            apdu = new byte[data.length + 5];
        }
        apdu[0] = cla;
        apdu[1] = ins;
        apdu[2] = p1;
        apdu[3] = p2;
        if (data != null) {
            // The cast keeps only the low eight bits, so 200 data bytes give an Lc of 0xC8, which
            // Java holds as -56.
            apdu[4] = (byte) data.length;
            System.arraycopy(data, 0, apdu, 5, data.length);
        }
        return apdu;
    }

    public static byte[] constructAPDU(byte cla, byte ins, byte p1, byte p2, byte[] data, byte le) {
        int i = stateA + 113;
        stateB = i % 128;
        byte[] apdu;
        if (i % 2 == 0) {
            byte[] base = constructAPDU(cla, ins, p1, p2, data);
            apdu = Arrays.copyOf(base, base.length);
            apdu[apdu.length >> 1] = le;
        } else {
            byte[] base = constructAPDU(cla, ins, p1, p2, data);
            // On this path, two data bytes make a 4 + 1 + 2 = 7 byte command, and the copy grows
            // it to 8 bytes ending in le.
            apdu = Arrays.copyOf(base, base.length + 1);
            apdu[apdu.length - 1] = le;
        }
        i = stateB + 121;
        stateA = i % 128;
        if (i % 2 != 0) {
            ((APDUUtils) null).superHashCode();
            throw null;
        }
        return apdu;
    }

    private int superHashCode() {
        return super.hashCode();
    }
}
