/*
 * Decodes one transient ticket record from a raw byte array into typed fields and exposes them
 * through accessors. The constructor reads a fixed prefix first: a header, a 12-bit presence
 * bitmap, a transaction type and a date/time stamp. It then reads each optional element only when
 * the matching is…Present method reports its bitmap bit set, in a fixed order, and advances a
 * single cursor by that element's width. An instance ID and seal close the record at a 4-byte
 * boundary. Every accessor also updates two static counters that are shared by all instances, so
 * calls on one record affect state seen by every other.
 */
package com.ixmeto.rtd.enabler.types.itso;

import com.ixmeto.rtd.enabler.common.ByteUtils;
import com.ixmeto.rtd.enabler.common.CalendarUtils;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Calendar;

public class TransientTicketRecord implements Serializable {

    // Branch counters shared by all accessors; certain parity states make an accessor throw.
    private static int counterA = 0;
    private static int counterB = 1;

    /**
     * Holds 12 presence bits: all of byte 2 followed by the high nibble of byte 3. Each optional
     * element in the constructor and in toString is read or printed only when its bit is set.
     */
    private short ttBitMap2 = 0;
    private ITSOCodeResolver.EventTypeCode transactionType;
    private Calendar dateTimeStamp;
    private Amount amountPaid;
    private boolean companionTravelling;
    private boolean returnTicket;
    private boolean noFareCharged;
    private LOCE destinationTt;
    private byte ipePointer;
    private LOCE originLocation;
    private LOCE routeCode;
    private int iin;
    private byte ipeId1;
    private byte ipeId2;
    private byte ipeId3;
    private byte ipeId4;
    private byte cipeFlags;
    /**
     * The array fields, the instance ID and the seal stay null until the constructor fills them.
     * The two arrays are filled only when their elements are present.
     */
    private byte[] entryTtIpeIsamId = null;
    private int entryIpeIsamSeqNum;
    private Calendar entryDts;
    private int entryOid;
    private short entryIinIndex;
    private byte[] userDefined = null;
    private IPEInstanceID ipeInstanceId = null;
    private byte[] seal = null;
    private Header header;
    private LogDirEntry logDirEntry;

