package com.ixmeto.rtd.enabler.types.itso;

import com.ixmeto.rtd.enabler.common.ByteUtils;

import java.io.Serializable;
import java.util.Arrays;

/**
 * A location element: length bytes from offset, qualified by a code byte (the LOC1 option byte,
 * a validity code, or 0xC8 plus a table number).
 * <p>
 * Layout: code 0 is a full NLC and code 1 a short NLC, whose NLC is the first two bytes as four
 * BCD digits; any other code is kept as raw data.
 */
public class LOCE implements Serializable {

	public enum LocDefType {
		FULL_NLC, SHORT_NLC, OTHER
	}

	private final byte code;
	private final byte[] data;

	public LOCE(int offset, byte[] data, byte code, int length) throws IndexOutOfBoundsException {
		this.code = code;
		this.data = Arrays.copyOfRange(data, offset, offset + length);
	}

	public LocDefType getLocDefType() {
		if (code == 0) {
			return LocDefType.FULL_NLC;
		}
		return code == 1 ? LocDefType.SHORT_NLC : LocDefType.OTHER;
	}

	/**
	 * @return the NLC, or null when this element holds no NLC
	 */
	public String getNLC() {
		if (getLocDefType() == LocDefType.OTHER || data.length < 2) {
			return null;
		}
		return ByteUtils.byteArrayToString(data, 0, 2);
	}

	@Override
	public String toString() {
		return "LOCE [code=" + (code & 0xFF) + ", type=" + getLocDefType() + ", data=0x" + ByteUtils.byteArrayToString(data) + "]";
	}
}
