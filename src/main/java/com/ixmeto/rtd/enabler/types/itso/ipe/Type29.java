package com.ixmeto.rtd.enabler.types.itso.ipe;

import com.ixmeto.rtd.enabler.common.ByteUtils;
import com.ixmeto.rtd.enabler.common.CalendarUtils;
import com.ixmeto.rtd.enabler.types.itso.Amount;
import com.ixmeto.rtd.enabler.types.itso.IPEDirEntry;
import com.ixmeto.rtd.enabler.types.itso.IPEInstanceID;
import com.ixmeto.rtd.enabler.types.itso.LOCE;

import java.util.Arrays;
import java.util.Calendar;

/**
 * A class representing an ITSO IPE of type 29.
 *
 */
public class Type29 extends IPE {

    private boolean euro = false;
    private byte scalingFactor = 0;
    private boolean offPeakOnly = false;
    private boolean weekdayOnly = false;
    private boolean firstClass = false;
    private boolean ownerExpiry = false;
    private boolean fareValue = false;
    private String fareBytes = null;
    private LOCE areaValidityOrigin = null;
    private LOCE areaValidityDest = null;
    private short qtyRemaining = 0;
    private String scaledQtyBackup = null;
    private boolean coupon = false;
    private Amount amountPaid;
    private boolean recordAlighting = false;
    private LOCE usageRec = null;
    private byte passbackTime = 0;
    private byte maxDailyJourneys = 0;
    private byte maxTransfers = 0;
    private Calendar comDTS = CalendarUtils.createITSOBaseDate();
    private byte transferCounter = 0;
    private byte dailyJnyCounter = 0;
    private Calendar lastUseDTS = CalendarUtils.createITSOBaseDate();
    private Calendar issueDate;
    private short seqNum = 0;

    /**
     * Constructor for making instances.
     * 
     * @param dirEntry
     *            the object's directory entry data.
     * 
     * @param rawData
     *            the raw object data.
     */

