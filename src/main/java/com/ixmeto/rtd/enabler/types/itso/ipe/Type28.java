/*
 * Decodes a packed binary record into typed fields when the object is built; every other method
 * only reads what the constructor stored. The constructor walks the array in a fixed order: issue
 * date, currency bit, passback time, amount, four flags, then either a fare or two area-validity
 * locations, then last-use time, an optional sequence number, a block-aligned instance ID, the
 * seal and six packed expiry ticks. Whether the sequence number is present comes from the header
 * set up by the superclass constructor, and toString checks it again so its output follows the
 * same layout. The constructor also changes bytes 7 and 8 of the caller's array.
 */
package com.ixmeto.rtd.enabler.types.itso.ipe;

import com.ixmeto.rtd.enabler.common.ByteUtils;
import com.ixmeto.rtd.enabler.common.CalendarUtils;
import com.ixmeto.rtd.enabler.types.itso.Amount;
import com.ixmeto.rtd.enabler.types.itso.IPEDirEntry;
import com.ixmeto.rtd.enabler.types.itso.IPEInstanceID;
import com.ixmeto.rtd.enabler.types.itso.LOCE;

import java.util.Arrays;
import java.util.Calendar;

public class Type28 extends IPE {
	
	private Calendar issueDate;
	private boolean isEuro = false;
	private byte passbackTime = 0;
	private Amount amountPaid;
	private boolean offPeakOnly = false;
	private boolean weekdayOnly = false;
	private boolean firstClass = false;
	private boolean ownerExpiry = false;
	/**
	 * Only set in the fare layout; stays false when area validity is stored.
	 */
	private boolean isFareValue = false;		// top bit of byte 8 when a fare is stored
	private String fareBytes = null;
	private LOCE areaValidityOrigin = null;
	private LOCE areaValidityDest = null;
	private Calendar lastUseDTS;
	private byte expiryTick1 = 0;
	private byte expiryTick2 = 0;
	private byte expiryTick3 = 0;
	private byte expiryTick4 = 0;
	private byte expiryTick5 = 0;
	private byte expiryTick6 = 0;
	private boolean validOnDayOfIssue = false;
	private boolean validOnDayOfExpiry = false;
	private short seqNum = 0;

