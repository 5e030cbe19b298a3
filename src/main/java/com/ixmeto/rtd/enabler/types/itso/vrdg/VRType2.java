/*
 * Decodes the type-2 value record. It reads a signed 16-bit value, a currency code nibble, a
 * journey-leg-count nibble, a 13-bit cumulative fare and three flag bits from bytes 10 to 14 of
 * the 15-byte record; the earlier bytes go to ValueRecord.
 */
package com.ixmeto.rtd.enabler.types.itso.vrdg;

import com.ixmeto.rtd.enabler.common.ByteUtils;

import java.io.Serializable;
import java.text.NumberFormat;

public class VRType2 extends ValueRecord implements Serializable {

    private int value;
    private byte currencyCode;
    private byte journeyLegCount;
    private short cumulativeFare;
    private byte flags;

    protected VRType2(int offset, byte[] buffer) throws IndexOutOfBoundsException {

        super(offset, buffer);

        // The high byte is not masked, so the result keeps its sign; for example, bytes 0xFF 0x38
        // give -200.
        value = (buffer[(offset + 10)] << 8) | (buffer[(offset + 11)] & 0xff);
        currencyCode = (byte) ((buffer[(offset + 12)] & 0xf0) >>> 4);
        journeyLegCount = (byte) (buffer[(offset + 12)] & 0x0f);
        // All eight bits of byte 13 are followed by the top five bits of byte 14, giving 13 bits;
        // for example, 0x12 0x38 gives 0x240 | 0x07 = 583.
        cumulativeFare = (short) (((buffer[(offset + 13)] & 0xff) << 5) | ((buffer[(offset + 14)] & 0xff) >>> 3));
        // The low three bits of byte 14 hold the flags that the is-methods below test.
        flags = (byte) (buffer[(offset + 14)] & 0x07);
    }

    public int getValue() {
        return value;
    }

    public byte getValueCurrencyCode() {
        return currencyCode;
    }

    public byte getJourneyLegCount() {
        return journeyLegCount;
    }

    public short getCumulativeFare() {
        return cumulativeFare;
    }

    public byte getValueFlags() {
        return flags;
    }

    public boolean isAutoTopUpEnabled() {
        return ByteUtils.isBitSet(flags, 0);
    }

    public boolean isPriorityIPE() {
        return ByteUtils.isBitSet(flags, 1);
    }

    public boolean isInternalAutoTopUpEnabled() {
        return ByteUtils.isBitSet(flags, 2);
    }

    public String toString() {

        StringBuilder sb = new StringBuilder();

        // Treats value as hundredths and formats it in the default locale's currency, so -200
        // prints as a negative 2.00 amount.
        sb.append("VRType2 [value=" + NumberFormat.getCurrencyInstance().format((double) value / 100));

        sb.append(", valCurrencyCode=" + currencyCode);
        sb.append(", journeyLegCount=" + journeyLegCount);
        sb.append(", cumulativeFare=" + cumulativeFare);
        sb.append(", isAutoTopUpEnabled=" + isAutoTopUpEnabled());
        sb.append(", isPriorityIPE=" + isPriorityIPE());
        sb.append(", isInternalTopUpEnabled=" + isInternalAutoTopUpEnabled());

        sb.append(super.toString());
        sb.append("]");

        return sb.toString();
    }
}