    Type29(IPEDirEntry dirEntry, byte[] rawData) {
        // Offset 0 is passed to the superclass. All positions below are absolute byte indexes into
        // rawData.
        super(dirEntry, rawData, 0);

        // 14 bits of days since ITSO base date
        int tmpInt = (((rawData[2] & 0xFF) << 8) | (rawData[3] & 0xFC)) >>> 2;
        // Bytes 2-3 hold 14 bits of day count; the bottom 2 bits of byte 3 are dropped. For
        // example, 0x01,0x04 gives 0x104 >>> 2 = 65 days.
        issueDate = CalendarUtils.createITSODate(tmpInt);
        // 1 bit euro
        euro = ByteUtils.isBitSet(rawData[3], 1);

        int index;
        // Bytes 4-6 are laid out differently for format revision 1. toString branches on the same
        // test, so the two must change together.
        if (super.getHeader().getFormatRevision() != 1) {
            // 4 bits passbackTime
            index = 4;
            tmpInt = rawData[index];
            // The mask and shift leave only the high nibble, so the sign extension of the byte
            // read cannot leak in.
            passbackTime = (byte) ((tmpInt & 0xF0) >>> 4);
            // 4 bits maxDailyJourneys
            maxDailyJourneys = (byte) (tmpInt & 0x0F);
            index = 5;
            tmpInt = rawData[index];
            // 4 bits maxTransfers
            maxTransfers = (byte) ((tmpInt & 0xF0) >>> 4);
            // 4 bits scalingFactor
            scalingFactor = (byte) (tmpInt & 0x0F);
        } else {
            index = 3;
            coupon = ByteUtils.isBitSet(rawData[index], 0);
            index = 4;
            // 4 bits scalingFactor
            tmpInt = rawData[index];
            scalingFactor = (byte) ((tmpInt & 0xF0) >>> 4);
            tmpInt = ((rawData[5] & 0xFF) << 8) | (rawData[6] & 0xFF);
            // The low nibble of byte 4 and the 16-bit value in bytes 5-6 form the amount. Only
            // revision 1 sets it; for other revisions getAmountPaid returns null.
            amountPaid = new Amount((byte) (rawData[index] & 0x0F), tmpInt);
        }
        index = 7;

        // The high nibble of byte 7 holds four flags. The low nibble chooses between the fare
        // layout and the area layout.
        tmpInt = (rawData[index] & 0xF0) >>> 4;

        // 1bit offPeakOnly
        this.offPeakOnly = ByteUtils.isBitSet((byte) tmpInt, 0);
        // 1bit weekdayOnly
        this.weekdayOnly = ByteUtils.isBitSet((byte) tmpInt, 1);
        // 1bit firstClass
        this.firstClass = ByteUtils.isBitSet((byte) tmpInt, 2);
        // 1bit ownerExpiry
        this.ownerExpiry = ByteUtils.isBitSet((byte) tmpInt, 3);
        if ((rawData[index] & 0x0F) == 0) {
            index = 8;
            // top bit is the fare value flag, cleared before reading the fare bytes
            this.fareValue = ByteUtils.isBitSet(rawData[index], 7);
            // This writes into the caller's rawData, so after construction that array no longer
            // holds the original byte 8.
            rawData[index] &= ~0x80;
            // fareBytes is non-null only on this path. toString uses that to tell the two layouts
            // apart.
            fareBytes = ByteUtils.byteArrayToString(rawData, index, 8);
        } else {
            index = 7;
            // 4 bits old zone
            rawData[index] = (byte) (rawData[index] & 0x0F);
            // The nibble is offset by 200. For example, nibble 3 passes 203 to LOCE. Origin and
            // destination take 4 bytes each, at 8 and 12.
            byte numZones = (byte) ((rawData[index] & 0x0F) + 200);
            // BaseLOCE.AreaValidityOrigin
            areaValidityOrigin = new LOCE(8, rawData, numZones, 4);
            // BaseLOCE.AreaValidityDest
            areaValidityDest = new LOCE(12, rawData, numZones, 4);
        }

        if (super.getHeader().getFormatRevision() != 1) {
            // 4 bytes at 16
            comDTS = CalendarUtils.byteArrayToDTS(rawData, 16);
            // 1 byte at 19
            qtyRemaining = (short) (255 - ByteUtils.b2s(rawData[19]));
            index = 20;
            tmpInt = rawData[index];
            // 4 bits transferCounter
            transferCounter = (byte) ((tmpInt & 0xF0) >>> 4);
            // 4 bits dailyJnyCounter
            dailyJnyCounter = (byte) (tmpInt & 0x0F);
            // 4 bytes at 21
            lastUseDTS = CalendarUtils.byteArrayToDTS(rawData, 21);
        } else {
            index = 18;
            // Byte 18 packs a 2-bit zone count (bits 7-6), the alighting flag (bit 5) and the top
            // 5 bits of the quantity.
            recordAlighting = (rawData[index] & 0x20) != 0;
            // 13 bits at 18 + 19, Quantity Remaining
            tmpInt = ((rawData[index] & 0x1F) << 8) | (rawData[19] & 0xFF);
            // This 13-bit quantity is also inverted. 0x1F,0xFF gives 0, and 0x00,0x00 gives 8191.
            qtyRemaining = (short) (8191 - tmpInt);

            tmpInt = (rawData[index] & 0xC0) >>> 6;
            byte numZones = (byte) (200 + tmpInt);
            // Entry LOCE
            usageRec = new LOCE(index += 2, rawData, numZones, 4);
        }

        // Get Sequence Number
        if (isSeqNumPresent()) {
            // The sequence number, when present, occupies byte 24 and pushes the trailer start to
            // 25.
            seqNum = ByteUtils.b2s(rawData[24]);
            index = 25;
        } else {
            index = 24;
        }

        // fill in the rest
        // round up to a multiple of 4, if necessary.
        while (index % BYTES_PER_BLOCK != 0) {
            // The trailer starts on a 4-byte boundary. 25 rounds to 28, and 24 stays 24.
            ++index;
        }

        instanceID = new IPEInstanceID(index, rawData);
        // Arguments are evaluated left to right, so both bounds use the updated index. With an
        // instance ID at 24, the seal is bytes 32-39. copyOfRange pads with zeros past the array
        // end.
        this.seal = Arrays.copyOfRange(rawData, index += 8,
                index + SEAL_LENGTH);

        if (isScaledQtyBackupUsed()) {
            // This reads the 4 bytes after the seal, for example 40-43 when the trailer starts at
            // 24. When the flag is clear, the field stays null.
            scaledQtyBackup = ByteUtils.byteArrayToString(rawData,
                    index += SEAL_LENGTH, 4);
        }

    }

