/*
 * Decodes one raw Type27 IPE record into typed fields, all in the constructor, which moves a
 * single cursor through the array in a fixed order. The order is: issue date with flags, passback
 * and amount, capability bits and fare type, then either a 12-byte fare block or three LOCE
 * validity entries, then event codes, a DTS, an optional sequence number, block padding, instance
 * ID, seal, photocard number and expiry offset. The header bitmap, held by the superclass, decides
 * whether the sequence byte exists, so it shifts every later offset. After construction the object
 * exposes getters and a toString that follows whichever fare branch was parsed.
 */
package com.ixmeto.rtd.enabler.types.itso.ipe;

import com.ixmeto.rtd.enabler.common.ByteUtils;
import com.ixmeto.rtd.enabler.common.CalendarUtils;
import com.ixmeto.rtd.enabler.types.itso.Amount;
import com.ixmeto.rtd.enabler.types.itso.IPEDirEntry;
import com.ixmeto.rtd.enabler.types.itso.IPEInstanceID;
import com.ixmeto.rtd.enabler.types.itso.ITSOCodeResolver;
import com.ixmeto.rtd.enabler.types.itso.LOCE;

import java.util.Arrays;
import java.util.Calendar;

public class Type27 extends IPE {
    private boolean euro = false;
    private boolean child = false;
    private boolean offPeakOnly = false;
    private boolean weekdayOnly = false;
    private boolean firstClass = false;
    private boolean ownerDefinedExpiry = false;

    private boolean fareValue = false;

    private short seqNum = 0;

    private Calendar issueDate;

    private byte passbackTime;

    private Amount amountPaid;
    private String fareBytes;

    private LOCE geoValidityOrigin;
    private LOCE geoValidityDest;
    private LOCE geoValidityVia;

    private ITSOCodeResolver.EventTypeCode event1;
    private ITSOCodeResolver.EventTypeCode event2;
    private Calendar lastUseDTS;

    private String photocardNumber;
    private short expiryDateOffset;

