package com.ixmeto.rtd.enabler.types.itso;

import com.ixmeto.rtd.enabler.common.ByteUtils;

import java.io.Serializable;
import java.util.Arrays;

/*
 * This superclass represents Instance ID object.
 * Structure of this block is as follows:
 * byte 0: key ID (upper nibble), iteration number (lower nibble);
 * bytes 1-4: ISAM ID (4 byte);
 */
public class InstanceID implements Serializable{

	public static final int PARSED_LENGTH = 5;

	private final byte keyId;
	private final byte iterationNum;
	private final String isamId;

	/**
	 * Needs five bytes from offset.
	 */
	public InstanceID(int offset, byte[] data) throws IndexOutOfBoundsException {
		byte lowByte = data[offset];
		// Example: 0x3A gives key ID 3 and iteration number 10; each is 0-15.
		keyId = (byte) ((lowByte & 0xf0) >>> 4);
		iterationNum = (byte) (lowByte & 0x0f);
		// Copies bytes 1-4; the end index offset+5 is exclusive.
		isamId = ByteUtils.byteArrayToString(Arrays.copyOfRange(data, offset+1, offset+PARSED_LENGTH));
	}
	public byte getKID() {
		return keyId;
	}

	public byte getIterationNum() {
		return iterationNum;
	}

	public String getISAMID() {
		return isamId;		
	}

	@Override
	public String toString() {
		return "InstanceID [Key ID=" + keyId + ", Iteration Number=" + iterationNum + ", ISAM ID=0x" + isamId + "]";
	}
}