	Type28(IPEDirEntry dirEntry, byte[] data) throws IndexOutOfBoundsException {
		super(dirEntry, data, 0);

		//  {right shift by 2 for issue date} of byte array data 2 bytes long
		int temp = (((data[2] & 0xff) << 8) | ((data[3] & 0xfc))) >>> 2;
		// The issue date is the top 14 bits of bytes 2–3; for example 0x01 and 0x07 give 0x0104
		// >>> 2 = 65, because the mask drops the low two bits of byte 3.
		issueDate = CalendarUtils.createITSODate(temp);

		// Bit 1 of byte 3 is one of the two bits left out of the date, so the date and this flag
		// do not overlap.
		isEuro = ByteUtils.isBitSet(data[3], 1);

		// upper nibble of byte 4 is the passback time, lower nibble the amount's currency/exponent part
		temp = data[4];
		// temp is sign-extended, but masking with 0xF0 before the shift keeps the result in 0..15;
		// for example (byte)0xA3 gives 10.
		passbackTime = (byte) ((temp & 0xF0) >>> 4);

		temp = (((data[5] & 0xff) << 8) | (data[6] & 0xff));
		// Bytes 5–6 are read as an unsigned big-endian value; for example 0x01, 0xF4 gives 500.
		amountPaid = new Amount ((byte) (data[4] & 0x0F), temp);

		// Bits 4–7 of byte 7 become flag bits 0–3, so offPeakOnly is bit 4 of byte 7 and
		// ownerExpiry is bit 7.
		byte flags = (byte) ((data[7] & 0xF0) >>> 4);
		offPeakOnly = ByteUtils.isBitSet(flags, 0);
		weekdayOnly = ByteUtils.isBitSet(flags, 1);
		firstClass = ByteUtils.isBitSet(flags, 2);
		ownerExpiry = ByteUtils.isBitSet(flags, 3);

		// A zero low nibble selects the fare layout and leaves the area fields null; otherwise
		// fareBytes stays null, which toString uses to choose what to print.
		if ((data[7] & 0x0F) == 0){			// bytes 8-15 hold the fare
			isFareValue = ByteUtils.isBitSet(data[8], 7);
			// The caller's array is changed here, so parsing the same array again will see bit 7
			// of byte 8 already cleared.
			data[8] = (byte) (data[8] & 0x7F);		// turn off bit 7 before reading the fare bytes
			fareBytes = ByteUtils.byteArrayToString(data, 8, 8);

		} else {

			// Area Validity - LOC4 and LOC5
			data[7] = (byte) (data[7] & 0x0F);

			// A nibble of 1 to 15 gives an offset of 201 to 215, which both location readers
			// receive along with their start bytes 8 and 12 and a length of 4.
			byte offset = (byte) ((data[7] & 0x0F) + 200);
			// ---Get LOC4 info.
			areaValidityOrigin = new LOCE (8, data, offset, 4);
			// ---Get LOC5 info.
			areaValidityDest = new LOCE (12, data, offset, 4);
		}

		// The last-use time is read from byte 21 onwards, and the fields after it start at byte
		// 24.
		lastUseDTS = CalendarUtils.byteArrayToDTS(data, 16+5);

		int pos = 16+8;

		// Bit 7 of the header bitmap decides whether the single byte at 24 is a sequence number.
		if (this.isSeqNumPresent()) {
			seqNum = ByteUtils.b2s(data[pos]);
			pos += 1;
		}

		// align the instance ID to a 4-byte boundary
		while( pos%BYTES_PER_BLOCK != 0 ) { pos++; }
		// With no sequence number pos stays 24; with one it moves from 25 up to 28. The instance
		// ID takes 8 bytes, seal the next 8 and the ticks 4 more, so data needs at least 44
		// or 48 bytes or an IndexOutOfBoundsException is thrown.
		instanceID = new IPEInstanceID(pos, data);
		pos += 8;

		// The seal is copied, so later changes to data do not affect it.
		seal = Arrays.copyOfRange(data, pos, pos+SEAL_LENGTH);
		pos += SEAL_LENGTH;

		// Six 5-bit ticks fill the first 30 bits of these four bytes, and the last two bits are
		// the day flags; for example 0x08, 0x42 gives 1, 1, 1 for the first three ticks.
		temp = data[pos];
		expiryTick1 = (byte) ((temp & 0xF8) >>> 3);
		temp = data[pos+1];
		expiryTick2 = (byte) ((((data[pos] & 0x07) << 2) | ((temp & 0xC0) >>> 6)) & 0xFF);
		expiryTick3 = (byte) ((temp & 0x3E) >>> 1);
		temp = data[pos+2];
		expiryTick4 = (byte) ((((data[pos+1] & 0x01) << 4) | ((temp & 0xF0) >>> 4)) & 0xFF);
		expiryTick5 = (byte) ((((temp & 0x0F) << 1) | ((data[pos+3] & 0x80) >>> 7)) & 0xFF);
		expiryTick6 = (byte) ((data[pos+3] & 0x7C) >>> 2);

		// These are the two lowest bits of the fourth tick byte, which follow tick 6.
		validOnDayOfIssue = ByteUtils.isBitSet(data[pos+3], 1);
		validOnDayOfExpiry = ByteUtils.isBitSet(data[pos+3], 0);
	}

	public Calendar getIssueDate() {
		return issueDate;
	}

	public boolean isEuro() {
		return isEuro;
	}

	public byte getPassbackTime() {
		return passbackTime;
	}

	public Amount getAmountPaid() {
		return amountPaid;
	}