    /**
     * Main constructor
     * 
     * @param dirEntry
     * @param data
     * @throws IndexOutOfBoundsException
     */
    Type27(IPEDirEntry dirEntry, byte[] data) throws IndexOutOfBoundsException {
        super(dirEntry, data, 0);

        // Parsing of this type's own fields starts at offset 2.
        int cursor = 2;

        // bytes 2,3 - issue date (14 bits) + euro bit + child bit
        issueDate = CalendarUtils.createITSODate(((data[cursor++] & 0xff) << 8 | data[cursor++] & 0xfc) >>> 2);
        // set remaing attribs (where applicable)
        euro = ByteUtils.isBitSet(data[--cursor], 1);
        // The line above stepped cursor back to 3, so euro and child come from the same byte as
        // the date's low bits, and this post-increment leaves cursor at 4. Example: bytes
        // 0x12,0x37 give (0x12 << 8 | 0x34) >>> 2 = 0x1234 >>> 2 = 1165 as the date value.
        child = ByteUtils.isBitSet(data[cursor++], 0);

        // byte 4 - passback time (4 bits) and local monetary value (4 bits)
        passbackTime = (byte) ((data[cursor] & 0xf0) >>> 4);
        // Cursor sat at 4 while the passback nibble was read, and these pre-increments read bytes
        // 5 and 6 as a big-endian value, leaving cursor at 6. For example, 0x01,0x2C gives 300.
        int amount = (data[++cursor] & 0xff) << 8 | data[++cursor] & 0xff;
        // The expression cursor++ - 2 evaluates to 4, so the low nibble of byte 4 is passed to
        // Amount together with the 16-bit value, and cursor ends at 7.
        amountPaid = new Amount((byte) (data[cursor++ - 2] & 0x0f), amount);

        // byte 7 - caps (4 bits) and fare type (4) bits
        byte caps = (byte) ((data[cursor] & 0xf0) >>> 4);
        // The capability nibble is the upper half of byte 7, and each of its four bits sets one
        // flag.
        offPeakOnly = ByteUtils.isBitSet(caps, 0);
        weekdayOnly = ByteUtils.isBitSet(caps, 1);
        firstClass = ByteUtils.isBitSet(caps, 2);
        ownerDefinedExpiry = ByteUtils.isBitSet(caps, 3);

        // Byte 7 is read again whole and cursor advances to 8, but only its low nibble is the fare
        // type.
        byte fareType = data[cursor++];
        // A zero fare type selects the 12-byte fare block, and any other value selects the three
        // LOCE entries. Both paths leave cursor at 20.
        if ((fareType & 0x0f) == 0) {
            fareValue = ByteUtils.isBitSet(data[cursor], 7);
            // This clears bit 7 of byte 8 in the caller's own array so the flag is left out of
            // fareBytes, which means construction changes the array passed in.
            data[cursor] &= ~(1 << 7);
            fareBytes = ByteUtils.byteArrayToString(data, cursor, 12);
            cursor += 12;
        } else {
        	// bytes 8 - 19 - geographical validity tables
        	// NB First table resides at position 0xc8
        	fareType = (byte) (fareType & 0x0f);
        	// For example, a fare type nibble of 3 gives a base of 203.
        	int base = 200 + fareType;

        	// The entries use the fixed offsets 8, 12 and 16, four bytes each, and none of them
        	// reads or moves cursor.
        	geoValidityOrigin = new LOCE(8, data, (byte)base, 4);
            geoValidityDest = new LOCE(12, data, (byte)base, 4);
            geoValidityVia = new LOCE(16, data, (byte)base, 4);

            // Cursor is set here because the LOCE constructors did not advance it, which brings it
            // level with the 12-byte branch.
            cursor = 20;
        }

        // byte 20 - event codes - byte 21-23 last use DTS
        event1 = ITSOCodeResolver.EventTypeCode.values()[(data[cursor] & 0xf0) >>> 4];
        // Each nibble indexes EventTypeCode.values(), so a nibble at or beyond the number of
        // constants throws ArrayIndexOutOfBoundsException out of the constructor.
        event2 = ITSOCodeResolver.EventTypeCode.values()[data[cursor++] & 0x0f];

        lastUseDTS = CalendarUtils.byteArrayToDTS(data, cursor);
        cursor += DTS_LENGTH;

        // seq number
        if (isSeqNumPresent()) {
            // The sequence byte is read only when header bitmap bit 7 is set. Otherwise seqNum
            // stays 0 and padding starts right after the DTS.
            seqNum = ByteUtils.b2s(data[cursor++]);
        }

        // pad to the next 4-byte boundary
        for (; cursor % BYTES_PER_BLOCK != 0; cursor++) {
        }

        instanceID = new IPEInstanceID(cursor, data);
        cursor += 8;

        // The range end is assigned to cursor inside the call, so afterwards cursor points just
        // past the seal, where the photocard number begins.
        seal = Arrays.copyOfRange(data, cursor, (cursor = cursor + SEAL_LENGTH));
        photocardNumber = ByteUtils.byteArrayToString(data, cursor, 3);
        // The offset is the byte after the three photocard bytes, and cursor is not advanced
        // again.
        expiryDateOffset = ByteUtils.b2s(data[cursor + 3]);
    }

    /**
     * @return the issueDate
     */
    public Calendar getIssueDate() {
        return issueDate;
    }

    /**
     * @return the euro
     */
    public boolean isEuro() {
        return euro;
    }

    /**
     * @return the child
     */
    public boolean isChild() {
        return child;
    }

    /**
     * @return the passbackTime
     */
    public byte getPassbackTime() {
        return passbackTime;
    }

    /**
     * @return the amountPaid
     */
    public Amount getAmountPaid() {
        return amountPaid;
    }

