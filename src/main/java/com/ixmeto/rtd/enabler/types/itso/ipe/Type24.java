/*
 * Decodes one Type24 IPE from its raw byte image into typed fields and exposes them through
 * getters. The constructor walks the array once with a running offset. It reads a fixed head of
 * packed bit fields up to offset 29, then four variable-length LOC1 locations, then a fixed block
 * of route, dates, days and amount. Repeated sections follow, each sized by a count taken from the
 * head, then an optional passenger block gated by the IPE header bitmap. Each nested class decodes
 * one entry from a start offset and, where the entry holds LOC1 values, records its byte length so
 * the caller can advance.
 */
package com.ixmeto.rtd.enabler.types.itso.ipe;

import com.ixmeto.rtd.enabler.common.ByteUtils;
import com.ixmeto.rtd.enabler.common.CalendarUtils;
import com.ixmeto.rtd.enabler.types.itso.Amount;
import com.ixmeto.rtd.enabler.types.itso.DayOfWeek;
import com.ixmeto.rtd.enabler.types.itso.IPEDirEntry;
import com.ixmeto.rtd.enabler.types.itso.ITSOCodeResolver;
import com.ixmeto.rtd.enabler.types.itso.LOC1;
import com.ixmeto.rtd.enabler.types.itso.vrdg.VRType24;
import com.ixmeto.rtd.enabler.types.itso.vrdg.ValueRecord;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Calendar;

public class Type24 extends IPE
{

	private short removeDate;
	private int productRetailer;
	/**
	 * 12-bit value made of all of byte 5 followed by the high nibble of byte 6; the boolean flag
	 * getters each test one bit of it, positions 0 to 9.
	 */
	private int flags;
	private byte productTypeEncoding;
	private String ticketNum;
	private byte numAssociatedIPEs;
	/**
	 * Each of the eight num* counts sizes the array of the same section, so a zero count gives an
	 * empty array rather than null.
	 */
	private byte numDiscounts;
	private byte numSupplements;
	private byte numTransferTypes;
	private byte numInterchanges;
	private byte numRestrictionTimeBands;
	private byte numVehicleSpecificRestrictions;
	private byte numRoutingPoints;
	private ITSOCodeResolver.AccomodationClassCode classCode;
	private byte autoRenewTimeAfterExpiry;
	private short numJourneysSold;
	private short outPeriodValidity;
	private short rtnPeriodValidity;
	private String operatorSpecificity;
	private String faresTypeOfTicket;
	private short numAdults;
	private short numChildren;
	private short numConcession;
	private String idDocRef;
	private LOC1 origin;
	private LOC1 destination;
	private LOC1 altOrigin;
	private LOC1 altDestination;
	private String routeCode;
	private Calendar outPortionValidFrom;
	private Calendar rtnPortionValidFrom;
	private String restrictionCode;
	private DayOfWeek daysCanTravel;
	private DayOfWeek daysRstrnApplies;
	private Amount amountPaid;
	private LOC1 vendorLocation;
	private short[] associatedIPEs;
	private Discount[] discounts;
	private String[] supplements;
	private Interchange[] interchanges;
	private Transfer[] transfers;
	private Restriction[] restrictions;
	private VehicleRestriction[] vehicleRestrictions;
	private RoutingPoint[] routingPoints;
	/**
	 * Stays null when isPaxDetailPresent() was false at construction, so getPaxDetails() can
	 * return null.
	 */
	private PaxDetails paxDetails;

