package com.ixmeto.rtd.enabler.types.itso.ipe;

import com.ixmeto.rtd.enabler.common.ByteUtils;
import com.ixmeto.rtd.enabler.common.CalendarUtils;
import com.ixmeto.rtd.enabler.types.itso.Amount;
import com.ixmeto.rtd.enabler.types.itso.DayOfWeek;
import com.ixmeto.rtd.enabler.types.itso.IPEDirEntry;
import com.ixmeto.rtd.enabler.types.itso.ITSOCodeResolver;
import com.ixmeto.rtd.enabler.types.itso.LOC1;
import com.ixmeto.rtd.enabler.types.itso.vrdg.VRType22;
import com.ixmeto.rtd.enabler.types.itso.vrdg.ValueRecord;

import java.util.Calendar;

/**
 * IPE of type 22, parsed from the raw product data.
 */
public class Type22 extends IPE {

	/** The remove date. */
	private short removeDate;

	/** The product retailer. */
	private int productRetailer;

	/** The flags. */
	private int flags;

	/** The passback time. */
	private byte passbackTime;

	/** The issue date. */
	private Calendar issueDate;

	/** The expiry time. */
	private short expiryTime;

	/** The auto renew quantity. */
	private byte autoRenewQuantity;

	/** The class code. */
	private ITSOCodeResolver.AccomodationClassCode classCode;

	/** The validity code. */
	private byte validityCode;

	/** The validity start dts. */
	private Calendar validityStartDTS;

	/** The promotion code. */
	private short promotionCode;

	/** The valid on day code. */
	private DayOfWeek validOnDayCode;

	/** The adults. */
	private short adults;

	/** The children. */
	private short children;

	/** The concession. */
	private short concession;

	/** The amount paid. */
	private Amount amountPaid;

	/** The cpicc. */
	private int cpicc;

	/** The pass duration. */
	private short passDuration;

	/** The route code. */
	private String routeCode;

	/** The valid at or from. */
	private LOC1 validAtOrFrom;

	/** The valid to. */
	private LOC1 validTo;

	/**
	 * Gets the newest vr.
	 * 
	 * @return the newest vr
	 */
	@Override
	public ValueRecord getNewestVR() {
		// The result is narrowed to VRType22 by the cast in getNewestVRInternal.
		return getNewestVRInternal();
	}

