package com.ixmeto.rtd.enabler.types.itso;

/**
 * The directory of a CMD4 (MIFARE Ultralight) card: a single 5-byte entry and no SCT.
 */
public class DirectoryCMD4 extends Directory {

	public DirectoryCMD4(byte[] data, int offset) throws IndexOutOfBoundsException {
		super();
		dirEntries.add(new IPEDirEntry(data, offset, 0));
	}
}