	/**
	 * Every offset after the four origin/destination LOC1 values depends on their encoded lengths,
	 * so nextIndex must be advanced exactly by each piece read. Direct indexing past the array end
	 * throws ArrayIndexOutOfBoundsException, which is a subtype of the declared
	 * IndexOutOfBoundsException.
	 */
	Type24(IPEDirEntry directoryEntry, byte[] byteArray) throws IndexOutOfBoundsException
	{
		super(directoryEntry, byteArray, 0);
		this.removeDate = ByteUtils.b2s(byteArray[2]);
		// Big-endian unsigned 16-bit value from bytes 3 and 4; for example 0x01, 0x2C gives 256 +
		// 44 = 300.
		this.productRetailer = ((byteArray[3] & 0xFF) << 8) | (byteArray[4] & 0xFF);
		// The shift binds tighter than the OR, so the high nibble of byte 6 is moved down before
		// joining; for example byte 5 = 0x81 and byte 6 = 0x3A give 0x810 | 0x3 = 0x813.
		this.flags = ((((byteArray[5]) & 0xFF) << 4) | (byteArray[6] & 0xF0) >>> 4);
		this.productTypeEncoding = (byte) (byteArray[6] & 0xF);
		this.ticketNum = ByteUtils.byteArrayToString(byteArray, 7, 4);
		// Byte 11 holds four 2-bit counts, most significant first, so each of these four sections
		// has at most 3 entries.
		this.numAssociatedIPEs = (byte) ((byteArray[11] & 0xC0) >>> 6);
		this.numDiscounts = (byte) ((byteArray[11] & 0x30) >>> 4);
		this.numSupplements = (byte) ((byteArray[11] & 0x0C) >>> 2);
		this.numTransferTypes = (byte) (byteArray[11] & 0x03);
		// From byte 12 onward a contiguous bit stream runs through byte 17: 3+3+3 count bits, 3
		// class bits, 6 auto-renew bits and three 9-bit values, 48 bits in all.
		this.numInterchanges = (byte) ((byteArray[12] & 0xE0) >>> 5);
		this.numRestrictionTimeBands = (byte) ((byteArray[12] & 0x1C) >>> 2);
		// The 3-bit count straddles a byte boundary: the low 2 bits of byte 12 become the high
		// bits and the top bit of byte 13 the low bit; for example 0b10 and 1 give 0b101 = 5.
		this.numVehicleSpecificRestrictions = (byte) (((byteArray[12] & 0x3) << 1) | (byteArray[13] & 0x80) >>> 7);
		this.numRoutingPoints = (byte) ((byteArray[13] & 0x70) >>> 4);
		// The 3-bit value, 0 to 7, is used as an ordinal into the enum, so an ordinal at or beyond
		// the enum's constant count throws ArrayIndexOutOfBoundsException.
		this.classCode = ITSOCodeResolver.AccomodationClassCode.values()[(byteArray[13] & 0x0E) >>> 1];
		// 6-bit value, 0 to 63: the last bit of byte 13 becomes bit 5 and the top five bits of
		// byte 14 fill bits 4 to 0.
		this.autoRenewTimeAfterExpiry = (byte) (((byteArray[13] & 0x01) << 5) | (byteArray[14] & 0xF8) >>> 3);
		// 9-bit value, 0 to 511, from the low 3 bits of byte 14 and the top 6 bits of byte 15; for
		// example 0b001 and 0b000010 give 64 + 2 = 66.
		this.numJourneysSold = (short) (((byteArray[14] & 0x7) << 6) | (byteArray[15] & 0xFC) >>> 2);
		this.outPeriodValidity = (short) (((byteArray[15] & 0x3) << 7) | (byteArray[16] & 0xFE) >>> 1);
		// The last bit of byte 16 is bit 8 and all of byte 17 is bits 7 to 0, which ends the
		// packed run exactly on a byte boundary.
		this.rtnPeriodValidity = (short) (((byteArray[16] & 0x1) << 8) | (byteArray[17] & 0xFF));
		this.operatorSpecificity = ByteUtils.byteArrayToString(byteArray, 18, 2);
		this.faresTypeOfTicket = ByteUtils.byteArrayToString(byteArray, 20, 3);
		this.numAdults = ByteUtils.b2s(byteArray[23]);
		this.numChildren = ByteUtils.b2s(byteArray[24]);
		this.numConcession = ByteUtils.b2s(byteArray[25]);
		this.idDocRef = ByteUtils.byteArrayToString(byteArray, 26, 4);
		// Origin starts at fixed offset 30; each following LOC1 starts where the previous one's
		// full encoding ends, so their sizes determine every later offset.
		this.origin = new LOC1(30, byteArray);
		int nextIndex = 30 + origin.getFullLOC1().length;
		this.destination = new LOC1(nextIndex, byteArray);
		nextIndex = nextIndex + destination.getFullLOC1().length;
		this.altOrigin = new LOC1(nextIndex, byteArray);
		nextIndex = nextIndex + altOrigin.getFullLOC1().length;
		this.altDestination = new LOC1(nextIndex, byteArray);
		nextIndex = nextIndex + altDestination.getFullLOC1().length;
		// From here on the layout is fixed relative to nextIndex: route 5 bytes, two date-time
		// values at +5 and +8, restriction code at +11, the two day masks at +13 and +14, and the
		// amount at +15 to +19, 20 bytes in all.
		this.routeCode = ByteUtils.byteArrayToString(byteArray, nextIndex, 5);
		this.outPortionValidFrom = CalendarUtils.byteArrayToDTS(byteArray, nextIndex + 5);
		this.rtnPortionValidFrom = CalendarUtils.byteArrayToDTS(byteArray, nextIndex + 8);
		this.restrictionCode = ByteUtils.byteArrayToString(byteArray, nextIndex + 11, 2);
		this.daysCanTravel = new DayOfWeek(ByteUtils.b2s(byteArray[nextIndex + 13]));
		this.daysRstrnApplies = new DayOfWeek(ByteUtils.b2s(byteArray[nextIndex + 14]));
		// Amount paid is packed as two 4-bit fields in one byte followed by a
		// 4-byte value, so the primitive is built by hand.
		byte firstBits = byteArray[nextIndex + 15];
		// Bytes +16 to +18 supply the top three bytes of a big-endian 32-bit int; the next line
		// ORs in byte +19 as the lowest byte.
		int highOrderInt = (byteArray[nextIndex + 16] & 0xFF) << 24 | ((byteArray[nextIndex + 17] & 0xFF) << 16)
				| ((byteArray[nextIndex + 18] & 0xFF) << 8);
		// Example: bytes 0x00, 0x00, 0x01, 0xF4 give 500; a first byte of 0x80 or above makes the
		// int negative.
		int amount = (byteArray[nextIndex + 19] & 0xFF) | highOrderInt;
		// The low nibble of the leading byte is passed as the first argument and the high nibble
		// as the second.
		this.amountPaid = new Amount((byte) (firstBits & 0xF), (byte) ((firstBits & 0xF0) >>> 4), amount);
		// Skips the 20-byte fixed block so nextIndex points at the vendor location.
		nextIndex = nextIndex + 20;
		this.vendorLocation = new LOC1(nextIndex, byteArray);
		nextIndex = nextIndex + vendorLocation.getFullLOC1().length;
		// Associated IPEs are represented in the array by byte values. So cast
		// to short...
		this.associatedIPEs = new short[numAssociatedIPEs];
		for (int index = 0; index < numAssociatedIPEs; index++)
		{
			associatedIPEs[index] = ByteUtils.b2s(byteArray[nextIndex]);
			nextIndex++;
		}
		// Discount entries are a fixed 11 bytes, matching the offsets +0 to +10 that Discount
		// reads.
		this.discounts = new Discount[numDiscounts];
		for (int index = 0; index < numDiscounts; index++)
		{
			discounts[index] = new Discount(nextIndex, byteArray);
			nextIndex = nextIndex + 11;
		}
		this.supplements = new String[numSupplements];
		for (int index = 0; index < numSupplements; index++)
		{
			// Decoded with the platform default charset; trim() then strips padding spaces and
			// control characters from both ends.
			supplements[index] = new String(byteArray, nextIndex, 3);
			supplements[index] = supplements[index].trim();
			nextIndex = nextIndex + 3;
		}
		// Interchange, Restriction, VehicleRestriction and RoutingPoint entries embed LOC1 values,
		// so the loops advance by each entry's measured length rather than a constant.
		this.interchanges = new Interchange[numInterchanges];
		for (int index = 0; index < numInterchanges; index++)
		{
			interchanges[index] = new Interchange(nextIndex, byteArray);
			nextIndex = nextIndex + interchanges[index].length;
		}
		// Transfer entries are a fixed 3 bytes, matching the offsets +0 to +2 that Transfer reads.
		this.transfers = new Transfer[numTransferTypes];
		for (int index = 0; index < numTransferTypes; index++)
		{
			transfers[index] = new Transfer(nextIndex, byteArray);
			nextIndex = nextIndex + 3;
		}
		this.restrictions = new Restriction[numRestrictionTimeBands];
		for (int index = 0; index < numRestrictionTimeBands; index++)
		{
			restrictions[index] = new Restriction(nextIndex, byteArray);
			nextIndex = nextIndex + restrictions[index].length;
		}
		this.vehicleRestrictions = new VehicleRestriction[numVehicleSpecificRestrictions];
		for (int index = 0; index < numVehicleSpecificRestrictions; index++)
		{
			vehicleRestrictions[index] = new VehicleRestriction(nextIndex, byteArray);
			nextIndex = nextIndex + vehicleRestrictions[index].length;
		}
		this.routingPoints = new RoutingPoint[numRoutingPoints];
		for (int index = 0; index < numRoutingPoints; index++)
		{
			routingPoints[index] = new RoutingPoint(nextIndex, byteArray);
			nextIndex = nextIndex + routingPoints[index].length;
		}
		// Presence is taken from the header bitmap, not from the passenger-details bit in flags;
		// when absent, no bytes are consumed and paxDetails stays null.
		if (isPaxDetailPresent())
		{
			this.paxDetails = new PaxDetails(nextIndex, byteArray);
			// 21 bytes: a 20-byte name plus one byte whose top two bits hold the gender ordinal.
			nextIndex = nextIndex + 21;
		}
		// This must run last, because it receives the offset just past every Type24 field. Any
		// read added above that is not counted in nextIndex would misplace what parseFields reads.
		parseFields(byteArray, nextIndex);
	}

