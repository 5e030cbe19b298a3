package com.ixmeto.rtd.enabler.types.itso;

/**
 * The directory entry of a cyclic log (TYP 34).
 * <p>
 * Layout: byte 0 bit 1 = normal mode, byte 1 = record offset; the rest is not read.
 */
public class LogDirEntry extends DirEntry {

	private final int logId;
	private final boolean normalMode;
	private final int recordOffset;

	/**
	 * Parses the entry at once; the caller may reuse the array.
	 */
	public LogDirEntry(byte[] data, int index, int logId) {
		super(index);
		this.logId = logId;
		typ = 34;
		normalMode = (data[0] & 0x02) != 0;
		recordOffset = data[1] & 0xFF;
	}

	public boolean isNormalMode() {
		return normalMode;
	}

	public int getRecordOffset() {
		return recordOffset;
	}

	@Override
	public String toString() {
		return "LogDirEntry [" + super.toString() + ", logId=" + logId + ", normalMode=" + normalMode
				+ ", recordOffset=" + recordOffset + "]";
	}
}
