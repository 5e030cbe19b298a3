/*
 * Unpacks bytes 10 to 14 of a value record, after the header ValueRecord reads, into a pass count,
 * six flag bits and two expiry dates, each a day count added to the CalendarUtils base date; the
 * getters and toString only return or format these decoded values.
 */
package com.ixmeto.rtd.enabler.types.itso.vrdg;

import com.ixmeto.rtd.enabler.common.ByteUtils;
import com.ixmeto.rtd.enabler.common.CalendarUtils;

import java.io.Serializable;
import java.util.Calendar;

public class VRType22  extends ValueRecord implements Serializable
{
    private byte remainingPasses;
    private byte valueFlags;
    private Calendar storedPassesExpiry;
    private Calendar currentPassExpiry;

    protected VRType22(int offset, byte[] bytes) throws IndexOutOfBoundsException
    {
        super(offset, bytes);
        remainingPasses = 0;
        valueFlags = 0;
        storedPassesExpiry = CalendarUtils.createITSOBaseDate();
        currentPassExpiry = CalendarUtils.createITSOBaseDate();
        byte byte10 = bytes[offset + 10];
        // Top six bits of byte 10, so 0 to 63 passes.
        remainingPasses = (byte)((byte10 & 0xfc) >>> 2);
        byte byte11 = bytes[offset + 11];
        // The low two bits of byte 10 become flag bits 5 and 4, and the high nibble of byte 11
        // becomes bits 3 to 0.
        valueFlags = (byte)((byte10 & 3) << 4 | (byte11 & 0xf0) >>> 4);
        // A fourteen-bit day count spread over three bytes: the low nibble of byte 11, all of byte
        // 12 and the top two bits of byte 13; e.g. byte 11 = 0x01, byte 12 = 0x00 and byte 13 =
        // 0x40 give 1024 + 0 + 1 = 1025 days.
        storedPassesExpiry.add(Calendar.DATE, (bytes[offset + 12] & 0xff) << 2 | (byte11 & 0xf) << 10 | (bytes[offset + 13] & 0xc0) >>> 6);
        // The low six bits of byte 13, then byte 14, give a day count from 0 to 16383.
        currentPassExpiry.add(Calendar.DATE, (bytes[offset + 13] & 0x3f) << 8 | bytes[offset + 14] & 0xff);
    }

    public byte getNumRemainingPasses()
    {
        return remainingPasses;
    }

    public byte getValueFlags()
    {
        return valueFlags;
    }

    public boolean isAutoRenewEnabled()
    {
        return ByteUtils.isBitSet(valueFlags, 0);
    }

    public boolean isStoredPassesEnabled()
    {
        return ByteUtils.isBitSet(valueFlags, 1);
    }

    public Calendar getExpiryDateSP()
    {
        return storedPassesExpiry;
    }

    public Calendar getCurrentPassExpiry()
    {
        return currentPassExpiry;
    }

    public String toString()
    {
        StringBuilder returnString = new StringBuilder("VRType22 [");
        returnString.append("RemainingPasses=").append(remainingPasses);
        returnString.append(", isAutoRenewEnabled=").append(isAutoRenewEnabled());
        returnString.append(", isStoredPassesEnabled=").append(isStoredPassesEnabled());
        returnString.append(", StoredPassesExpiryDate=").append(CalendarUtils.getRTDSFormattedDateWithTime(storedPassesExpiry));
        returnString.append(", CurrentPassExpiryDate=").append(CalendarUtils.getRTDSFormattedDateWithTime(currentPassExpiry));
        returnString.append(super.toString());
        returnString.append("]");
        return returnString.toString();
    }
}