	/**
	 * Tests bit 1 of the bitmap from the inherited header; the constructor relies on this to
	 * decide whether to decode PaxDetails, and toString uses it to decide whether to print them.
	 */
	public boolean isPaxDetailPresent()
	{
		return ByteUtils.isBitSet(super.getHeader().getBitMap(), 1);
	}

	/**
	 * Reads bit 2 of the same header bitmap that isPaxDetailPresent uses.
	 */
	public boolean getAreOptionalFieldsPresent()
	{
		return ByteUtils.isBitSet(super.getHeader().getBitMap(), 2);
	}

	public boolean isNumReservationsPresent()
	{
		return ByteUtils.isBitSet(super.getHeader().getBitMap(), 3);
	}

	/**
	 * The getters from here to isAutoRenewEnabled each test one position, 0 to 9, of the 12-bit
	 * flags value, using ByteUtils.isBitSet's bit numbering.
	 */
	public boolean getContainsFollowOn()
	{
		return ByteUtils.isBitSet(flags, 0);
	}

	public boolean getContainsDuplicate()
	{
		return ByteUtils.isBitSet(flags, 1);
	}

	public boolean getContainsReplacement()
	{
		return ByteUtils.isBitSet(flags, 2);
	}

	public boolean getContainsUnfufilledWarrant()
	{
		return ByteUtils.isBitSet(flags, 3);
	}

	public boolean getContainsCarnet()
	{
		return ByteUtils.isBitSet(flags, 4);
	}

	public boolean isTestTicket()
	{
		return ByteUtils.isBitSet(flags, 5);
	}

