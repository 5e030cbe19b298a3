package com.ixmeto.rtd.enabler.types.itso;

import com.ixmeto.rtd.enabler.common.ByteUtils;

import java.io.Serializable;
import java.util.Arrays;

/*
 * This class represents IPE Instance ID object: an Instance ID followed by
 * a 3-byte ISAM Sequence Number.
 * Structure of this block is as follows:
 * bytes 0-4: Instance ID;
 * bytes 5-7: ISAM Sequence Number;
 */
public class IPEInstanceID extends InstanceID implements Serializable {

	public static final int PARSED_LENGTH = 8;

	private String isamSeqNum;
	
	
	/**
	 * Needs eight bytes from offset; the superclass parses bytes 0-4 and this class adds bytes
	 * 5-7.
	 */
	public IPEInstanceID(int offset, byte[] data) throws IndexOutOfBoundsException {
		super(offset, data);
		// The end index is exclusive, so offset+8 stops after byte 7.
		isamSeqNum = ByteUtils.byteArrayToString(Arrays.copyOfRange(data, offset+5, offset+PARSED_LENGTH));
	}

	public String getISAMSeqNum() {
		return(isamSeqNum);
	}

	@Override
	public String toString() {
		return "IPEInstanceID [Key ID=" + getKID() + ", Iteration Number=" + getIterationNum() + ", ISAM ID=0x" + getISAMID()
		+ ", ISAM Sequence Number=0x" + isamSeqNum + "]";
	}

}
