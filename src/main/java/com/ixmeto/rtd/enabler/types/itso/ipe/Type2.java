/*
 * Decodes a Type 2 IPE from a byte array whose data starts at index 0. The constructor reads
 * fixed-size fields in order, advancing one running offset, and then passes the offset past the
 * deposit to parseFields for the remaining fields. Getters expose the decoded values, and two flag
 * bits are exposed as booleans. toString appends these values to the superclass text.
 */
package com.ixmeto.rtd.enabler.types.itso.ipe;

import com.ixmeto.rtd.enabler.common.ByteUtils;
import com.ixmeto.rtd.enabler.common.CalendarUtils;
import com.ixmeto.rtd.enabler.types.itso.Amount;
import com.ixmeto.rtd.enabler.types.itso.IPEDirEntry;
import com.ixmeto.rtd.enabler.types.itso.vrdg.VRType2;
import com.ixmeto.rtd.enabler.types.itso.vrdg.ValueRecord;

import java.text.NumberFormat;
import java.util.Calendar;

public class Type2 extends IPE
{
	private short removeDate;
	private short flags = 0;

	private int maxNegativeAmount = 0;
	private int productRetailer;
	private int threshold;
	private int topUpAmount;
	private int maxValue2;
	private Calendar startDateAutoTopUp;
	private Amount deposit;

	/**
	 * Reading starts at offset 2, matching the index + 2 start that Type16 uses after the super
	 * constructor.
	 */
	Type2(IPEDirEntry ipeDirEntry, byte[] ipeData)
			throws IndexOutOfBoundsException {
		super(ipeDirEntry, ipeData, 0);

		int offset = 2;

		removeDate = ByteUtils.b2s(ipeData[offset]);
		offset++;

		// Unsigned big-endian 16-bit read, so each of these values ranges from 0 to 65535.
		productRetailer = ((ipeData[offset] & 0xFF) << 8)
				| (ipeData[offset + 1] & 0xFF);
		offset += 2;

		flags = ByteUtils.b2s(ipeData[offset]);
		offset++;

		threshold = ((ipeData[offset] & 0xFF) << 8) | (ipeData[offset + 1] & 0xFF);
		offset += 2;

		topUpAmount = ((ipeData[offset] & 0xFF) << 8) | (ipeData[offset + 1] & 0xFF);
		offset += 2;

		maxValue2 = ((ipeData[offset] & 0xFF) << 8) | (ipeData[offset + 1] & 0xFF);
		offset += 2;

		maxNegativeAmount = ((ipeData[offset] & 0xFF) << 8) | (ipeData[offset + 1] & 0xFF);
		offset += 2;

		short currencyCode = (short) (ipeData[offset] << 8 | (ipeData[offset + 1] & 0xFF));
		offset += 2;

		// Only the top 14 bits hold the date, so the low two are shifted away; bytes 0x04 0x08
		// give 1032 >>> 2 = 258.
		int dateInt = (((ipeData[offset] & 0xFF) << 8) | (ipeData[offset + 1] & 0xFF)) >>> 2;
		startDateAutoTopUp = CalendarUtils.createITSODate(dateInt);
		offset += 2;

		// the byte after the date is not read
		byte exponent = (byte) (ipeData[offset + 1] & 0xF);
		// Skips both bytes, including the unread one, so the deposit value starts right after.
		offset += 2;

		short value = (short) (((ipeData[offset] & 0xF) << 8) | (ipeData[offset + 1] & 0xFF));
		// Here the currency nibble is the high nibble of the value byte, and the exponent comes
		// from the byte before it, unlike Type16's layout.
		byte currencyCode2 = (byte) ((ipeData[offset] & 0xF0) >>> 4);

		deposit = new Amount(exponent, value, currencyCode2, currencyCode);
		offset += 2;

		// The offset now points past the deposit, and parseFields reads the trailing fields from
		// there.
		parseFields(ipeData, offset);
	}

	public short getRemoveDate() {
		return removeDate;
	}

	public int getProductRetailer() {
		return productRetailer;
	}

	public short getFlags() {
		return flags;
	}

	/**
	 * Bits 5 and 6 of the flags byte read at offset 5.
	 */
	public boolean getPrintTicket() {
		return ByteUtils.isBitSet(flags, 5);
	}

	public boolean getPrintReceipt() {
		return ByteUtils.isBitSet(flags, 6);
	}

	public int getThreshold() {
		return threshold;
	}

	public int getTopUpAmount() {
		return topUpAmount;
	}

	public int getMaxValue2() {
		return maxValue2;
	}

	public int getMaxNegativeAmount() {
		return maxNegativeAmount;
	}

	public Amount getDeposit() {
		return deposit;
	}

	public Calendar getStartDateAutoTopUp() {
		return startDateAutoTopUp;
	}

	/**
	 * Narrows the inherited newest value record to VRType2; the cast throws ClassCastException if
	 * the record is of another type.
	 */
	@Override
	public ValueRecord getNewestVR() {
		return getNewestVR_2();
	}

	public VRType2 getNewestVR_2() {
		return (VRType2) super.getNewestVR();
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(super.toString());

		sb.append(", removeDate=");
		sb.append(removeDate);
		sb.append(", productRetailer=");
		sb.append(productRetailer);
		sb.append(", printTicket=");
		sb.append(getPrintTicket());
		sb.append(", printReceipt=");
		sb.append(getPrintReceipt());
		sb.append(", threshold=");
		sb.append(threshold);
		sb.append(", topUpAmount=");
		// Amounts are held in hundredths and shown in the default locale's currency, so 1250
		// prints as 12.50 with that locale's symbol; threshold is printed raw.
		sb.append(NumberFormat.getCurrencyInstance().format(topUpAmount / 100d));
		sb.append(", maxValue2=");
		sb.append(NumberFormat.getCurrencyInstance().format(maxValue2 / 100d));
		sb.append(", maxNegativeAmount=");
		sb.append(NumberFormat.getCurrencyInstance().format(maxNegativeAmount / 100d));
		sb.append(", deposit=");
		sb.append(deposit);

		if (isIINPresent()) {
			sb.append(", IIN=");
			sb.append(iin);
		}

		sb.append(", instanceID=");
		sb.append(instanceID);
		sb.append(", seal=0x");
		sb.append(ByteUtils.byteArrayToString(seal));
		sb.append(", VRDGs=");
		sb.append(getVRDGs());
		sb.append("]");

		return sb.toString();
	}

}