	/**
	 * Reads the flags field, whereas isPaxDetailPresent reads the header bitmap; the two are
	 * separate bits of separate values.
	 */
	public boolean getContainsPassengerDetails()
	{
		return ByteUtils.isBitSet(flags, 6);
	}

	public boolean isReservationMandatory()
	{
		return ByteUtils.isBitSet(flags, 7);
	}

	public boolean isCompanionPermitted()
	{
		return ByteUtils.isBitSet(flags, 8);
	}

	public boolean isAutoRenewEnabled()
	{
		return ByteUtils.isBitSet(flags, 9);
	}

	public short getRemoveDate()
	{
		return removeDate;
	}

	public int getProductRetailer()
	{
		return productRetailer;
	}

	public int getFlags()
	{
		return flags;
	}

	public byte getProductTypeEncoding()
	{
		return productTypeEncoding;
	}

	public String getTicketNum()
	{
		return ticketNum;
	}

	public byte getNumAssociatedIPEs()
	{
		return numAssociatedIPEs;
	}

	public byte getNumDiscounts()
	{
		return numDiscounts;
	}

	public byte getNumSupplements()
	{
		return numSupplements;
	}

	public byte getNumTransferTypes()
	{
		return numTransferTypes;
	}

	public byte getNumInterchanges()
	{
		return numInterchanges;
	}

	public byte getNumRestrictionTimeBands()
	{
		return numRestrictionTimeBands;
	}

	public byte getNumVehicleSpecificRestrictions()
	{
		return numVehicleSpecificRestrictions;
	}

	public byte getNumRoutingPoints()
	{
		return numRoutingPoints;
	}

	public byte getAutoRenewTimeAfterExpiry()
	{
		return autoRenewTimeAfterExpiry;
	}

	public short getNumJourneysSold()
	{
		return numJourneysSold;
	}

	public short getOutPeriodValidity()
	{
		return outPeriodValidity;
	}

	public short getRtnPeriodValidity()
	{
		return rtnPeriodValidity;
	}

	public String getOperatorSpecificity()
	{
		return operatorSpecificity;
	}

	public String getFaresTypeOfTicket()
	{
		return faresTypeOfTicket;
	}

	public short getNumAdults()
	{
		return numAdults;
	}

	public short getNumChildren()
	{
		return numChildren;
	}

	public short getNumConcession()
	{
		return numConcession;
	}

	public String getIdDocRef()
	{
		return idDocRef;
	}

	public LOC1 getOrigin()
	{
		return origin;
	}

	public LOC1 getDestination()
	{
		return destination;
	}

	public LOC1 getAltOrigin()
	{
		return altOrigin;
	}

	public LOC1 getAltDestination()
	{
		return altDestination;
	}

	public Calendar getOutPortionValidFrom()
	{
		return outPortionValidFrom;
	}

	public Calendar getRtnPortionValidFrom()
	{
		return rtnPortionValidFrom;
	}

	public String getRestrictionCode()
	{
		return restrictionCode;
	}

	public DayOfWeek getDaysTravelPermitted()
	{
		return daysCanTravel;
	}

	public DayOfWeek getDaysRestrictionApplies()
	{
		return daysRstrnApplies;
	}

	public LOC1 getVendorLocation()
	{
		return vendorLocation;
	}

	public ITSOCodeResolver.AccomodationClassCode getClassCode()
	{
		return classCode;
	}

	public Amount getAmountPaid()
	{
		return amountPaid;
	}

	public String getRouteCode()
	{
		return routeCode;
	}

	/**
	 * The array getters return shallow copies, so callers can reorder or replace slots without
	 * touching this object, but the element objects themselves are shared.
	 */
	public short[] getAssociatedIPEs()
	{
		return associatedIPEs.clone();
	}

	public Discount[] getDiscounts()
	{
		return discounts.clone();
	}

	public String[] getSupplements()
	{
		return supplements.clone();
	}

	public Interchange[] getInterchanges()
	{
		return interchanges.clone();
	}

	public Transfer[] getTransfers()
	{
		return transfers.clone();
	}

	public Restriction[] getRestrictions()
	{
		return restrictions.clone();
	}

	public VehicleRestriction[] getVehicleRestrictions()
	{
		return vehicleRestrictions.clone();
	}

	public RoutingPoint[] getRoutingPoints()
	{
		return routingPoints.clone();
	}

	public PaxDetails getPaxDetails()
	{
		return paxDetails;
	}

	/**
	 * Calls the IPE implementation directly through super, so the override below, which routes
	 * here, does not recurse. A newest record that is not a VRType24 raises ClassCastException,
	 * while a null result passes through the cast unchanged.
	 */
	public VRType24 getNewestVR_2()
	{
		return (VRType24) super.getNewestVR();
	}

	/*
	 * Delegates to getNewestVR_2(), which returns the record typed as VRType24.
	 */
	@Override
	public ValueRecord getNewestVR()
	{
		return getNewestVR_2();
	}

	/**
	 * One 11-byte discount entry: a 5-byte code, a 4-byte big-endian amount, then a 10-bit
	 * percentage and a 5-bit code type packed into the last two bytes.
	 */
	public static class Discount implements Serializable
	{