    /**
     * Gets the issue date of the object.
     * 
     * @return a Calendar object.
     */
    public Calendar getIssueDate() {
        return issueDate;
    }

    /**
     * Gets the euro flag.
     * 
     * @return boolean.
     */
    public boolean isEuro() {
        return euro;
    }

    /**
     * Get the scalingFactor for this object
     * 
     * @return scaling factor value.
     */
    public byte getScalingFactor() {
        return scalingFactor;
    }

    /**
     * Get the offPeakOnly for this object
     * 
     * @return offPeakOnly flag
     */
    public boolean isOffPeakOnly() {
        return offPeakOnly;
    }

    /**
     * Get the weekdayOnly for this object
     * 
     * @return weekdayOnly flag
     */
    public boolean isWeekdayOnly() {
        return weekdayOnly;
    }

    /**
     * Get the firstClass for this object
     * 
     * @return firstClass flag
     */
    public boolean isFirstClass() {
        return firstClass;
    }

    /**
     * Get the ownerExpiry flag for this object
     * 
     * @return ownerExpiry flag
     */
    public boolean isOwnerExpiry() {
        return ownerExpiry;
    }

    /**
     * Get the isFareValue flag for this object
     * 
     * @return isFareValue flag
     */
    public boolean isFareValue() {
        return fareValue;
    }

    /**
     * Get the fareBytes for this object
     * 
     * @return fareBytes value.
     */
    public String getFareBytes() {
        // Null when byte 7's low nibble was non-zero. In that case the area validity LOCEs are set
        // instead.
        return fareBytes;
    }

    /**
     * Get the areaValidityOrigin for this object
     * 
     * @return areaValidityOrigin LOCE
     */
    public LOCE getAreaValidityOrigin() {
        return areaValidityOrigin;
    }

    /**
     * Get the areaValidityDest for this object
     * 
     * @return areaValidityDest LOCE
     */
    public LOCE getAreaValidityDest() {
        return areaValidityDest;
    }

    /**
     * Get the qtyRemaining for this object
     * 
     * @return qtyRemaining value from (zero up to 8191).
     */
    public int getQtyRemaining() {
        // Revision 1 stores 13 bits; other revisions store one byte. The stored form is inverted
        // in both cases.
        return qtyRemaining;
    }

    /**
     * Get the scaledQtyBackup for this object
     * 
     * @return scaledQtyBackup string value
     */
    public String getScaledQtyBackup() {
        return scaledQtyBackup;
    }

    /**
     * Get the coupon flag
     * 
     * @return coupon flag
     */
    public boolean isCoupon() {
        return coupon;
    }

    /**
     * Get the amountPaid for this object
     * 
     * @return amountPaid for this object.
     */
    public Amount getAmountPaid() {
        return amountPaid;
    }

    /**
     * Get the recordAlighting flag
     * 
     * @return record alighting
     */
    public boolean isRecordAlighting() {
        return recordAlighting;
    }

    /**
     * Get the usageRec for this object
     * 
     * @return usageRec of object.
     */
    public LOCE getUsageRec() {
        // Null unless the format revision is 1.
        return usageRec;
    }

    /**
     * Get the passbackTime for this object
     * 
     * @return passbackTime of object.
     */
    public byte getPassbackTime() {
        return passbackTime;
    }

    /**
     * Get the maxDailyJourneys for this object
     * 
     * @return maxDailyJourneys of object.
     */
    public byte getMaxDailyJourneys() {
        return maxDailyJourneys;
    }

    /**
     * Get the maxTransfers for this object
     * 
     * @return maxTransfers of object.
     */
    public byte getMaxTransfers() {
        return maxTransfers;
    }

    /**
     * Get the comDTS for this object
     * 
     * @return comDTS of object.
     */
    public Calendar getComDTS() {
        return comDTS;
    }

    /**
     * Get the transferCounter for this object
     * 
     * @return transferCounter of object.
     */
    public byte getTransferCounter() {
        return transferCounter;
    }

