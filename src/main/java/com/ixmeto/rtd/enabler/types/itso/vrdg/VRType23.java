/*
 * Reads three whole bytes after the ValueRecord header, at offsets 10 to 12, as ride count,
 * transfer count and flags, each converted with ByteUtils.b2s; the fields are final and are set
 * only here.
 */
package com.ixmeto.rtd.enabler.types.itso.vrdg;

import com.ixmeto.rtd.enabler.common.ByteUtils;

import java.io.Serializable;

public class VRType23  extends ValueRecord implements Serializable
{
    private final short remainingRides;
    private final short transfers;
    private final short flags;

    protected VRType23(int offset, byte[] bytes) throws IndexOutOfBoundsException
    {
        super(offset, bytes);
        remainingRides = ByteUtils.b2s(bytes[offset + 10]);
        transfers = ByteUtils.b2s(bytes[offset + 11]);
        flags = ByteUtils.b2s(bytes[offset + 12]);
    }

    public short getCountRemainingRides()
    {
        return remainingRides;
    }

    public short getCountTransfers()
    {
        return transfers;
    }

    public short getValueFlags()
    {
        return flags;
    }

    public boolean isAutoRenewEnabled()
    {
        // Tests bit 0 of the flags byte read at offset 12; isUsed tests bit 1 of the same byte.
        return ByteUtils.isBitSet(flags, 0);
    }

    public boolean isUsed()
    {
        return ByteUtils.isBitSet(flags, 1);
    }

    public String toString()
    {
        StringBuilder returnString = new StringBuilder("VRType23 [");
        returnString.append("RemainingRides=").append(remainingRides);
        returnString.append(", Transfers=").append(transfers);
        returnString.append(", isAutoRenewEnabled=").append(isAutoRenewEnabled());
        returnString.append(", isUsed=").append(isUsed());
        // The parent string starts with ", ", so the header fields follow this subtype's fields
        // inside the brackets.
        returnString.append(super.toString());
        returnString.append("]");
        return returnString.toString();
    }
}