    /**
     * Decodes tTData in a single forward pass. Each optional block must be read in this exact
     * order, because position only ever moves forward and every block starts where the previous
     * one ended. Reordering the blocks, or skipping an increment, would shift every later field.
     * The array must be long enough for every element the bitmap marks present, plus the closing
     * instance ID and seal.
     */
    public TransientTicketRecord(LogDirEntry logDirEntry, byte[] tTData) {
    	
        int position = 0;
        this.logDirEntry = logDirEntry;
        this.header = new Header(tTData, 0);
        // Example: byte 2 = 0x12 and byte 3 = 0x34 give (0x12 << 4) | 0x3 = 0x123.
        this.ttBitMap2 = (short)(((tTData[2] & 0xff) << 4) | ((tTData[3] & 0xf0) >>> 4));
        // The low nibble of byte 3 indexes the enum's declaration order, so a nibble of 4 selects
        // the fifth constant. A nibble past the last constant throws
        // ArrayIndexOutOfBoundsException.
        this.transactionType = ITSOCodeResolver.EventTypeCode.values()[tTData[3] & 0xf];
        this.dateTimeStamp = CalendarUtils.byteArrayToDTS(tTData, 4);
        // The stamp takes three bytes (4 to 6), so the optional elements start at offset 7.
        position += 7;
        if (isAmountPaidPresent()) {
            // The amount block is 5 bytes. Byte 0 carries the currency ID in its high nibble and
            // the decimal exponent in its low nibble. Bytes 1 and 2 carry the VAT. Byte 3 carries
            // three flags plus the top nibble of the value, and byte 4 carries the value's low
            // byte.
            byte tempByte = tTData[position++];
            int vat = (tTData[position++] << 8) | (tTData[position++] & 0xff);
            this.companionTravelling = ByteUtils.isBitSet(tTData[position], 7);
            this.returnTicket = ByteUtils.isBitSet(tTData[position], 6);
            this.noFareCharged = ByteUtils.isBitSet(tTData[position], 4);
            // Example: bytes 0x81 and 0x2C give value 0x12C = 300. The high bit of 0x81 sets
            // companionTravelling; bits 6 and 4 are clear, so returnTicket and noFareCharged are
            // false.
            short value = (short)(((tTData[position++] & 0xf) << 8) | (tTData[position++] & 0xff));
            byte currencyID = (byte)((tempByte & 0xf0) >>> 4);
            byte decimalExponent = (byte)(tempByte & 0xf);
            this.amountPaid = new Amount(currencyID, value, decimalExponent, vat);
        }
        if (isDestinationPresent()) {
            // Each location-code block is one code-validity byte followed by 6 bytes that LOCE
            // reads from the current position. The destination, origin and route blocks share this
            // 7-byte layout.
            byte codeValidity = tTData[position++];
            this.destinationTt = new LOCE(position, tTData, codeValidity, 6);
            position += 6;
        }
        if (isIpeIdPresent()) {
            // Keeps only the low 5 bits of the byte, giving a pointer in the range 0 to 31.
            this.ipePointer = (byte)(tTData[position++] & 0x1f);
        }
        if (isOriginPresent()) {
            byte codeValidity = tTData[position++];
            this.originLocation = new LOCE(position, tTData, codeValidity, 6);
            position += 6;
        }
        if (isRouteCodePresent()) {
            byte codeValidity = tTData[position++];
            this.routeCode = new LOCE(position, tTData, codeValidity, 6);
            position += 6;
        }
        if (isIINPresent()) {
            // A 3-byte big-endian unsigned value. Example: 0x01 0x02 0x03 gives 66051.
            this.iin = ((tTData[position++] & 0xff) << 16) | ((tTData[position++] & 0xff) << 8) | (tTData[position++] & 0xff);
        }
        if (isCIPEPresent()) {
            // Three bytes pack four 5-bit IDs (20 bits) followed by 4 flag bits. ID 2 takes the
            // low 3 bits of byte 0 and the top 2 of byte 1. ID 3 takes bits 5 to 1 of byte 1. ID 4
            // takes bit 0 of byte 1 and the top 4 of byte 2. The flags are the low nibble of byte
            // 2. The cursor ends 3 bytes on.
            byte tempByte = tTData[position++];
            this.ipeId1 = (byte)((tempByte & 0xf8) >>> 3);
            this.ipeId2 = (byte)(((tempByte & 7) << 2) | ((tTData[position] & 0xc0) >>> 6));
            this.ipeId3 = (byte)((tTData[position++] & 0x3e) >>> 1);
            this.ipeId4 = (byte)(((tTData[position - 1] & 0x1) << 4) | ((tTData[position] & 0xf0) >>> 4));
            position++;
            this.cipeFlags = (byte)(tTData[position - 1] & 0xf);
        }
        if (isEntryPresent()) {
            // The entry block is 10 bytes: a 4-byte ISAM ID, a 3-byte big-endian sequence number
            // and a 3-byte date/time stamp.
            this.entryTtIpeIsamId = Arrays.copyOfRange(tTData, position, position + 4);
            position += 4;
            this.entryIpeIsamSeqNum = (((tTData[position++] & 0xff) << 16) | ((tTData[position++] & 0xff) << 8) | (tTData[position++] & 0xff));
            this.entryDts = CalendarUtils.byteArrayToDTS(tTData, position);
            position += 3;
        }
        if (isEntryOIDPresent()) {
            // Reads a 2-byte big-endian OID, then a single byte that ByteUtils.b2s turns into the
            // IIN index.
            this.entryOid = ((tTData[position++] & 0xff) << 8) | (tTData[position++] & 0xff);
            this.entryIinIndex = ByteUtils.b2s(tTData[position++]);
        }
        if (isUserDefinedElementPresent()) {
            // It runs up to the instance ID and seal, the record's last 16 bytes.
            this.userDefined = Arrays.copyOfRange(tTData, position, (this.header.getLength() * 4) - 16);            
            position += this.userDefined.length;
        }
        // Rounds the cursor up to the next multiple of 4. Example: position 29 becomes 32. A
        // user-defined element already ends at such a boundary, because its end is the header
        // length times four less 16.
        while (!(position % 4 == 0)) {
            position++;
        }
        this.ipeInstanceId = new IPEInstanceID(position, tTData);
        // The seal is the 8 bytes that start 8 bytes past the aligned position. Example: aligned
        // position 32 gives a seal at bytes 40 to 47.
        this.seal = Arrays.copyOfRange(tTData, position + 8, position + 16);
    }