	public boolean isOffPeakOnly() {
		return offPeakOnly;
	}

	public boolean isWeekdayOnly() {
		return weekdayOnly;
	}

	public boolean isFirstClass() {
		return firstClass;
	}

	public boolean isOwnerDefinedExpiryTime() {
		return ownerExpiry;
	}

	public boolean isFareValue() {
		return isFareValue;
	}

	public String getFareBytes() {
		return fareBytes;
	}

	public LOCE getAreaValidityOrigin() {
		return areaValidityOrigin;
	}

	public LOCE getAreaValidityDest() {
		return areaValidityDest;
	}

	public Calendar getLastUseDTS() {
		return lastUseDTS;
	}

	public byte getexpiryTick1() {
		return expiryTick1;
	}

	public byte getexpiryTick2() {
		return expiryTick2;
	}

	public byte getexpiryTick3() {
		return expiryTick3;
	}

	public byte getexpiryTick4() {
		return expiryTick4;
	}

	public byte getexpiryTick5() {
		return expiryTick5;
	}

	public byte getexpiryTick6() {
		return expiryTick6;
	}

	public boolean isValidOnDayOfIssue() {
		return validOnDayOfIssue;
	}

	public boolean isValidOnDayOfExpiry() {
		return validOnDayOfExpiry;
	}

	public IPEInstanceID getInstanceID() {
		return instanceID;
	}

	/**
	 * This reads the same header bit as the constructor, so the parsed layout and the printed
	 * fields agree.
	 */
	public boolean isSeqNumPresent() {
		return ByteUtils.isBitSet(super.getHeader().getBitMap(), 7);
	}

	public short getSeqNum() {
		return seqNum;
	}

	@Override
	public String toString() {
		StringBuilder output = new StringBuilder(super.toString());
		output.append(", issueDate=");
		output.append(CalendarUtils.getRTDSFormattedDateWithTime(issueDate));
		output.append(", isEuro=");
		output.append(isEuro);
		output.append(", passbackTime=");
		output.append(passbackTime);
		output.append(", amountPaid=");
		output.append(amountPaid);
		output.append(", offPeakOnly=");
		output.append(offPeakOnly);
		output.append(", weekdayOnly=");
		output.append(weekdayOnly);
		output.append(", firstClass=");
		output.append(firstClass);
		output.append(", ownerExpiry=");
		output.append(ownerExpiry);
		// Testing fareBytes for null repeats the constructor's choice between the fare and area
		// layouts.
		if( fareBytes != null ){
			output.append(", isFareValue=");
			output.append(isFareValue);
			output.append(", fareBytes=0x");
			output.append(fareBytes);
		} else {
			output.append(", areaValidityOrigin=");
			output.append(areaValidityOrigin);
			output.append(", areaValidityDest=");
			output.append(areaValidityDest);
		}
		output.append(", lastUseDTS=");
		output.append(CalendarUtils.getRTDSFormattedDateWithTime(lastUseDTS));
		output.append(", expiryTick1=");
		output.append(expiryTick1);
		output.append(", expiryTick2=");
		output.append(expiryTick2);
		output.append(", expiryTick3=");
		output.append(expiryTick3);
		output.append(", expiryTick4=");
		output.append(expiryTick4);
		output.append(", expiryTick5=");
		output.append(expiryTick5);
		output.append(", expiryTick6=");
		output.append(expiryTick6);
		output.append(", validOnDayOfIssue=");
		output.append(validOnDayOfIssue);
		output.append(", validOnDayOfExpiry=");
		output.append(validOnDayOfExpiry);
		if( this.isSeqNumPresent() ){
			output.append(", seqNum=");
			output.append(seqNum);
		}
		output.append(", instanceID=");
		output.append(instanceID);
		output.append(", seal=0x");
		output.append(ByteUtils.byteArrayToString(seal));
		output.append("]");

		return output.toString();
	}

}
