package com.ixmeto.rtd.enabler.types.itso;

import com.ixmeto.rtd.enabler.common.ByteUtils;
import com.ixmeto.rtd.enabler.common.CalendarUtils;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Calendar;

/**
 * 
 * A class used to represent, read, and book-keep a chunk of bytes conforming to the ITSO shell standard.
 *
 */
public class ITSOShell implements Serializable{

	private boolean blocked; // set via setBlocked(), reported by isBlocked()
	protected String iin = ""; // Issuer ID Number (IIN) consists of 3 BCD-encoded bytes (6-digit number)
	protected String oid = ""; // Organisation ID (OID) consists of 2 BCD-encoded bytes (4-digit number)
	protected String issn = ""; // Issuer Serial Number (ISSN) consists of 7 BCD digits
	protected String isrnCheck = ""; // Check digit (CD), lower nibble of the last ISRN byte
	protected short fvc = 0; // File Version Code, 1 byte
	protected short ksc = 0; // Key Set Code, 1 byte
	protected short kvc = 0; // Key Version Code, 1 byte
	protected Calendar expiryDate = CalendarUtils.createITSOBaseDate(); // expiry date, 14-bit day count from the ITSO base date
	protected short sectorSize = 0; // smallest indivisible segment of an ITSO shell
	protected short numSectors = 0; // total number of sectors in a shell
	protected short numDirEntries = 0; // specifies the number of Secure Directory Table (SDT) entries
	protected short sctLength = 0; // number of Sector Table entries in the sector table
	
	// optional field, present when bit 1 of the header bitmap is set
	private byte[] mcrn = null; // Mirrored Card Reference Number (MCRN), 10 bytes

	protected byte[] crc = null; // CRC, last 2 bytes of the shell
	protected Header header; // 2 bytes
	protected byte[] fullShell; // raw bytes of the full shell

	protected ITSOShell() {
		super();
	}

	/**
	 * Fixed fields fill bytes 2-19 after offset, an optional 10-byte MCRN follows, and the shell
	 * ends at header length times 4.
	 */
	public ITSOShell(byte[] bytes, int offset) throws IndexOutOfBoundsException {
		header = new Header(bytes, offset);

		// Each nibble is appended as its decimal value, so BCD nibbles 0-9 give one digit each and
		// six characters in all.
		iin += (bytes[offset+2] & 0xf0) >>> 4;
		iin += (bytes[offset+2] & 0x0f);

		iin += (bytes[offset+3] & 0xf0) >>> 4;
		iin += (bytes[offset+3] & 0x0f);

		iin += (bytes[offset+4] & 0xf0) >>> 4;
		iin += (bytes[offset+4] & 0x0f);

		oid += (bytes[offset+5] & 0xf0) >>> 4;
		oid += (bytes[offset+5] & 0x0f);

		oid += (bytes[offset+6] & 0xf0) >>> 4;
		oid += (bytes[offset+6] & 0x0f);

		issn += (bytes[offset+7] & 0xf0) >>> 4;
		issn += (bytes[offset+7] & 0x0f);

		issn += (bytes[offset+8] & 0xf0) >>> 4;
		issn += (bytes[offset+8] & 0x0f);

		issn += (bytes[offset+9] & 0xf0) >>> 4;
		issn += (bytes[offset+9] & 0x0f);

		// Only the upper nibble of byte 10 belongs to the ISSN, making seven digits; the lower
		// nibble is the check digit.
		issn += (bytes[offset+10] & 0xf0) >>> 4;

		isrnCheck += (bytes[offset+10] & 0x0f);

		fvc = ByteUtils.b2s(bytes[offset+11]);
		ksc = ByteUtils.b2s(bytes[offset+12]);
		kvc = ByteUtils.b2s(bytes[offset+13]);

		// expiry is a 14-bit number of days
		short validDays = (short) (((bytes[offset+14] << 8) & 0x3f00) | (bytes[offset+15] & 0x00ff));
		// The 0x3f00 mask drops the top two bits, so validDays is 0-16383 and never negative; 0x01
		// 0x2C adds 300 days.
		expiryDate.add(Calendar.DATE, validDays);

		sectorSize = ByteUtils.b2s(bytes[offset+16]);
		numSectors = ByteUtils.b2s(bytes[offset+17]);
		numDirEntries = ByteUtils.b2s(bytes[offset+18]);
		sctLength = ByteUtils.b2s(bytes[offset+19]);

		int currentPos = offset+20;
		// Without bit 1, mcrn stays null and currentPos stays at offset+20.
		if (ByteUtils.isBitSet(header.getBitMap(), 1)) {
			mcrn = new byte[10];
			for (int i=0; i<mcrn.length; i++,currentPos++) {
				mcrn[i] = bytes[currentPos];
			}
		}

		// calculate where is the end of FullShell (length is in 4-byte words)
		byte size = header.getLength();
		// 32 words give 128, so at offset 0 the CRC comes from bytes[126] and bytes[127] and the
		// copy ends before index 128.
		int shellEnd = offset + (size << 2);

		// CRC is the last 2 bytes of the shell
		crc = new byte[] {bytes[shellEnd-2],bytes[shellEnd-1]};

		//copy full shell
		fullShell = Arrays.copyOfRange(bytes, offset, shellEnd);
	}