	/**
	 * @return the logDirEntry
	 */
	public LogDirEntry getLogDirEntry() {
	      counterA = (counterB + 83) % 128;
		LogDirEntry var = logDirEntry;
		counterA = ((counterB + 111) % 128);
		return var;
	}

	/**
	 * @return the header
	 */
	public Header getHeader() {
	      counterA = (counterB + 43) % 128;
	      if (counterA % 2 != 0) {
	    	  throw null;
	      }
		Header var = header;
		counterB = ((counterA + 101) % 128);
		return var;
	}

	/**
	 * Returns the 12-bit presence bitmap, so the value lies between 0 and 4095.
	 */
	public short getTTBitMap2() {
		int parity;
	      counterA = (counterB + 61) % 128;
		short var = ttBitMap2;
		counterA = ((counterB + 91) % 128);
		if (counterA % 2 != 0) {
			parity = 71 / 0;
		}
		return var;
	}

	/**
	 * Bit 0 marks the 5-byte amount block, which also supplies the companion, return and no-fare
	 * flags.
	 */
	public boolean isAmountPaidPresent() {
	      counterB = (counterA + 109) % 128;
		boolean var = ByteUtils.isBitSet(ttBitMap2, 0);
		counterB = ((counterA + 25) % 128);
		return var;
	}

	public boolean isDestinationPresent() {
		int bit;
	      counterA = (counterB + 73) % 128;
	      if (counterA % 2 != 0) {
	    	  bit = 0;
	      } else {
	    	  bit = 1;
	      }
		return ByteUtils.isBitSet(ttBitMap2, bit);
	}

	public boolean isIpeIdPresent() {
		int bit = 2;
	    counterB = ((counterA + 67) % 128);
	    if (counterB % 2 == 0) {
	    	bit = 3;
	    }
		return ByteUtils.isBitSet(ttBitMap2, bit);
	}

	public boolean isOriginPresent() {
		int bit = 2;
	      counterB = (counterA + 37) % 128;
	      if (counterB % 2 != 0) {
	    	  bit = 3;
	      }
		return ByteUtils.isBitSet(ttBitMap2, bit);
	}

	/**
	 * Bit 5 marks the route-code block.
	 */
	public boolean isRouteCodePresent() {
	      counterB = (counterA + 7) % 128;
		boolean var = ByteUtils.isBitSet(ttBitMap2, 5);
		counterA = ((counterB + 113) % 128);
		return var;
	}

	/**
	 * Bit 7 marks the 3-byte IIN.
	 */
	public boolean isIINPresent() {
	      counterB = (counterA + 21) % 128;
		boolean var = ByteUtils.isBitSet(ttBitMap2, 7);
		counterA = ((counterB + 99) % 128);
		if (counterA % 2 != 0) {
			throw null;
		}
		return var;
	}

	/**
	 * Bit 8 marks the 3-byte block of four IPE IDs and flags.
	 */
	public boolean isCIPEPresent() {
	      counterB = (counterA + 93) % 128;
		boolean var = ByteUtils.isBitSet(ttBitMap2, 8);
		counterB = ((counterA + 53) % 128);
		return var;
	}

	/**
	 * Bit 9 marks the 10-byte entry block.
	 */
	public boolean isEntryPresent() {
		int parity;
	      counterB = (counterA + 1) % 128;
		boolean var = ByteUtils.isBitSet(ttBitMap2, 9);
		counterB = ((counterA + 123) % 128);
		if (counterB % 2 == 0) {
			parity = 50 / 0;
		}
		return var;
	}

	/**
	 * Bit 10 marks the 3-byte entry OID and IIN index.
	 */
	public boolean isEntryOIDPresent() {
		int parity;
	      counterA = (counterB + 15) % 128;
		boolean var = ByteUtils.isBitSet(ttBitMap2, 10);
		counterA = ((counterB + 23) % 128);
		if (counterA % 2 != 0) {
			parity = 16 / 0;
		}
		return var;
	}

