/*
 * Decodes bytes 10 to 12 after the ValueRecord header into a journey count, an eleven-bit transfer
 * count, a used flag and a reservation count. All decoding happens in the constructor, and the
 * other methods only return the results.
 */
package com.ixmeto.rtd.enabler.types.itso.vrdg;

import com.ixmeto.rtd.enabler.common.ByteUtils;

import java.io.Serializable;

public class VRType24  extends ValueRecord implements Serializable
{
    private short journeysRemaining;
    private short transfersRemaining;
    private boolean journeyPartUsed;
    private byte numReservations;

    protected VRType24(int offset, byte[] bytes) throws IndexOutOfBoundsException
    {
        super(offset, bytes);
        journeysRemaining = 0;
        transfersRemaining = 0;
        journeyPartUsed = false;
        numReservations = 0;
        journeysRemaining = ByteUtils.b2s(bytes[offset + 10]);
        // Eleven bits: all of byte 11 shifted up three, then the top three bits of byte 12; e.g.
        // byte 11 = 0x02 and byte 12 = 0xA0 give 16 | 5 = 21.
        transfersRemaining = (short)((bytes[offset + 11] & 0xff) << 3 | (bytes[offset + 12] & 0xe0) >>> 5);
        journeyPartUsed = ByteUtils.isBitSet(bytes[offset + 12], 4);
        // Low nibble of byte 12, so 0 to 15; bit 4 above it is the used flag, and bits 7 to 5
        // belong to the transfer count.
        numReservations = (byte)(bytes[offset + 12] & 0xf);
    }

    public short getJourneysRemaining()
    {
        return journeysRemaining;
    }

    public int getTransfersRemaining()
    {
        return transfersRemaining;
    }

    public boolean isJourneyPartUsed()
    {
        return journeyPartUsed;
    }

    public byte getNumReservations()
    {
        return numReservations;
    }

    public String toString()
    {
        StringBuilder returnString = new StringBuilder("VRType24 [");
        returnString.append("journeysRemaining=").append(journeysRemaining);
        returnString.append(", transfersRemaining=").append(transfersRemaining);
        returnString.append(", journeyPartUsed=").append(journeyPartUsed);
        returnString.append(", numReservations=").append(numReservations);
        returnString.append(super.toString());
        returnString.append("]");
        return returnString.toString();
    }
}