	/**
	 * Instantiates a new type22.
	 * 
	 * @param dirEntry
	 *            the directory entry of this IPE
	 * @param body
	 *            byte array of body data
	 * @throws IndexOutOfBoundsException
	 *             if invalid body data is provided
	 */
	Type22(IPEDirEntry dirEntry, byte[] body) throws IndexOutOfBoundsException {
		super(dirEntry, body, 0);

		// Parsing of the type 22 fields begins at body offset 2. The first two bytes are not read
		// here.
		int offset = 2;



		removeDate = ByteUtils.b2s(body[offset++]);



		// This is a big-endian, unsigned 16-bit value.
		productRetailer = ((body[offset++] & 0xFF) << 8)
				| (body[offset++] & 0xFF);


		// These are two bytes, big-endian. The print and validity accessors each test a single bit
		// of this value.
		flags = ((body[offset++] & 0xFF) << 8) | (body[offset++] & 0xFF);


		// Only the low six bits are kept. The top two are dropped.
		passbackTime = (byte) (body[offset++] & 0x3F);



		// The issue date is 14 bits: the whole of this byte and the top six bits of the next. The
		// second byte is read without advancing, because its low two bits start the expiry time.
		// Bytes 0x12 0x37 give 0x1234 >>> 2 = 0x48D.
		int date = ((body[offset++] & 0xFF) << 8) | (body[offset] & 0xFC);
		date = date >>> 2;

		issueDate = CalendarUtils.createITSODate(date);

		// The expiry time is 11 bits spread over three bytes: the low two bits of the shared date
		// byte, all of the next byte, then the top bit of the third. The offset stays on the third
		// byte because it also holds the auto renew quantity. The result lies in 0 to 2047.
		int tmpShort = ((body[offset++] & 3) << 9);
		tmpShort |= (body[offset++] & 0xFF) << 1;
		tmpShort |= (body[offset] & 0x80) >>> 7;

		expiryTime = (short) tmpShort;



		// These are the low six bits of the byte whose top bit closed the expiry time.
		autoRenewQuantity = (byte) (body[offset++] & 0x3F);

		// The top three bits index the enum by ordinal. Reordering or removing constants changes
		// the decoding, and a value beyond the last constant throws
		// ArrayIndexOutOfBoundsException.
		classCode = ITSOCodeResolver.AccomodationClassCode
				.values()[(body[offset] & 0xE0) >>> 5];



		// These are the low five bits of the byte that held the class code. The increment then
		// moves on to the validity start.
		validityCode = (byte) (body[offset++] & 0x1F);


		// The helper reads three bytes without moving the offset, so the offset is advanced here.
		validityStartDTS = CalendarUtils.byteArrayToDTS(body, offset);
		offset += DTS_LENGTH;

		promotionCode = ByteUtils.b2s(body[offset++]);



		validOnDayCode = new DayOfWeek((short) body[offset++]);


		adults = ByteUtils.b2s(body[offset++]);


		children = ByteUtils.b2s(body[offset++]);
		concession = ByteUtils.b2s(body[offset++]);


		// The currency is the low nibble of this byte. The offset stays here because every amount
		// read pre-increments.
		int currency = body[offset] & 0x0F;
		int amount;


		// the amount takes four bytes in format revision 2, otherwise two
		if (super.getHeader().getFormatRevision() == 2) {


			amount = ((body[++offset] & 0xFF) << 24);
			amount = amount | ((body[++offset] & 0xFF) << 16);
			amount = amount | ((body[++offset] & 0xFF) << 8);
			amount = amount | (body[++offset] & 0xFF);
		} else {


			// The high byte keeps its sign, so this is a signed 16-bit value: 0xFF 0x38 gives
			// -200. In revision 2, a set top bit likewise gives a negative int.
			amount = (((body[++offset]) << 8) | ((body[++offset] & 0xFF)));
		}


		// The denomination is the top nibble. The mantissa is the low nibble plus the next byte,
		// 12 bits. Bytes 0x2A 0x0F give denomination 2 and mantissa 0xA0F (2575).
		byte denomination = (byte) ((body[++offset] & 0xF0) >>> 4);


		short mantissa = (short) ((body[offset++] & 0x0F) << 8);

		mantissa |= (body[offset++] & 0xFF);


		amountPaid = new Amount(denomination, mantissa, (byte) currency,
				amount);


		// Presence is bit 4 of the header bitmap. When it is absent, cpicc stays 0.
		if (isCPICCPresent()) {


			cpicc = (body[offset++] & 0xFF) << 8;

			cpicc |= body[offset++] & 0xFF;

		}


		// Each revision lays out the optional fields in a different order. Each field moves the
		// offset, so reading them in any other order misplaces every field after.
		if (super.getHeader().getFormatRevision() == 2) {



			// In revision 2, route code, valid at or from and valid to all test bitmap bit 1, so
			// they are all present or all absent together.
			if (isPassDurationPresent()) {


				passDuration = ByteUtils.b2s(body[offset++]);
			}


			if (isRouteCodePresent()) {

				// The route code is five bytes and is read only in revision 2.
				routeCode = ByteUtils.byteArrayToString(body, offset, (byte) 5);
				offset += 5;
			}



			if (isValidAtOrFromPresent()) {



				// LOC1 has a variable length, so the offset advances by the number of bytes it
				// actually took.
				validAtOrFrom = new LOC1(offset, body);
				offset += validAtOrFrom.getFullLOC1().length;
			}


			if (isValidToPresent()) {



				validTo = new LOC1(offset, body);

				offset += validTo.getFullLOC1().length;
			}


		} else {











			if (isValidAtOrFromPresent()) {



				validAtOrFrom = new LOC1(offset, body);
				offset += validAtOrFrom.getFullLOC1().length;
			}


			if (isValidToPresent()) {



				validTo = new LOC1(offset, body);

				offset += validTo.getFullLOC1().length;
			}



			// Outside revision 2, the pass duration follows the locations instead of preceding the
			// route code.
			if (isPassDurationPresent()) {


				passDuration = ByteUtils.b2s(body[offset++]);
			}

		}
		// The offset must now sit exactly past the last optional field, since the rest of the body
		// is handed on from here.
		parseFields(body, offset);
	}

