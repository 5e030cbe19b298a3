package com.ixmeto.rtd.enabler.types.itso;

import com.ixmeto.rtd.enabler.common.CalendarUtils;

import java.util.Calendar;

/**
 * The directory entry of an IPE.
 * <p>
 * Layout (40 bits, most significant first): TYP 6 bits, value group flag 1 bit, PTYP 5 bits, OID
 * 14 bits, expiry date 14 bits (days from the ITSO base date).
 */
public class IPEDirEntry extends DirEntry {

	public enum ProductState {
		VALID, BLOCKED, UNUSED
	}

	private final boolean hasValueGroup;
	private final int ptyp;
	private final int oid;
	private final int expiryDays;
	private ProductState productState = ProductState.UNUSED;

	/**
	 * Parses the 5 bytes at offset at once; the caller may reuse the array.
	 */
	public IPEDirEntry(byte[] data, int offset, int index) {
		super(index);
		long bits = 0;
		for (int i = 0; i < 5; i++) {
			bits = (bits << 8) | (data[offset + i] & 0xFF);
		}
		typ = (short) ((bits >>> 34) & 0x3F);
		hasValueGroup = ((bits >>> 33) & 1) != 0;
		ptyp = (int) ((bits >>> 28) & 0x1F);
		oid = (int) ((bits >>> 14) & 0x3FFF);
		expiryDays = (int) (bits & 0x3FFF);
	}

	public boolean getHasValueGroup() {
		return hasValueGroup;
	}

	public int getPTYP() {
		return ptyp;
	}

	public int getOID() {
		return oid;
	}

	public Calendar getExpiryDate() {
		return CalendarUtils.createITSODate(expiryDays);
	}

	public ProductState getProductState() {
		return productState;
	}

	/** Sets the product state (Directory classifies each entry by its SCT chain). */
	void setProductState(ProductState productState) {
		this.productState = productState;
	}

	@Override
	public String toString() {
		return "IPEDirEntry [" + super.toString() + ", PTYP=" + ptyp + ", OID=" + oid + ", valueGroup=" + hasValueGroup
				+ ", expiryDays=" + expiryDays + ", state=" + productState + "]";
	}
}