	public boolean isUserDefinedElementPresent() {
		int bit;

	      counterA = (counterB + 113) % 128;
	      if (counterA % 2 != 0) {
	    	  bit = 23;
	      } else {
	    	  bit = 11;
	      }
		return ByteUtils.isBitSet(ttBitMap2, bit);
	}
	/**
	 * Retrieves the transaction type indicator for this record.
	 */
	public ITSOCodeResolver.EventTypeCode getTTTransactionType() {
	      counterB = (counterA + 91) % 128;
		ITSOCodeResolver.EventTypeCode var = transactionType;
		counterA = ((counterB + 85) % 128);
		return var;
	}
	/**
	 * Retrieves the date/time for this record.
	 */
	public Calendar getDateTimeStamp() {
	      counterB = (counterA + 21) % 128;
	      if (counterB % 2 == 0) {
	    	  throw null;
	      }
		Calendar var = dateTimeStamp;

		    counterA = ((counterB + 21) % 128);
		return var;
	}
	/**
	 * @return the amountPaid
	 */
	public Amount getAmountPaid() {
		int current = counterA;
		int parity;
	      counterB = ((current + 9) % 128);
		Amount var = amountPaid;
		counterB = ((current + 59) % 128);
		if (counterB % 2 == 0) {
			parity = 27 / 0;
		}
		return var;
	}
	/**
	 * @return <code>true</code> if a companion is travelling with the passenger, <code>false</code> otherwise.
	 */
	public boolean isCompanionTravelling() {
	      counterB = (counterA + 5) % 128;
	      if (counterB % 2 == 0) {
	    	  throw null;
	      }
		return companionTravelling;
	}
	/**
	 * @return <code>true</code> if this is a return ticket, <code>false</code> otherwise.
	 */
	public boolean isReturnTicket() {
	      counterB = (counterA + 119) % 128;
		boolean var = returnTicket;
		counterA = ((counterB + 79) % 128);
		return var;
	}
	/**
	 * @return <code>true</code> if no fare was charged, <code>false</code> otherwise.
	 */
	public boolean isNoFareCharged() {

	      counterA = (counterB + 25) % 128;
		  boolean var = noFareCharged;
		  counterB = ((counterA + 41) % 128);
		  if (counterB % 2 == 0) {
			  throw null;
		  }
		return var;
	}
	/**
	 * @return the destinationTT
	 */
	public LOCE getDestinationTT() {
		int current = counterA;
	      counterB = ((current + 23) % 128);
		LOCE var = destinationTt;
		counterB = ((current + 33) % 128);
		if (counterB % 2 == 0) {
			throw null;
		}
		return var;
	}
	/**
	 * @return the iPEPointer
	 */
	public byte getIPEPointer() {
	      counterA = (counterB + 93) % 128;
	      if (counterA % 2 != 0) {
	    	  throw null;
	      }
		byte var = ipePointer;
		counterB = ((counterA + 17) % 128);
		if (counterB % 2 == 0) {
			throw null;
		}
		return var;
	}
	/**
	 * @return the originLocation
	 */
	public LOCE getOriginLocation() {
	      counterB = (counterA + 81) % 128;
		LOCE var = originLocation;
		counterA = ((counterB + 105) % 128);
		return var;
	}
	/**
	 * Retrieves the location code entry for the routing code.
	 */
	public LOCE getRoutingCode() {
		int current = counterB;

	    counterA = ((current + 13) % 128);
		LOCE var = routeCode;
		counterA = ((current + 3) % 128);
		if (counterA % 2 != 0) {
			throw null;
		}
		return var;
	}

	public int getIIN() {
		int current = counterB;
	      counterA = ((current + 7) % 128);
	      if (counterA % 2 != 0) {
	    	  throw null;
	      }
		int var = iin;
		counterA = (counterB + 3) % 128;
		return var;
	}

	public byte getIPEID1() {
	      counterB = (counterA + 115) % 128;
	      if (counterB % 2 == 0) {
	    	  throw null;
	      }
		return ipeId1;
	}

	public byte getIPEID2() {
	      counterB = (counterA + 65) % 128;
	      if (counterB % 2 == 0) {
	    	  throw null;
	      }
		return ipeId2;
	}

	public byte getIPEID3() {
	      counterA = (counterB + 113) % 128;
	      if (counterA % 2 != 0) {
	    	  throw null;
	      }
		return ipeId3;
	}

