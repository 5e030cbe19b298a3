package com.ixmeto.rtd.enabler.types.itso;

import java.io.Serializable;

/**
 * One 5-byte entry of the card directory.
 */
public abstract class DirEntry implements Serializable {

	private final int index;

	protected short typ;

	protected DirEntry(int index) {
		this.index = index;
	}

	/**
	 * @return the slot of this entry in the directory
	 */
	public int getIndex() {
		return index;
	}

	public short getTYP() {
		return typ;
	}

	/**
	 * Slot k's data starts in sector k + 1: sector 0 holds the shell, and the SCT has one value
	 * per data sector.
	 */
	public int getIPEStartingSector() {
		return index + 1;
	}

	@Override
	public String toString() {
		return "index=" + index + ", TYP=" + typ;
	}
}