    /**
     * @return the offPeakOnly
     */
    public boolean isOffPeakOnly() {
        return offPeakOnly;
    }

    /**
     * @return the weekdayOnly
     */
    public boolean isWeekdayOnly() {
        return weekdayOnly;
    }

    /**
     * @return the firstClass
     */
    public boolean isFirstClass() {
        return firstClass;
    }

    /**
     * @return the ownerDefinedExpiry
     */
    public boolean isOwnerDefinedExpiryTime() {
        return ownerDefinedExpiry;
    }

    /**
     * @return the fareValue
     */
    public boolean isFareValue() {
        return fareValue;
    }

    /**
     * @return the fareBytes
     */
    public String getFareBytes() {
        return fareBytes;
    }

    /**
     * @return the event1
     */
    public ITSOCodeResolver.EventTypeCode getEvent1() {
        return event1;
    }

    /**
     * @return the event2
     */
    public ITSOCodeResolver.EventTypeCode getEvent2() {
        return event2;
    }

    /**
     * @return the lastUseDTS
     */
    public Calendar getLastUseDTS() {
        return lastUseDTS;
    }

    /**
     * @return the geoValidityOrigin
     */
    public LOCE getGeoValidityOrigin() {
        return geoValidityOrigin;
    }

    /**
     * @return the geoValidityDest
     */
    public LOCE getGeoValidityDest() {
        return geoValidityDest;
    }

    /**
     * @return the geoValidityVia
     */
    public LOCE getGeoValidityVia() {
        return geoValidityVia;
    }

    /**
     * @return the photocardNumber
     */
    public String getPhotocardNumber() {
        return photocardNumber;
    }

    /**
     * @return the expiryDateOffset
     */
    public short getExpiryDateOffset() {
        return expiryDateOffset;
    }

    public boolean isSeqNumPresent() {
        // The constructor uses this same test to decide whether a sequence byte precedes the
        // padding, so it shifts every later offset.
        return ByteUtils.isBitSet(super.getHeader().getBitMap(), 7);
    }

    /**
     * @return the seqNum
     */
    public short getSeqNum() {
        return seqNum;
    }

    @Override
    public String toString() {
        StringBuilder buff = new StringBuilder(super.toString());
        buff.append(", issueDate=").append(CalendarUtils.getRTDSFormattedDateWithTime(issueDate))
                .append(", isEuro=").append(euro)
                .append(", isChild=").append(child)
                .append(", passbackTime=").append(passbackTime)
                .append(", amountPaid=").append(amountPaid)
                .append(", offPeakOnly=").append(offPeakOnly)
                .append(", weekdayOnly=").append(weekdayOnly)
                .append(", firstClass=").append(firstClass)
                .append(", ownerExpiry=").append(ownerDefinedExpiry);

        // fareBytes is set only in the zero-fare-type branch, so a non-null value tells which set
        // of fields was parsed.
        if (fareBytes != null) {
            buff.append(", isFareValue=").append(fareValue)
                    .append(", fareBytes=0x").append(fareBytes);
        } else {
            buff.append(", geoValidityOrigin=").append(geoValidityOrigin)
                    .append(", geoValidityDest=").append(geoValidityDest)
                    .append(", geoValidityVia=").append(geoValidityVia);
        }

        buff.append(", event1=").append(event1)
                .append(", event2=").append(event2)
                .append(", lastUseDTS=").append(CalendarUtils.getRTDSFormattedDateWithTime(lastUseDTS))
                .append(", photocardNumber=0x").append(photocardNumber)
                .append(", expiryDateOffset=").append(expiryDateOffset);

        // Printing seqNum only when present keeps its default 0 from showing as if it had been
        // read from the data.
        if (isSeqNumPresent()) {
            buff.append(", seqNum=").append(seqNum);
        }

        return buff.append(", instanceID=").append(instanceID)
                .append(", seal=0x").append(ByteUtils.byteArrayToString(seal))
                .append("]").toString();
    }
}