	/**
	 * Gets the newest vr.
	 * 
	 * @return the newest vr
	 */
	public VRType22 getNewestVRInternal() {
		// This calls the base getNewestVR, not this class's override, so there is no recursion. A
		// value record of any other type throws ClassCastException.
		return (VRType22) super.getNewestVR();
	}

	/**
	 * Checks if iin is present.
	 * 
	 * @return true, if iin is present
	 */
	@Override
	public boolean isIINPresent() {


		return ByteUtils.isBitSet(super.getHeader().getBitMap(), 0);
	}

	/**
	 * Checks if is valid at or from present.
	 * 
	 * @return true, if is valid at or from present
	 */
	public boolean isValidAtOrFromPresent() {


		return ByteUtils.isBitSet(super.getHeader().getBitMap(), 1);
	}

	/**
	 * Checks if is valid to present.
	 * 
	 * @return true, if is valid to present
	 */
	public boolean isValidToPresent() {


		if (super.getHeader().getFormatRevision() == 2) {

			return ByteUtils.isBitSet(super.getHeader().getBitMap(), 1);
		} else {

			// Valid to uses bit 1 in revision 2, shared with valid at or from and the route code,
			// and bit 2 otherwise.
			return ByteUtils.isBitSet(super.getHeader().getBitMap(), 2);
		}
	}

	/**
	 * Checks if is route code present.
	 * 
	 * @return true, if is route code present
	 */
	public boolean isRouteCodePresent() {


		if (super.getHeader().getFormatRevision() == 2) {
			return ByteUtils.isBitSet(super.getHeader().getBitMap(), 1);
		} else {
			// This keeps the constructor from reading a route code outside revision 2.
			return false; // only present in format revision 2
		}
	}

	/**
	 * Checks if is pass duration present.
	 * 
	 * @return true, if is pass duration present
	 */
	public boolean isPassDurationPresent() {

		return ByteUtils.isBitSet(super.getHeader().getBitMap(), 3);
	}

	/**
	 * Checks if is cPICC present.
	 * 
	 * @return true, if is cPICC present
	 */
	public boolean isCPICCPresent() {


		return ByteUtils.isBitSet(super.getHeader().getBitMap(), 4);
	}

	/**
	 * Gets the remove date.
	 * 
	 * @return the remove date
	 */
	public short getRemoveDate() {
		return removeDate;
	}

	/**
	 * Gets the product retailer.
	 * 
	 * @return the product retailer
	 */
	public int getProductRetailer() {
		return productRetailer;
	}

	/**
	 * Gets the flags.
	 * 
	 * @return the flags
	 */
	public int getFlags() {
		return flags;
	}

	/**
	 * Checks if is transferable.
	 * 
	 * @return true, if is transferable
	 */
	public boolean isTransferable() {



		return ByteUtils.isBitSet(flags, 0);
	}

	/**
	 * Gets the prints the ticket.
	 * 
	 * @return the prints the ticket
	 */
	public boolean getPrintTicket() {
		return ByteUtils.isBitSet(flags, 5);
	}

	/**
	 * Gets the prints the receipt.
	 * 
	 * @return the prints the receipt
	 */
	public boolean getPrintReceipt() {
		return ByteUtils.isBitSet(flags, 6);
	}

	/**
	 * Checks if is valid off peak only.
	 * 
	 * @return true, if is valid off peak only
	 */
	public boolean isValidOffPeakOnly() {



		return ByteUtils.isBitSet(flags, 8);
	}

