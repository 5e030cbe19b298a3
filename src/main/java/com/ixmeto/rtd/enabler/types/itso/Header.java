package com.ixmeto.rtd.enabler.types.itso;

import java.io.Serializable;

/*
 * This class represents ITSO Shell Header block.
 * Structure of this block is as follows:
 * upper 6 bits of byte 0 = length (in 4-byte words);
 * lower 2 bits of byte 0 and upper 4 bits of byte 1 = bitmap (bit 0 = ITSO Shell is full; bit 1 = MCRN present in ITSO Shell);
 * lower 4 bits of byte 1 = ITSO Shell format revision.
 */
public class Header implements Serializable{

	public static final int HEADER_LEN = 2; // length of header field in bytes;
	
	private byte length; // length of full-size Shell in 4-byte words

	private byte bitMap; // 6-bit bitmap, bit 0 = full shell, bit 1 = MCRN present

	private byte formatRevision; // shell format revision

	/**
	 * Reads data[offset] and data[offset+1] only, so at least two bytes must follow offset.
	 */
	public Header(byte[] data, int offset) throws IndexOutOfBoundsException {
	
		byte lowByte = data[offset];
		byte highByte = data[offset+1];
		
		// Six bits give 0-63 words; 0x81 gives 32 words, i.e. 128 bytes.
		length = (byte) ((lowByte & 0xfc) >>> 2);
		// Low bits of byte 0 become bitmap bits 5-4; e.g. bytes 0x01 and 0x20 give 0x12.
		bitMap = (byte) (((lowByte &0x03) << 4) | ((highByte & 0xf0) >>> 4));
		formatRevision = (byte) (highByte & 0x0f);
	}

	public byte getLength() {
		return(length);
	}

	public byte getBitMap() {
		return(bitMap);
	}
	
	public byte getFormatRevision() {
		return(formatRevision);
	}
	
	@Override
	public String toString() {
		return "Header [length=" + length + ", bitMap=" + bitMap + ", formatRevision=" + formatRevision + "]";
	}
}