    /**
     * Get the dailyJnyCounter for this object
     * 
     * @return dailyJnyCounter of object.
     */
    public byte getDailyJnyCounter() {
        return dailyJnyCounter;
    }

    /**
     * Get the lastUseDTS for this object
     * 
     * @return lastUseDTS of object.
     */
    public Calendar getLastUseDTS() {
        return lastUseDTS;
    }

    /**
     * Get the IPE instance ID for this object
     * 
     * @return IPE instance ID.
     */
    public IPEInstanceID getInstanceID() {
        // The instance ID is read from the aligned trailer offset computed in the constructor.
        return instanceID;
    }

    /**
     * Determine if scaledQtyBackup is used
     * 
     * @return true if scaledQtyBackup is used
     */
    public boolean isScaledQtyBackupUsed() {
        // Bit 3 of the header bitmap. The constructor reads the backup only when this is set.
        return ByteUtils.isBitSet(super.getHeader().getBitMap(),
                3);
    }

    /**
     * Determine if sequenceNum is present
     * 
     * @return true if sequenceNum is present.
     */
    public boolean isSeqNumPresent() {
        // Bit 4 of the header bitmap. When this is clear, getSeqNum returns 0 and the trailer
        // starts at 24.
        return ByteUtils.isBitSet(super.getHeader().getBitMap(),
                4);
    }

    /**
     * Get the Sequence number
     * 
     * @return Sequence number.
     */
    public short getSeqNum() {
        return seqNum;
    }

    /**
     * Gets a String representation of this instance.
     * 
     * @return a String.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(super.toString());
        sb.append(", issueDate=");
        sb.append(CalendarUtils.getRTDSFormattedDateWithTime(issueDate));
        sb.append(", isEuro=");
        sb.append(euro);
        sb.append(", ScalingFactor=");
        sb.append(scalingFactor);
        if (super.getHeader().getFormatRevision() != 1) {
            sb.append(", passbackTime=");
            sb.append(passbackTime);
            sb.append(", maxDailyJourneys=");
            sb.append(maxDailyJourneys);
            sb.append(", maxTransfers=");
            sb.append(maxTransfers);
        } else {
            sb.append(", amountPaid=");
            sb.append(amountPaid);
        }

        sb.append(", offPeakOnly=");
        sb.append(offPeakOnly);
        sb.append(", weekdayOnly=");
        sb.append(weekdayOnly);
        sb.append(", firstClass=");
        sb.append(firstClass);
        sb.append(", ownerExpiry=");
        sb.append(ownerExpiry);

        // This relies on fareBytes being set only on the fare path of the constructor.
        if (fareBytes != null) {
            sb.append(", isFareValue=");
            sb.append(fareValue);
            sb.append(", fareBytes=0x");
            sb.append(fareBytes);
        } else {
            sb.append(", areaValidityOrigin=");
            sb.append(areaValidityOrigin);
            sb.append(", areaValidityDest=");
            sb.append(areaValidityDest);
        }

        sb.append(", qtyRemaining=");
        sb.append(qtyRemaining);

        if (super.getHeader().getFormatRevision() != 1) {
            sb.append(", comDTS=");
            sb.append(CalendarUtils.getRTDSFormattedDateWithTime(comDTS));
            sb.append(", transferCounter=");
            sb.append(transferCounter);
            sb.append(", dailyJnyCounter=");
            sb.append(dailyJnyCounter);
            sb.append(", lastUseDTS=");
            sb.append(CalendarUtils.getRTDSFormattedDateWithTime(lastUseDTS));
        } else {
            sb.append(", recordAlighting=");
            sb.append(recordAlighting);
            sb.append(", usageRec=");
            sb.append(usageRec);
        }

        if (isScaledQtyBackupUsed()) {
            sb.append(", scaledQtyBackup=");
            sb.append(scaledQtyBackup);
        }
        if (isSeqNumPresent()) {
            sb.append(", seqNum=");
            sb.append(seqNum);
        }

        sb.append(", instanceID=");
        sb.append(instanceID);
        sb.append(", seal=0x");
        sb.append(ByteUtils.byteArrayToString(seal));
        sb.append("]");

        return sb.toString();
    }
}
