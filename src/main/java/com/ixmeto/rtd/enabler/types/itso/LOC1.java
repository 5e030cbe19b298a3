package com.ixmeto.rtd.enabler.types.itso;

import com.ixmeto.rtd.enabler.common.ByteUtils;

import java.io.Serializable;
import java.util.Arrays;

/*
 * This class represents LOC1 object and its LOCE.
 * 
 * Structure of this block is as follows:
 * byte 0: option byte
 * byte 1: length of the LOCE
 * bytes 2-*: LOCE
 */
public class LOC1 implements Serializable{

	private final LOCE loce;
	private final byte[] fullLoc1;
	
	public LOC1(int offset, byte[] data) throws IndexOutOfBoundsException {
		byte encFlags = data[offset]; // options byte
		int lenOff = offset+1; // next byte is length

		short len = ByteUtils.b2s(data[lenOff]);
		int loceStart = offset+2; // LOCE follows the option and length bytes
		
		loce = new LOCE(loceStart, data, encFlags, len);
		
		// Covers the option byte, length byte and LOCE, so len 12 gives 14 bytes;
		// Arrays.copyOfRange pads with zeros past the end of data.
		fullLoc1 = Arrays.copyOfRange(data, offset, loceStart+len);
	}

	public LOCE getLOCE() {
		return(loce);
	}

	public byte[] getFullLOC1() {
		return fullLoc1.clone();
	}

	@Override
	public String toString() {
		// fullLoc1[1] is a signed byte, so a length above 127 prints negative.
		return "LOC1 [Length=" + fullLoc1[1] + ", LOCE=" + loce + ", Full LOC1=0x" + ByteUtils.byteArrayToString(fullLoc1) + "]";
	}
}