		private String discountCode;
		private int discountAmount;
		private short discountPercentage;
		private String discountCodeType;

		private Discount(int index, byte[] byteArray) throws IndexOutOfBoundsException
		{
			this.discountCode = ByteUtils.byteArrayToString(byteArray, index, 5);
			// Same big-endian assembly as the amount paid, so a leading byte of 0x80 or above
			// yields a negative int.
			this.discountAmount = ((byteArray[index + 5] & 0xFF) << 24) | ((byteArray[index + 6] & 0xFF) << 16)
					| ((byteArray[index + 7] & 0xFF) << 8) | (byteArray[index + 8] & 0xFF);
			// 10-bit value, 0 to 1023: byte +9 is shifted up two and the top two bits of byte +10
			// fill bits 1 and 0. The masked value is non-negative, so the signed shift behaves
			// like an unsigned one.
			this.discountPercentage = (short) (((byteArray[index + 9] & 0xFF) << 2) | (byteArray[index + 10] & 0xC0) >> 6);
			// Bits 5 to 1 of byte +10 give a value of 0 to 31 before conversion to text; bit 0 of
			// that byte is not read here.
			this.discountCodeType = ByteUtils.byteToString((byte) ((byteArray[index + 10] & 0x3E) >>> 1));
		}

		public String getDiscountCode()
		{
			return discountCode;
		}

		public int getDiscountAmount()
		{
			return discountAmount;
		}

		public short getDiscountPercentage()
		{
			return discountPercentage;
		}

		public String getDiscountCodeType()
		{
			return discountCodeType;
		}

		@Override
		public String toString()
		{
			final String m_name = "Discount [discountCode=";
			// The "0x" prefix is added as literal text and does not change the stored code.
			final String m_discountCode = "0x" + discountCode;
			final String m_discountAmount = ", discountAmount=";
			final String m_discountPercentage = ", discountPercentage=";
			final String m_discountCodeType = ", discountCodeType=";
			StringBuilder builder = new StringBuilder(100);
			builder.append(m_name).append(m_discountCode).append(m_discountAmount).append(discountAmount)
					.append(m_discountPercentage).append(discountPercentage).append(m_discountCodeType)
					.append(discountCodeType).append("]");
			return builder.toString();
		}

	}

	/**
	 * One interchange entry: an exit LOC1, an entry LOC1 and one byte whose top six bits hold the
	 * permitted time.
	 */
	public static class Interchange implements Serializable
	{

		private LOC1 exit;
		private LOC1 entry;
		private byte permittedTime;
		// Number of bytes this entry occupies in the array
		private int length;

		private Interchange(int index, byte[] byteArray) throws IndexOutOfBoundsException
		{
			int start = index;
			this.exit = new LOC1(index, byteArray);
			index = index + exit.getFullLOC1().length;
			this.entry = new LOC1(index, byteArray);
			index = index + entry.getFullLOC1().length;
			// Only the top six bits are kept, range 0 to 63; the low two bits of the byte are
			// dropped.
			this.permittedTime = (byte) ((byteArray[index] & 0xFC) >>> 2);
			// Counts both LOC1 encodings plus the trailing byte; for example 5-byte exit and entry
			// locations give length 11.
			this.length = index + 1 - start;
		}

		public LOC1 getInterchangeExit()
		{
			return exit;
		}

		public LOC1 getInterchangeEntry()
		{
			return entry;
		}

		public byte getPermittedInterchangeTime()
		{
			return permittedTime;
		}

		@Override
		public String toString()
		{
			final String m_name = "Interchange [exit=";
			final String m_entry = ", entry=";
			final String m_permittedTime = ", permittedTime=";
			StringBuilder builder = new StringBuilder(100);
			builder.append(m_name).append(exit).append(m_entry).append(entry).append(m_permittedTime)
					.append(permittedTime).append("]");
			return builder.toString();
		}
	}

	/**
	 * One 3-byte transfer entry: an entitlement byte, a 9-bit transfer count and a 6-bit extended
	 * validity period.
	 */
	public static class Transfer implements Serializable
	{

		private short entitlementType;
		private int numTransfers;
		private byte extendedValidityPeriod;

		private Transfer(int index, byte[] byteArray) throws IndexOutOfBoundsException
		{
			this.entitlementType = ByteUtils.b2s(byteArray[index]);
			// 9-bit value, 0 to 511: byte +1 is shifted up one and the top bit of byte +2 becomes
			// bit 0; for example 0x02 and 0x80 give 4 + 1 = 5.
			this.numTransfers = ((byteArray[index + 1] & 0xFF) << 1) | ((byteArray[index + 2] & 0x80) >>> 7);
			// Takes the low six bits of byte +2; bit 6 of that byte is read by neither field.
			this.extendedValidityPeriod = (byte) (byteArray[index + 2] & 0x3F);
		}

		public short getEntitlementType()
		{
			return entitlementType;
		}

		public int getNumTransfers()
		{
			return numTransfers;
		}

		public byte getExtendedValidityPeriod()
		{
			return extendedValidityPeriod;
		}