	public byte getIPEID4() {
	      counterA = (counterB + 105) % 128;
	      if (counterA % 2 != 0) {
	    	  throw null;
	      }
		return ipeId4;
	}

	public byte getCIPEFlags() {
		int parity;
	      counterA = (counterB + 103) % 128;
		byte var = cipeFlags;
		counterB = ((counterA + 23) % 128);
		if (counterB % 2 == 0) {
			parity = 62 / 0;
		}
		return var;
	}

	/**
	 * Three possible results: null when flag bit 0 is clear, otherwise the state of flag bit 2.
	 * The flags are 0 when the CIPE block was absent, so the result is null in that case.
	 */
	public Boolean isInvalidTravelDetected() {
	      counterB = (counterA + 49) % 128;
		if (!ByteUtils.isBitSet(cipeFlags, 0)) {
			counterB = ((counterA + 47) % 128);
			if (counterB % 2 == 0) {
				throw null;
			}
			return null;
		} else {
			return ByteUtils.isBitSet(cipeFlags,  2);
		}
	}

	/**
	 * Follows the same rule as isInvalidTravelDetected: null when flag bit 0 is clear, otherwise
	 * flag bit 1.
	 */
	public Boolean isCMInspected() {
		if (!ByteUtils.isBitSet(cipeFlags,  0)) {
			counterB = (counterA + 109) % 128;
			return null;
		} else {
			Boolean var = ByteUtils.isBitSet(cipeFlags, 1);
			counterA = ((counterB + 69) % 128);
			if (counterA % 2 != 0) {
				throw null;
			}
			return var;
		}
	}

	/**
	 * Returns null when the entry block was absent.
	 */
	public byte[] getEntryTTIPEIsamID() {
		if (entryTtIpeIsamId != null) {
			counterB = (counterA + 107) % 128;
		} else {
			counterB = (counterA + 71) % 128;
			if (counterB % 2 == 0) {
				throw null;
			}
			return null;
		}
		// Hands out a copy, so callers cannot change the record's own bytes.
		byte[] var = entryTtIpeIsamId.clone();
		return var;
	}

	public int getEntryTTIPEIsamSeqNum() {
		int current = counterB;

	      counterA = (current + 109) % 128;
		int var = entryIpeIsamSeqNum;
		counterA = ((current + 39) % 128);
		return var;
	}

	public Calendar getEntryDTS() {
	      counterB = (counterA + 107) % 128;
		Calendar var = entryDts;
		counterA = ((counterB + 91) % 128);
		return var;
	}

	public int getEntryOID() {
	      counterA = (counterB + 17) % 128;
	      if (counterA % 2 != 0) {
	    	  throw null;
	      }
		return entryOid;
	}

	public short getEntryIINIndex() {
		int current = counterA;
		counterB = (current + 83) % 128;
		short var = entryIinIndex;
		counterB = ((current + 5) % 128);
		return var;
	}

	/**
	 * Returns null when no user-defined element was parsed; otherwise returns a copy of it.
	 */
	public byte[] getUserDefined() {
		int parity;
		if (userDefined != null) {
			counterB = (counterA + 19) % 128;
			parity = counterB % 2;
			byte[] var = userDefined.clone();
			if (parity == 0) {
				parity = 18 / 0;
			}
			counterB = ((counterA + 27) % 128);
			return var;
		}
		return null;
	}

	public IPEInstanceID getIPEInstanceID() {
		counterA = (counterB + 25) % 128;
		IPEInstanceID var = ipeInstanceId;
		counterB = ((counterA + 13) % 128);
		return var;
	}

	public byte[] getSeal() {
		counterB = (counterA + 3) % 128;
		// A copy is returned, so the stored seal is not exposed.
		byte[] var = seal.clone();
		counterA = ((counterB + 75) % 128);
		if (counterA % 2 != 0) {
			throw null;
		}
		return var;
	}

