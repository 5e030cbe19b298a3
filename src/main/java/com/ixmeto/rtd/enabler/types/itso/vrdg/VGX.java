/*
 * Decodes a two- or three-byte header at a given buffer offset into a 6-bit length, a 10-bit
 * reference and a reference number. It records the bytes consumed in totalLength so subclasses can
 * start parsing right after it.
 */
package com.ixmeto.rtd.enabler.types.itso.vrdg;

import java.io.Serializable;

public class VGX implements Serializable {

	private byte vgxLength;
	private short vgxRef;
	private int vgxRefNum = 0;
	protected int totalLength = 0;

	protected VGX(int idxStart, byte[] buf) throws IndexOutOfBoundsException {
		int nextIndex = 0;
		int vgxTableRef1 = 0;
		int vgxTableRef2 = 0;
		int vgxRef_vgxLength = buf[idxStart];
		int vgxLengthRight6 = (vgxRef_vgxLength & 0xFC) >>> 2;
		vgxLength = (byte)vgxLengthRight6;
		nextIndex = idxStart + 2;
		vgxTableRef1 = buf[idxStart + 1] & 0xFF;
		// Example: bytes 0x15 0x2A give length 5 and reference 0x12A, whose top two bits are 1, so
		// a third byte is read.
		vgxTableRef1 = vgxTableRef1 | ((vgxRef_vgxLength &0x3) << 8);
		vgxRef = (short)vgxTableRef1;
		vgxTableRef2 = vgxTableRef1 & 0x300;
		vgxTableRef2 >>>= 8 ;
		// The top two bits of the reference select how the reference number is encoded
		switch (vgxTableRef2)
		{
			// Case 0 takes the number from the reference's low byte; cases 2 and 3 leave it 0 and
			// consume no extra byte.
			case 0:
				vgxRefNum = (vgxTableRef1 & 0xFF);
			    break;
			default:
			case 1:
				vgxTableRef2 = buf[nextIndex];
				nextIndex++ ;
				vgxRefNum = ((vgxTableRef1 & 0xff) << 8 ) | ( vgxTableRef2&0xff );
			    break;
			case 2:
			case 3:
				break;
		}
		totalLength = nextIndex - idxStart;
	}
	
	 /**
     * @return the vgxLength
     */
    public byte getVGXLength() {
		return vgxLength;
	}

	/**
     * @return the vgxRef
     */
    public short getVGXRef() {
		return vgxRef;
	}

	/**
     * @return the vgxRefNum
     */
    public int getVGXRefNum() {
		return vgxRefNum;
	}

	/**
	 * @return the totalLength
	 */
	protected final int getTotalLength() {
		return totalLength;
	}

	@Override
    public String toString() {
        return "length=" + vgxLength + ", VGXRef=" + vgxRef + ", VGXRefNum=" + vgxRefNum;
    }
}