		@Override
		public String toString()
		{
			final String m_name = "Transfer [entitlementType=";
			final String m_numTransfers = ", numTransfers=";
			final String m_extendedValidityPeriod = ", extendedValidityPeriod=";
			StringBuilder builder = new StringBuilder(100);
			builder.append(m_name).append(entitlementType).append(m_numTransfers).append(numTransfers)
					.append(m_extendedValidityPeriod).append(extendedValidityPeriod).append("]");
			return builder.toString();
		}
	}

	/**
	 * One time-band restriction: a 2-byte operator field, a LOC1 location, then 4 packed bytes
	 * holding a 2-bit flag, two 11-bit times and two booleans.
	 */
	public static class Restriction implements Serializable
	{

		private String operatorApplicability;
		private LOC1 locationApplicability;
		private byte timeBandFlag;
		private short startTime;
		private short endTime;
		private boolean onArrive;
		private boolean isValidInTimeBand;
		// Number of bytes this entry occupies in the array
		private int length;

		private Restriction(int index, byte[] byteArray) throws IndexOutOfBoundsException
		{
			int start = index;
			// These defaults are always overwritten further down, because every path through the
			// constructor reaches the reads of byte +3.
			this.onArrive = false;
			this.isValidInTimeBand = false;
			this.operatorApplicability = ByteUtils.byteArrayToString(byteArray, index, 2);
			index = index + 2;
			this.locationApplicability = new LOC1(index, byteArray);
			index = index + locationApplicability.getFullLOC1().length;
			this.timeBandFlag = (byte) ((byteArray[index] & 0xC0) >>> 6);
			// 11-bit start time: the low six bits of the first packed byte are shifted up five and
			// the top five bits of the next byte fill the rest, range 0 to 2047.
			this.startTime = (short) ((byteArray[index] & 0x3F) << 5 | (byteArray[index + 1] & 0xF8) >>> 3);
			// 11-bit end time from the low three bits of the second packed byte and all of the
			// third.
			this.endTime = (short) ((byteArray[index + 1] & 0x7) << 8 | (byteArray[index + 2] & 0xFF));
			this.onArrive = (byteArray[index + 3] & 0x80) == 128 ? true : false;
			this.isValidInTimeBand = (byteArray[index + 3] & 0x40) == 64 ? true : false;
			// Length is 2 operator bytes, plus the LOC1 size, plus 4 packed bytes; for example a
			// 5-byte LOC1 gives 11.
			this.length = index + 4 - start;
		}

		public String getOperatorApplicability()
		{
			return operatorApplicability;
		}

		public LOC1 getLocationApplicability()
		{
			return locationApplicability;
		}

		public byte getTimeBandFlag()
		{
			return timeBandFlag;
		}

		public short getStartTime()
		{
			return startTime;
		}

		public short getEndTime()
		{
			return endTime;
		}

		public boolean isOnArrive()
		{
			return onArrive;
		}

		public boolean isValidInTimeBand()
		{
			return isValidInTimeBand;
		}

		@Override
		public String toString()
		{
			final String m_name = "Restriction [operatorApplicability=";
			final String m_locationApplicability = ", locationApplicability=";
			final String m_timeBandFlag = ", timeBandFlag=";
			final String m_startTime = ", startTime=";
			final String m_endTime = ", endTime=";
			final String m_onArrive = ", onArrive=";
			final String m_isValidInTimeBand = ", isValidInTimeBand=";
			StringBuilder builder = new StringBuilder(100);
			builder.append(m_name).append(operatorApplicability).append(m_locationApplicability)
					.append(locationApplicability).append(m_timeBandFlag).append(timeBandFlag).append(m_startTime)
					.append(startTime).append(m_endTime).append(endTime).append(m_onArrive).append(onArrive)
					.append(m_isValidInTimeBand).append(isValidInTimeBand).append("]");
			return builder.toString();
		}
	}

	/**
	 * One vehicle-specific restriction: a LOC1 departure location, a 6-byte service id, then two
	 * bytes holding an 11-bit departure time and one flag bit.
	 */
	public static class VehicleRestriction implements Serializable
	{

		private LOC1 departureLocation;
		private String serviceID;
		private short vehicleDepartureTime;
		private boolean isRestriction;
		// Number of bytes this entry occupies in the array
		private int length;

		private VehicleRestriction(int index, byte[] byteArray) throws IndexOutOfBoundsException
		{
			int start = index;
			// These nulls and false are replaced by the reads below before the constructor
			// returns, unless a read throws first.
			this.departureLocation = null;
			this.serviceID = null;
			this.isRestriction = false;
			this.departureLocation = new LOC1(index, byteArray);
			index = index + departureLocation.getFullLOC1().length;
			this.serviceID = ByteUtils.byteArrayToString(byteArray, index, 6);
			// 11-bit time: byte +6 is shifted up three and the top three bits of byte +7 are
			// appended, range 0 to 2047.
			this.vehicleDepartureTime = (short) (((byteArray[index + 6] & 0xFF) << 3) | (byteArray[index + 7] & 0xE0) >>> 5);
			// Tests position 4 of byte +7 using ByteUtils.isBitSet's bit numbering.
			this.isRestriction = ByteUtils.isBitSet(byteArray[index + 7], 4);
			// Length is the LOC1 size plus 8 fixed bytes.
			this.length = index + 8 - start;
		}