	/**
	 * Checks if is valid a m weekdays.
	 * 
	 * @return true, if is valid a m weekdays
	 */
	public boolean isValidAMWeekdays() {



		return ByteUtils.isBitSet(flags, 9);
	}

	/**
	 * Checks if is valid pm weekdays.
	 * 
	 * @return true, if is valid pm weekdays
	 */
	public boolean isValidPMWeekdays() {



		return ByteUtils.isBitSet(flags, 10);
	}

	/**
	 * Checks if is valid a m saturdays.
	 * 
	 * @return true, if is valid a m saturdays
	 */
	public boolean isValidAMSaturdays() {



		return ByteUtils.isBitSet(flags, 11);
	}

	/**
	 * Checks if is valid pm saturdays.
	 * 
	 * @return true, if is valid pm saturdays
	 */
	public boolean isValidPMSaturdays() {



		return ByteUtils.isBitSet(flags, 12);
	}

	/**
	 * Checks if is valid a m sundays.
	 * 
	 * @return true, if is valid a m sundays
	 */
	public boolean isValidAMSundays() {



		return ByteUtils.isBitSet(flags, 13);
	}

	/**
	 * Checks if is valid pm sundays.
	 * 
	 * @return true, if is valid pm sundays
	 */
	public boolean isValidPMSundays() {



		return ByteUtils.isBitSet(flags, 14);
	}

	/**
	 * Checks if is valid public hols.
	 * 
	 * @return true, if is valid public hols
	 */
	public boolean isValidPublicHols() {



		return ByteUtils.isBitSet(flags, 15);
	}

	/**
	 * Gets the passback time.
	 * 
	 * @return the passback time
	 */
	public byte getPassbackTime() {
		return passbackTime;
	}

	/**
	 * Gets the issue date.
	 * 
	 * @return the issue date
	 */
	public Calendar getIssueDate() {
		return issueDate;
	}

	/**
	 * Gets the expiry time.
	 * 
	 * @return the expiry time
	 */
	public int getExpiryTime() {
		return expiryTime;
	}

	/**
	 * Gets the auto renew quantity.
	 * 
	 * @return the auto renew quantity
	 */
	public byte getAutoRenewQuantity() {
		return autoRenewQuantity;
	}

	/**
	 * Gets the class code.
	 * 
	 * @return the class code
	 */
	public ITSOCodeResolver.AccomodationClassCode getClassCode() {
		return classCode;
	}

	/**
	 * Gets the validity code.
	 * 
	 * @return the validity code
	 */
	public byte getValidityCode() {
		return validityCode;
	}

	/**
	 * Gets the validity start dts.
	 * 
	 * @return the validity start dts
	 */
	public Calendar getValidityStartDTS() {
		return validityStartDTS;
	}

	/**
	 * Gets the promotion code.
	 * 
	 * @return the promotion code
	 */
	public short getPromotionCode() {
		return promotionCode;
	}

	/**
	 * Gets the valid on day code.
	 * 
	 * @return the valid on day code
	 */
	public DayOfWeek getValidOnDayCode() {
		return validOnDayCode;
	}

	/**
	 * Gets the num adults.
	 * 
	 * @return the num adults
	 */
	public short getNumAdults() {
		return adults;
	}

	/**
	 * Gets the num children.
	 * 
	 * @return the num children
	 */
	public short getNumChildren() {
		return children;
	}

	/**
	 * Gets the num concession.
	 * 
	 * @return the num concession
	 */
	public short getNumConcession() {
		return concession;
	}

	/**
	 * Gets the amount paid.
	 * 
	 * @return the amount paid
	 */
	public Amount getAmountPaid() {
		return amountPaid;
	}

	/**
	 * Gets the cPICC.
	 * 
	 * @return the cPICC
	 */
	public int getCPICC() {
		return cpicc;
	}

	/**
	 * Gets the valid at or from.
	 * 
	 * @return the valid at or from
	 */
	public LOC1 getValidAtOrFrom() {
		return validAtOrFrom;
	}

