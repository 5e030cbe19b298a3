/*
 * Parses a value record data group from an IPE byte buffer. A two-byte header packs a 6-bit
 * length, a 6-bit bitmap and a 4-bit format revision. It is followed by one 15-byte value record
 * per set bitmap bit among bits 1 to 5, an optional VGX extension flagged by bitmap bit 0, an
 * 8-byte instance ID on a four-byte boundary and an 8-byte seal. ipeType chooses the ValueRecord
 * subclass that decodes each record. The record with the newest transaction sequence number is
 * then located, and its reservation count drives VGX3 parsing.
 */
package com.ixmeto.rtd.enabler.types.itso.vrdg;

import com.ixmeto.rtd.enabler.common.ByteUtils;
import com.ixmeto.rtd.enabler.types.itso.IPEInstanceID;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class VRDG implements Serializable {

    private byte length = 0;
    private byte bitMap = 0;
    private byte formatRev = 0;
    private List<ValueRecord> valueRecords = new ArrayList<ValueRecord>();
    private int newestIndex = 0;
    private VGX vgExtension = null;
    private IPEInstanceID instanceID = null;
    private byte[] seal = null;
    private int ipeType;

    // ipeType selects the value record type: 2, 22, 23 or 24

    public VRDG(int ipeType, int offset, byte[] buffer) throws IndexOutOfBoundsException {

        int position;
        ValueRecord VR = null;

        this.ipeType = ipeType;

        position = offset;

        // For a first byte of 0x4D, the length is (0x4D & 0xfc) >>> 2 = 19.
        this.length = (byte) ((buffer[position] & 0xfc) >>> 2);

        // bitmap is 6 bits, split between last 2 and first 4 of the bytes
        this.bitMap = (byte) (((buffer[position] & 0x03) << 4) | (buffer[position + 1] & 0xf0) >>> 4);
        position++;

        // The second byte is shared: its high nibble went into the bitmap, and its low nibble is
        // the revision. For example, bytes 0x4D 0x72 give bitmap 0x17 and revision 2.
        this.formatRev = (byte) (buffer[position] & 0x0f);
        position++;

        // The loop count comes from bitMap, so the header must be parsed first; a bitmap with none
        // of bits 1 to 5 set reads no records.
        while (valueRecords.size() < getNumSupportedVRs()) {
            switch (this.ipeType) {
                case 2:
                    VR = new VRType2(position, buffer);
                    break;
                case 22:
                    VR = new VRType22(position, buffer);
                    break;
                case 23:
                    VR = new VRType23(position, buffer);
                    break;
                case 24:
                    VR = new VRType24(position, buffer);
                    break;
            }

            // each value record occupies 15 bytes
            position += 15;

            valueRecords.add(VR);
        }

        // Determine which stored VR has the most recent transaction
        for (int i = 0; i < valueRecords.size(); i++) {
            // The scan starts with record 0 as newest and replaces it only when a later record is
            // strictly newer, so on a tie the earlier index is kept.
            if (isNewerTxn(valueRecords.get(newestIndex).getTXNSeqNum(), valueRecords.get(i).getTXNSeqNum())) {
                newestIndex = i;
            }
        }

        if (isVRDGExtensionPresent()) {
            // The generic header is parsed only to read the reference number; the matching
            // subclass then re-parses from the same position.
            VGX genericExtension = new VGX(position, buffer);

            switch (genericExtension.getVGXRefNum()) {
                case 1:
                    this.vgExtension = new VGX1(position, buffer);
                    break;

                case 2:
                    this.vgExtension = new VGX2(position, buffer);
                    break;

                case 3:

                    // Reference 3 requires the newest record to be a VRType24, because its
                    // reservation count tells VGX3 how many blocks follow.
                    byte numReservations = ((VRType24) valueRecords.get(newestIndex)).getNumReservations();
                    this.vgExtension = new VGX3(numReservations, position, buffer);
                    break;

                default:
                    this.vgExtension = genericExtension;
            }

            // VGX extensions can be of variable length but are 4 byte aligned
            int len = vgExtension.getTotalLength();

            // Check for 0 padding at the end
            while ((len % 4) != 0) {
                // Rounds the extension length up to a multiple of four; for example, 13 becomes
                // 16.
                len++;
            }

            position += len;
        }

        // instance ID must start on a 4 byte boundary within the IPE.
        while ((position % 4) != 0) {
            // Advances the absolute buffer index to the next multiple of four; for example, 41
            // becomes 44.
            position++;
        }

        instanceID = new IPEInstanceID(position, buffer);
        position += 8;

        // The eight bytes after the instance ID are copied, so later changes to the buffer do not
        // affect the seal.
        this.seal = Arrays.copyOfRange(buffer, position, (position + 8));
    }

    public List<ValueRecord> getValueRecords() {
        // Read-only view over the live list, in buffer order.
        return Collections.unmodifiableList(valueRecords);
    }

    public int getNumSupportedVRs() {
        // Bit 0 is the extension flag and is excluded; for bitmap 0x17, 0x17 & 0x3e = 0x16 has
        // three bits set, so there are three records.
        return Integer.bitCount(this.bitMap & 0x3e);
    }

    public boolean isVRDGExtensionPresent() {
        return ByteUtils.isBitSet(this.bitMap, 0);
    }

    public IPEInstanceID getInstanceID() {
        return instanceID;
    }

    public byte[] getSeal() {
        // Returns a copy so callers cannot alter the stored seal.
        return this.seal.clone();
    }


    /**
     * Treats sequence numbers as wrapping: b is newer if it is ahead of a by less than 10, or
     * behind it by more than 10. For example, a=5 and b=8 gives true, and a=250 and b=3 gives
     * true. A gap of exactly 10 in either direction, or equal values, gives false.
     */
    private static boolean isNewerTxn(int a, int b) {
        if (b > a && (b - a) < 10) {
            return true;
        }

        if (b < a  && (a - b) > 10) {
            return true;
        }

        return false;
    }

    public ValueRecord getNewestVR() {
        if (valueRecords.size() == 0) {
            return null;
        } else {
            return valueRecords.get(newestIndex);
        }
    }

    public int getIPEType() {
        return ipeType;
    }

    public byte getVRDGLength() {
        return length;
    }

    public byte getVRDGBitMap() {
        return bitMap;
    }

    public VGX getVRDGExtension() {
        return vgExtension;
    }

    public String toString() {
        StringBuilder retVal = new StringBuilder();
        retVal.append("VRDG [length=");
        retVal.append(length);
        retVal.append(", formatRev=");
        retVal.append(formatRev);
        retVal.append(", valueRecords=");
        retVal.append(valueRecords);

        if (isVRDGExtensionPresent()) {
            retVal.append(", vgExtension=");
            retVal.append(vgExtension);
        }

        retVal.append(", instanceID=");
        retVal.append(instanceID);
        retVal.append(", seal=0x");
        retVal.append(ByteUtils.byteArrayToString(seal));
        retVal.append("]");

        return retVal.toString();
    }
}