		public LOC1 getDepartureLocation()
		{
			return departureLocation;
		}

		public String getServiceID()
		{
			return serviceID;
		}

		public short getVehicleDepartureTime()
		{
			return vehicleDepartureTime;
		}

		public boolean isRestriction()
		{
			return isRestriction;
		}

		@Override
		public String toString()
		{
			final String m_name = "VehicleRestriction [departureLocation=";
			final String m_serviceID = ", serviceID=";
			final String m_vehicleDepartureTime = ", vehicleDepartureTime=";
			final String m_isRestriction = ", isRestriction=";
			StringBuilder builder = new StringBuilder(100);
			builder.append(m_name).append(departureLocation).append(m_serviceID).append("0x").append(serviceID)
					.append(m_vehicleDepartureTime).append(vehicleDepartureTime).append(m_isRestriction)
					.append(isRestriction).append("]");
			return builder.toString();
		}
	}

	/**
	 * One routing point: a LOC1 location followed by one byte whose top two bits, value 0 to 3,
	 * become viaNotVia as text.
	 */
	public static class RoutingPoint implements Serializable
	{

		private LOC1 location;
		private String viaNotVia;
		// Number of bytes this entry occupies in the array
		private int length;

		private RoutingPoint(int index, byte[] byteArray) throws IndexOutOfBoundsException
		{
			int start = index;
			this.location = null;
			this.location = new LOC1(index, byteArray);
			index = index + location.getFullLOC1().length;
			this.viaNotVia = ByteUtils.byteToString((byte) ((byteArray[index] & 0xC0) >> 6));
			// Length is the LOC1 size plus the single via/not-via byte.
			this.length = index + 1 - start;
		}

		public LOC1 getRoutingLocation()
		{
			return location;
		}

		public String getViaNotVia()
		{
			return viaNotVia;
		}

		@Override
		public String toString()
		{
			final String m_name = "RoutingPoint [routingLocation=";
			final String m_viaNotVia = ", viaNotVia=";
			StringBuilder builder = new StringBuilder(100);
			builder.append(m_name).append(location).append(m_viaNotVia)
					.append(viaNotVia).append("]");
			return builder.toString();
		}

	}

	/**
	 * Passenger block of 21 bytes: a 20-byte name decoded with the platform default charset and
	 * trimmed, then a gender ordinal in the top two bits of the last byte.
	 */
	public static class PaxDetails implements Serializable
	{

		private String name;
		private ITSOCodeResolver.Gender gender;

		private PaxDetails(int index, byte[] byteArray) throws IndexOutOfBoundsException
		{
			this.name = "";
			this.name = new String(byteArray, index, 20);
			this.name = name.trim();
			// The 2-bit ordinal, 0 to 3, indexes Gender.values(), so an ordinal at or beyond the
			// enum's constant count throws ArrayIndexOutOfBoundsException.
			gender = ITSOCodeResolver.Gender.values()[(byteArray[index + 20] & 0xC0) >>> 6];
		}

		public String getName()
		{
			return name;
		}

		public ITSOCodeResolver.Gender getGender()
		{
			return gender;
		}

		@Override
		public String toString()
		{
			final String m_name = "PaxDetails [name=";
			final String m_gender = ", gender=";
			StringBuilder builder = new StringBuilder(100);
			builder.append(m_name).append(name).append(m_gender)
					.append(gender).append("]");
			return builder.toString();
		}
	}