	/**
	 * Gets the valid to.
	 * 
	 * @return the valid to
	 */
	public LOC1 getValidTo() {
		return validTo;
	}

	/**
	 * Gets the pass duration.
	 * 
	 * @return the pass duration
	 */
	public short getPassDuration() {
		return passDuration;
	}

	/**
	 * Gets the route code.
	 * 
	 * @return the route code
	 */
	public String getRouteCode() {
		return routeCode;
	}

	/**
	 * To string.
	 * 
	 * @return the string
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(super.toString());

		sb.append(", removeDate=");
		sb.append(removeDate);
		sb.append(", productRetailer=");
		sb.append(productRetailer);
		sb.append(", isTransferable=");
		sb.append(isTransferable());
		sb.append(", printTicket=");
		sb.append(getPrintTicket());
		sb.append(", printReceipt=");
		sb.append(getPrintReceipt());
		sb.append(", isValidOffPeakOnly=");
		sb.append(isValidOffPeakOnly());
		sb.append(", isValidAMWeekdays=");
		sb.append(isValidAMWeekdays());
		sb.append(", isValidPMWeekdays=");
		sb.append(isValidPMWeekdays());
		sb.append(", isValidAMSaturdays=");
		sb.append(isValidAMSaturdays());
		sb.append(", isValidPMSaturdays=");
		sb.append(isValidPMSaturdays());
		sb.append(", isValidAMSundays=");
		sb.append(isValidAMSundays());
		sb.append(", isValidPMSundays=");
		sb.append(isValidPMSundays());
		sb.append(", isValidPublicHols=");
		sb.append(isValidPublicHols());
		sb.append(", passbackTime=");
		sb.append(passbackTime);
		sb.append(", issueDate=");
		sb.append(CalendarUtils.getRTDSFormattedDateWithTime(issueDate));
		sb.append(", expiryTime=");
		sb.append(expiryTime);



		// expiry date from the directory entry, with the expiry time in minutes
		Calendar cal = CalendarUtils.createITSOBaseDate();


		cal.clear();
		cal.setTime(super.getIPEDirEntry().getExpiryDate().getTime());
		// The expiry time counts minutes from midnight of the expiry date: 1050 gives 17:30.
		cal.set(Calendar.HOUR_OF_DAY, expiryTime / 60);
		cal.set(Calendar.MINUTE, expiryTime % 60);

		sb.append(", ExpiryDateWithTime=");
		sb.append(CalendarUtils.getRTDSFormattedDateWithTime(cal));

		sb.append(", autoRenewQuantity=");
		sb.append(autoRenewQuantity);
		sb.append(", classCode=");
		sb.append(classCode);
		sb.append(", validityCode=0x");
		sb.append(Integer.toHexString(validityCode));
		sb.append(", validityStartDTS=");
		sb.append(CalendarUtils.getRTDSFormattedDateWithTime(validityStartDTS));
		sb.append(", promotionCode=0x");
		sb.append(Integer.toHexString(promotionCode));
		sb.append(", validOnDayCode=");
		sb.append(validOnDayCode);
		sb.append(", adults=");
		sb.append(adults);
		sb.append(", children=");
		sb.append(children);

		sb.append(", concession=");
		sb.append(concession);
		sb.append(", amountPaid=");
		sb.append(amountPaid);



		if (isCPICCPresent()) {
			sb.append(", concPassIssuerCostCentre=");
			sb.append(cpicc);
		}



		if (isValidAtOrFromPresent()) {
			sb.append(", validAtOrFrom=");
			sb.append(validAtOrFrom);
		}



		if (isValidToPresent()) {
			sb.append(", validTo=");
			sb.append(validTo);
		}



		if (isPassDurationPresent()) {


			sb.append(", passDuration=");
			sb.append(passDuration);
		}



		if (isRouteCodePresent()) {
			sb.append(", routeCode=0x");
			sb.append(routeCode);
		}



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
