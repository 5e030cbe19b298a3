package com.ixmeto.rtd.enabler.types.itso;

/**
 * The shell of a CMD4 (MIFARE Ultralight) card: 3 bytes.
 * <p>
 * Layout: the 3 bytes are the IIN in BCD; the other ISRN digits are zeros, the header is all zero
 * (a compact shell), and the card has one directory entry in one 44-byte sector.
 */
public class ITSOShellCMD4 extends ITSOShell {

	public ITSOShellCMD4(byte[] data) throws IndexOutOfBoundsException {
		super();
		header = new Header(new byte[Header.HEADER_LEN], 0);
		for (int i = 0; i < 3; i++) {
			iin += (data[i] & 0xf0) >>> 4;
			iin += (data[i] & 0x0f);
		}
		oid = "0000";
		issn = "0000000";
		isrnCheck = "0";
		sectorSize = 44;
		numSectors = 1;
		numDirEntries = 1;
		fullShell = data.clone();
	}
}