	/**
	 * The constructor leaves blocked false until this is called.
	 */
	final void setBlocked(boolean blocked) {
		this.blocked = blocked;
	}

	public byte[] getFullShell() {
		return fullShell.clone();
	}

	public String getFullShellString() {
		return(ByteUtils.byteArrayToString(fullShell));
	}

	public boolean isFullShell() {
		return(ByteUtils.isBitSet(header.getBitMap(), 0));
	}
		
	public boolean isMCRNPresent() {
		return ByteUtils.isBitSet(header.getBitMap(), 1);
	}

	public String getMCRN() {
		return(ByteUtils.byteArrayToString(mcrn));
	}
	
	public boolean isBlocked(){
		return this.blocked;
	}
	
	public Header getHeader() {
		return(header);
	}

	public int getIIN() {
		// Leading zeros are lost; with the no-argument constructor the strings are empty and
		// parseInt throws NumberFormatException.
		return(Integer.parseInt(iin));
	}
	
	public int getOID() {
		return Integer.parseInt(oid);
	}
	
	
	public int getISSN() {
		return (Integer.parseInt(issn));
	}

	public byte getIsrnCheck() {
		return(Byte.parseByte(isrnCheck));
	}
	
	public String getISRN() {
		return iin + oid + issn + isrnCheck;
	}

	public String getFormattedISRN() {
		String isrnVal = getISRN();
		// Expects 18 characters: IIN, OID, four ISSN digits, then three more with the check digit;
		// a shorter ISRN throws StringIndexOutOfBoundsException.
		String formattedISRN = isrnVal.substring(0, 6) + " " + isrnVal.substring(6, 10) + " " + isrnVal.substring(10, 14) + " " + isrnVal.substring(14, 18);
		return formattedISRN;
	}

	public short getFVC() {
		return fvc;
	}

	public short getKSC() {
		return ksc;
	}

	public short getKVC() {
		return(kvc);
	}

	public Calendar getExpiryDate() {
		// The stored Calendar itself is returned, so a caller's changes alter this shell's expiry.
		return(expiryDate);
	}
	
	public int getSectorSize() {
		return sectorSize;
	}

	public short getNumSectors() {
		return numSectors;
	}

	public short getNumDirEntries() {
		return numDirEntries;
	}

	public short getSCTLength() {
		return sctLength;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		if (isFullShell()) {
			sb.append("Full");
		}
		else
			sb.append("Compact");
		sb.append("ITSOShell [header=");
		sb.append(header);

		sb.append(", ISRN=");
		sb.append(getFormattedISRN());

		sb.append(", FVC=");
		sb.append(fvc);
		sb.append(", KSC=");
		sb.append(ksc);
		sb.append(", KVC=");
		sb.append(kvc);

		sb.append(", ");
		if (expiryDate != null) {
			sb.append("expiry=");
			sb.append(CalendarUtils.getRTDSFormattedDateWithTime(expiryDate));
			sb.append(", ");
		}
		
		sb.append("memSectorSize=");
		sb.append(sectorSize);
		sb.append(", numSectors=");
		sb.append(numSectors);
		sb.append(", numDirEntries=");
		sb.append(numDirEntries);
		sb.append(", sctLength=");
		sb.append(sctLength);

		sb.append(", ");
		if (mcrn != null) {
			sb.append("MCRN=0x");
			sb.append(ByteUtils.byteArrayToString(mcrn));
			sb.append(", ");
		}

		if (crc != null) {
			sb.append("CRC=0x");
			sb.append(ByteUtils.byteArrayToString(crc));
			sb.append(", ");
		}

		if (fullShell != null) {
			sb.append("fullShell=0x");
			sb.append(ByteUtils.byteArrayToString(fullShell));
		}

		sb.append("]");
		
		return sb.toString();
	}
}