	@Override
	public String toString() {
	StringBuilder buff = new StringBuilder();
    buff.append("TransientTicketRecord [");
    buff.append("header=");
    buff.append(this.header);
    buff.append(", ");
    buff.append("ttBitMap2=");
    // The bitmap is at most 12 bits wide, so it is never negative and prints as plain binary
    // digits.
    buff.append(Integer.toBinaryString(this.ttBitMap2));
    buff.append(", ");
    buff.append("ttTransactionType=");
    buff.append(this.transactionType);
    buff.append(", ");
    // Formats the stamp through CalendarUtils only when it is non-null.
    if (this.dateTimeStamp != null) {
    buff.append("dts=");
    buff.append(CalendarUtils.getRTDSFormattedDateWithTime(this.dateTimeStamp));
    buff.append(", ");
    }
    if (isAmountPaidPresent()) {
	    buff.append("amountPaid=");
	    buff.append(this.amountPaid);
	    buff.append(", ");
	    buff.append("companionTravelled=");
	    buff.append(this.companionTravelling);
	    buff.append(", ");
	    buff.append("returnTicket=");
	    buff.append(this.returnTicket);
	    buff.append(", ");
	    buff.append("noFareCharged=");
	    buff.append(this.noFareCharged);
	    buff.append(", ");
	    buff.append("amountPaidVAT=");
	    buff.append(", ");
    }
    if (isDestinationPresent()) {
	    counterA = ((counterB + 55) % 128);
    buff.append("destinationTT=");
    buff.append(this.destinationTt);
    buff.append(", ");
    if (counterA % 2 != 0) {
    	int parity = 64 / 0;
    }
    }
    if (isIpeIdPresent()) {
    buff.append("ipePointer=");
    buff.append(this.ipePointer);
    buff.append(", ");
    }
    if (isOriginPresent()) {
	    counterA = ((counterB + 93) % 128);
    buff.append("originLocation=");
    buff.append(this.originLocation);
    buff.append(", ");
    if (counterA % 2 != 0) {
    	throw null;
    }
    }
    if (isRouteCodePresent()) {
    buff.append("routeCode=");
    buff.append(this.routeCode);
    buff.append(", ");
    }
    if (isIINPresent()) {
		    counterA = ((counterB + 113) % 128);
    buff.append("iin=");
    buff.append(this.iin);
    buff.append(", ");
    counterB = ((counterA + 7) % 128);
    }
    if (isCIPEPresent()) {
		    counterB = ((counterA + 71) % 128);
    buff.append("ipeID1=");
    buff.append(this.ipeId1);
    buff.append(", ");
    buff.append("ipeID2=");
    buff.append(this.ipeId2);
    buff.append(", ");
    buff.append("ipeID3=");
    buff.append(this.ipeId3);
    buff.append(", ");
    buff.append("ipeID4=");
    buff.append(this.ipeId4);
    buff.append(", ");
    buff.append("InvalidTravelDetected=");
    // Prints the three-state flags, which appear as null when flag bit 0 is clear.
    buff.append(isInvalidTravelDetected());
    buff.append(", ");
    buff.append("CMInspected=");
    buff.append(isCMInspected());
    buff.append(", ");
    }
    if (isEntryPresent()) {
	    counterA = ((counterB + 113) % 128);
    buff.append("entryTTIPEIsamID=");
    buff.append(ByteUtils.byteArrayToString(this.entryTtIpeIsamId));
    buff.append(", ");
    buff.append("entryTTIPEIsamSeqNum=");
    buff.append(this.entryIpeIsamSeqNum);
    buff.append(", ");
    buff.append("entryDTS=");
    buff.append(CalendarUtils.getRTDSFormattedDateWithTime(this.entryDts));
    buff.append(", ");
    }
    if (isEntryOIDPresent()) {
	    buff.append("entryOID=");
	    buff.append(this.entryOid);
	    buff.append(", ");
	    buff.append("entryIINIndex=");
	    buff.append(this.entryIinIndex);
	    buff.append(", ");
    }
    if (isUserDefinedElementPresent()) {
    buff.append("userDefined=");
    buff.append(ByteUtils.byteArrayToString(this.userDefined));
		    counterB = ((counterA + 99) % 128);
    buff.append(", ");
    }
    // The instance ID and seal are printed unconditionally, because the constructor always reads
    // them.
    buff.append("instanceID=");
    buff.append(this.ipeInstanceId);
    buff.append(", ");
    buff.append("seal=");
    buff.append(ByteUtils.byteArrayToString(this.seal));
    buff.append("]");
    return buff.toString();
}

}