	/**
	 * Starts with the inherited IPE text and then lists every decoded field. Flags are printed
	 * through their getters, dates through CalendarUtils, and arrays through Arrays.toString,
	 * which uses each entry's toString. Passenger details and IIN are printed only when their
	 * presence tests pass. The text ends with the inherited instance id, seal and value record
	 * groups.
	 */
	@Override
	public String toString()
	{
		final String m_removeDate = ", removeDate=";
		final String m_productRetailer = ", productRetailer=";
		final String m_containsFollowOn = ", containsFollowOn=";
		final String m_containsDuplicate = ", containsDuplicate=";
		final String m_containsReplacement = ", containsReplacement=";
		final String m_containsUnfufilledWarrant = ", containsUnfufilledWarrant=";
		final String m_containsCarnet = ", containsCarnet=";
		final String m_isTestTicket = ", isTestTicket=";
		final String m_containsPassengerDetails = ", containsPassengerDetails=";
		final String m_isReservationMandatory = ", isReservationMandatory=";
		final String m_isCompanionPermitted = ", isCompanionPermitted=";
		final String m_isAutoRenewEnabled = ", isAutoRenewEnabled=";
		final String m_productTypeEncoding = ", productTypeEncoding=";
		final String m_ticketNum = ", ticketNum=";
		final String m_classCode = ", classCode=";
		final String m_autoRenewTimeAfterExpiry = ", AutoRenewAfterExpTime=";
		final String m_numJourneysSold = ", numJourneysSold=";
		final String m_outPeriodValidity = ", outPeriodValidity=";
		final String m_rtnPeriodValidity = ", rtnPeriodValidity=";
		final String m_operatorSpecificity = ", operatorSpecificity=";
		final String m_faresTypeOfTicket = ", faresTypeOfTicket=";
		final String m_numAdults = ", adults=";
		final String m_numChildren = ", children=";
		final String m_numConcession = ", concession=";
		final String m_idDocRef = ", idDocRef=";
		final String m_origin = ", origin=";
		final String m_destination = ", destination=";
		final String m_altOrigin = ", altOrigin=";
		final String m_altDestination = ", altDestination=";
		final String m_routeCode = ", routeCode=";
		final String m_outPortionValidFrom = ", outPortionValidFrom=";
		final String m_rtnPortionValidFrom = ", rtnPortionValidFrom=";
		final String m_restrictionCode = ", rstrnCode=";
		final String m_daysCanTravel = ", daysCanTravel=";
		final String m_daysRstrnApplies = ", daysRstrnApplies=";
		final String m_amountPaid = ", amountPaid=";
		final String m_vendorLocation = ", vendorLocation=";
		final String m_associatedIPEs = ", associatedIPEs=";
		final String m_discounts = ", discounts=";
		final String m_supplements = ", supplements=";
		final String m_interchanges = ", interchanges=";
		final String m_transfers = ", transfers=";
		final String m_restrictions = ", restrictions=";
		final String m_vehicleRestrictions = ", vehicleRstrns=";
		final String m_routingPoints = ", routingPoints=";
		final String m_paxDetails = ", paxDetails=";
		StringBuilder builder = new StringBuilder(100);
		builder.append(super.toString()).append(m_removeDate).append(removeDate).append(m_productRetailer)
				.append(productRetailer).append(m_containsFollowOn).append(getContainsFollowOn())
				.append(m_containsDuplicate).append(getContainsDuplicate()).append(m_containsReplacement)
				.append(getContainsReplacement()).append(m_containsUnfufilledWarrant)
				.append(getContainsUnfufilledWarrant()).append(m_containsCarnet).append(getContainsCarnet())
				.append(m_isTestTicket).append(isTestTicket()).append(m_containsPassengerDetails)
				.append(getContainsPassengerDetails()).append(m_isReservationMandatory)
				.append(isReservationMandatory()).append(m_isCompanionPermitted).append(isCompanionPermitted())
				.append(m_isAutoRenewEnabled).append(isAutoRenewEnabled()).append(m_productTypeEncoding)
				.append(productTypeEncoding).append(m_ticketNum).append(ticketNum).append(m_classCode)
				.append(classCode).append(m_autoRenewTimeAfterExpiry).append(autoRenewTimeAfterExpiry)
				.append(m_numJourneysSold).append(numJourneysSold).append(m_outPeriodValidity)
				.append(outPeriodValidity).append(m_rtnPeriodValidity).append(rtnPeriodValidity)
				.append(m_operatorSpecificity).append(operatorSpecificity).append(m_faresTypeOfTicket)
				.append(faresTypeOfTicket).append(m_numAdults).append(numAdults).append(m_numChildren)
				.append(numChildren).append(m_numConcession).append(numConcession).append(m_idDocRef).append("0x")
				.append(idDocRef).append(m_origin).append(origin).append(m_destination).append(destination)
				.append(m_altOrigin).append(altOrigin).append(m_altDestination).append(altDestination)
				.append(m_routeCode).append("0x").append(routeCode).append(m_outPortionValidFrom)
				.append(CalendarUtils.getRTDSFormattedDateWithTime(outPortionValidFrom))
				.append(m_rtnPortionValidFrom).append(CalendarUtils.getRTDSFormattedDateWithTime(rtnPortionValidFrom))
				.append(m_restrictionCode).append("0x").append(restrictionCode).append(m_daysCanTravel)
				.append(daysCanTravel).append(m_daysRstrnApplies).append(daysRstrnApplies).append(m_amountPaid)
				.append(amountPaid).append(m_vendorLocation).append(vendorLocation).append(m_associatedIPEs)
				.append(Arrays.toString(associatedIPEs)).append(m_discounts).append(Arrays.toString(discounts))
				.append(m_supplements).append(Arrays.toString(supplements)).append(m_interchanges)
				.append(Arrays.toString(interchanges)).append(m_transfers).append(Arrays.toString(transfers))
				.append(m_restrictions).append(Arrays.toString(restrictions)).append(m_vehicleRestrictions)
				.append(Arrays.toString(vehicleRestrictions)).append(m_routingPoints)
				.append(Arrays.toString(routingPoints));
		// Uses the same header-bit test as the constructor, so paxDetails is printed only when it
		// was decoded.
		if (isPaxDetailPresent())
		{
			builder.append(m_paxDetails).append(paxDetails);
		}
		if (isIINPresent())
		{
			final String m_IIN = ", IIN=";
			builder.append(m_IIN).append(iin);
		}
		final String m_instanceID = ", instanceID=";
		final String m_seal = ", seal=0x";
		final String m_vrdgs = ", VRDGs=";
		// The seal bytes are converted with ByteUtils.byteArrayToString after a literal "0x"
		// prefix, and getVRDGs() is appended through its own string form.
		builder.append(m_instanceID).append(instanceID).append(m_seal).append(
				ByteUtils.byteArrayToString(seal)).append(m_vrdgs).append(getVRDGs()).append("]");
		return builder.toString();
	}

}
