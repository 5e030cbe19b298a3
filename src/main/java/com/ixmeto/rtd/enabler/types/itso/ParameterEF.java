/*
 * Parses an ITSO parameter elementary file. A byte array is split into TLV nodes from a given
 * offset, each recognised tag (0xc1 to 0xc7) fills one or more fields, and the raw array is kept
 * whole. Getters expose the authentication and verify command parameters, the storage short file
 * ID, the directory size, the anti-tear setting and the ITSO DF reference. The DF is referenced
 * either by file ID or by path. The tag field records which of the two was last seen, and
 * isSelectByFID, isSelectByPath, getSelectMethod, getITSODF, getITSODFString and toString all
 * consult it to choose between the two byte arrays.
 */
package com.ixmeto.rtd.enabler.types.itso;

import com.ixmeto.rtd.enabler.common.ByteUtils;
import com.ixmeto.rtd.enabler.common.a.TlvParser;
import com.ixmeto.rtd.enabler.common.a.TlvNode;

import java.io.Serializable;
import java.util.List;

public class ParameterEF implements Serializable {
	/**
	 * Tag bytes recognised by the list constructor, one per TLV kind in the parameter EF; TLVs
	 * with any other tag are ignored.
	 */
	public static final byte MUTUAL_AUTHENTICATION_ALGORITHM_SUPPORT = (byte) (0xc1);
	public static final byte VERIFY_COMMAND_PARAMETER = (byte) (0xc2);
	public static final byte STORAGE_EF_SHORT_FILE_ID = (byte) (0xc3);
	public static final byte DIRECTORY_SIZE = (byte) (0xc4);
	public static final byte ANTI_TEAR_MECHANISM = (byte) (0xc5);
	public static final byte ITSO_DF_FILE_ID = (byte) 0xc6;
	public static final byte ITSO_DF_PATH = (byte) 0xc7;

	public static final byte DES_8K_8C = (byte) 0x01;
	public static final byte TDES_16K_8C = (byte) 0x02;
	public static final byte SM_MAC_TDES_16K_8C = (byte) 0x03;

	public static final byte SOFTWARE_ANTI_TEAR_REQ = (byte) 0x01;
	/**
	 * These defaults survive when the matching tag is absent: short file ID 1, directory size 96,
	 * and 0 for the rest.
	 */
	private short authAlg = 0;
	private short authP1 = 0;
	private short extAuthP2 = 0;
	private short intAuthP2 = 0;
	private short verifyP1 = 0;
	private short verifyP2 = 0;
	private short storageEFShortFID = 1;
	private short dirSize = 96;
	private short antiTearMech = 0;

	// Tag of the TLV that supplied the ITSO DF reference; decides the select method
	private byte tag = 0;

	/**
	 * Each stays null unless its tag appears; both can be set if the EF carries both tags, while
	 * tag reflects only the later one.
	 */
	private byte[] itsoDFFID = null;
	private byte[] itsoDFPath = null;
	/**
	 * Holds the whole array passed in, including any bytes before the parse offset; it is stored
	 * by reference, and getFullParamEF returns a clone.
	 */
	private byte[] fullParamEF;

	public byte[] getFullParamEF() {
		int i = opState + 5;
		opIndex = i % 128;
		byte[] copy;
		if (i % 2 == 0) {
			copy = this.fullParamEF.clone();
			int j = 47 / 0;
		} else {
			copy = this.fullParamEF.clone();
		}
		int k = opState + 15;
		opIndex = k % 128;
		return copy;
	}

	/**
	 * Parses the EF bytes into TLVs, starting at offset, and hands them to the list constructor.
	 */
	public ParameterEF(byte[] paramEF, int offset) {
		// The same array is both parsed and stored, so fullParamEF always covers more than the
		// parsed region when offset is above zero.
		this(paramEF, new TlvParser().parse(paramEF, offset));
	}

	private static int opState;

	private static int opIndex = 1;

	public ParameterEF(byte[] paramEF, List<TlvNode> tlvs) {
		// TLVs are applied in list order, so a repeated tag overwrites the earlier values.
		for (TlvNode tlv : tlvs) {
			switch (tlv.getTag()) {
				case (MUTUAL_AUTHENTICATION_ALGORITHM_SUPPORT):
					// The length is checked before indexing the data. Each byte is widened to
					// short with sign extension, so a data byte 0x80 is stored as -128.
					tlv.assertLength(4);
					this.authAlg = tlv.getData()[0];
					this.authP1 = tlv.getData()[1];
					this.extAuthP2 = tlv.getData()[2];
					this.intAuthP2 = tlv.getData()[3];
					break;

				case (VERIFY_COMMAND_PARAMETER):
					tlv.assertLength(2);
					this.verifyP1 = tlv.getData()[0];
					this.verifyP2 = tlv.getData()[1];
					break;

				case (STORAGE_EF_SHORT_FILE_ID):
					// Single-byte TLVs go through asByte, which widens the same way, so a
					// directory size byte 0xff would read back as -1.
					this.storageEFShortFID = tlv.asByte();
					break;

				case (DIRECTORY_SIZE):
					this.dirSize = tlv.asByte();
					break;

				case ANTI_TEAR_MECHANISM:
					this.antiTearMech = tlv.asByte();
					break;

				case ITSO_DF_FILE_ID:
					// Recording the tag here is what makes a later isSelectByFID return true. A
					// path TLV that comes afterwards replaces it.
					this.tag = tlv.getTag();
					this.itsoDFFID = tlv.getData();
					break;

				case (ITSO_DF_PATH):
					this.tag = tlv.getTag();
					this.itsoDFPath = tlv.getData();
					break;
			}
		}
		// Assigned only after the loop, so an exception from assertLength leaves no object at all.
		this.fullParamEF = paramEF;
	}

	public short getAuthAlgType() {
		int i = opIndex + 107;
		int j = i % 128;
		opState = j;
		if (i % 2 != 0) {
			throw null;
		}
		j += 73;
		opIndex = j % 128;
		return this.authAlg;
	}

	public short getAuthP1() {
		int i = opIndex + 101;
		int j = opState = i % 128;
		int k = j + 75;
		opIndex = k % 128;
		return this.authP1;
	}

	public short getExtAuthP2() {
		int i = opState + 119;
		opIndex = i % 128;
		short s;
		if (i % 2 == 0) {
			s = this.extAuthP2;
			int j = 23 / 0;
		} else {
			s = this.extAuthP2;
		}
		return s;
	}

	public short getIntAuthP2() {
		int i = opIndex + 27;
		opState = i % 128;
		if (i % 2 != 0) {
			throw null;
		}
		return this.intAuthP2;
	}

	public short getVerifyP1() {
		int state = opState;
		int i = state + 39;
		opIndex = i % 128;
		int j = state + 23;
		opIndex = j % 128;
		return this.verifyP1;
	}

	public short getVerifyP2() {
		int i = opIndex + 103;
		opState = i % 128;
		short s;
		if (i % 2 != 0) {
			s = this.verifyP2;
			int j = 45 / 0;
		} else {
			s = this.verifyP2;
		}
		return s;
	}

	public short getStorageEFShortFID() {
		int index = opIndex;
		int i = index + 113;
		opState = i % 128;
		int j = index + 13;
		opState = j % 128;
		if (j % 2 != 0) {
			int k = 87 / 0;
		}
		return this.storageEFShortFID;
	}

	public short getDirSize() {
		int state = opState;
		int i = state + 67;
		opIndex = i % 128;
		int j = state + 111;
		opIndex = j % 128;
		if (j % 2 == 0) {
			int k = 14 / 0;
		}
		return this.dirSize;
	}

	public short getAntiTearMech() {
		int i = opIndex + 41;
		int j = opState = i % 128;
		int k = j + 95;
		opIndex = k % 128;
		return this.antiTearMech;
	}

	/**
	 * Returns the stored tag converted by ByteUtils.b2s: derived from 0xc6 for select by FID, 0xc7
	 * for select by path, or 0 when neither TLV appeared.
	 */
	public short getSelectMethod() {
		int i = opState + 15;
		opIndex = i % 128;
		if (i % 2 == 0) {
			ByteUtils.b2s(tag);
			throw null;
		}
		return ByteUtils.b2s(tag);
	}

	public byte[] getITSODFFID() {
		int i = opIndex + 37;
		opState = i % 128;
		// Requires the file ID TLV to have been parsed, because cloning a null array throws
		// NullPointerException; the same holds for the path getter below.
		byte[] copy = this.itsoDFFID.clone();
		int j = opIndex + 123;
		opState = j % 128;
		if (j % 2 != 0) {
			int k = 62 / 0;
		}
		return copy;
	}

	public byte[] getITSODFPath() {
		int i = opIndex + 79;
		opState = i % 128;
		byte[] copy = this.itsoDFPath.clone();
		int j = opIndex + 115;
		opState = j % 128;
		return copy;
	}

	/**
	 * Any tag other than 0xc6 falls to the path branch, including the case where no DF TLV was
	 * present at all.
	 */
	public byte[] getITSODF() {
		byte[] itsoDF;
		if (isSelectByFID()) {
			int k = opIndex + 85;
			opState = k % 128;
			itsoDF = getITSODFFID();
			int m = opState + 19;
			opIndex = m % 128;
			if (m % 2 == 0) {
				throw null;
			}
		} else {
			itsoDF = getITSODFPath();
		}
		return itsoDF;
	}

	/**
	 * Builds "0x" followed by two lowercase hex digits per byte of the chosen reference, e.g. path
	 * bytes {0x3f, 0x00} give "0x3f00". It returns null instead of throwing when the chosen array
	 * is absent.
	 */
	public String getITSODFString() {
		StringBuilder stringBuilder = new StringBuilder("0x");
		if (!(isSelectByFID())) {
			if (this.itsoDFPath == null) {
				int state = opState;
				int i = state + 69;
				opIndex = i % 128;
				int j = state + 83;
				opIndex = j % 128;
				if (j % 2 == 0) {
					throw null;
				}
				return null;
			}
			byte[] path = this.itsoDFPath;
			int length = path.length;
			for (int index = 0; index < length; index++) {
				// Formatting a Byte with %02x treats it as unsigned within 8 bits, so a byte 0xc7
				// prints as "c7" rather than a sign-extended value.
				stringBuilder.append(String.format("%02x", Byte.valueOf(path[index])));
			}
		} else {
			int i = opIndex + 111;
			int j = i % 128;
			opState = j;
			byte[] fid = this.itsoDFFID;
			if (fid == null) {
				j += 43;
				opIndex = j % 128;
				return null;
			}
			int length = fid.length;
			int index = 0;
			while (index < length) {
				int k = opState + 97;
				opIndex = k % 128;
				if (k % 2 == 0) {
					byte value = fid[index];
					Object[] args = new Object[1];
					args[1] = value;
					stringBuilder.append(String.format("%02x", args));
					index += 126;
					continue;
				}
				stringBuilder.append(String.format("%02x", Byte.valueOf(fid[index])));
				index++;
			}
		}
		return stringBuilder.toString().trim();
	}

	public boolean isSelectByFID() {
		int i = opState + 77;
		int j = i % 128;
		opIndex = j;
		// Compares against the file ID tag only, so a default tag of 0 reports false here and also
		// false in isSelectByPath.
		if (ITSO_DF_FILE_ID == this.tag) {
			j += 25;
			opState = j % 128;
			return true;
		}
		j += 101;
		opState = j % 128;
		if (j % 2 != 0) {
			throw null;
		}
		return false;
	}

	public boolean isSelectByPath() {
		int index = opIndex;
		int i = index + 69;
		opState = i % 128;
		if (ITSO_DF_PATH == this.tag) {
			return true;
		}
		index += 63;
		opState = index % 128;
		return false;
	}

	/**
	 * Field values are printed as widened shorts. The select method reads "Unknown" when neither
	 * DF tag appeared, and each non-null array is rendered through ByteUtils.byteArrayToString
	 * after an "0x" prefix.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("ParameterEF [authAlg=");
		sb.append(this.authAlg);
		sb.append(", authP1=");
		sb.append(this.authP1);
		sb.append(", extAuthP2=");
		sb.append(this.extAuthP2);
		sb.append(", intAuthP2=");
		sb.append(this.intAuthP2);
		sb.append(", verifyP1=");
		sb.append(this.verifyP1);
		sb.append(", verifyP2=");
		sb.append(this.verifyP2);
		sb.append(", storageEFShortFID=");
		sb.append(this.storageEFShortFID);
		sb.append(", dirSize=");
		sb.append(this.dirSize);
		sb.append(", antiTearMech=");
		sb.append(this.antiTearMech);
		sb.append(", selectMethod=");
		if (isSelectByFID()) {
			int i = opState + 77;
			opIndex = i % 128;
			sb.append("by FID, ");
		} else if (isSelectByPath()) {
			int i = opIndex + 47;
			opState = i % 128;
			if (i % 2 != 0) {
				sb.append("by Path, ");
				throw null;
			}
			sb.append("by Path, ");
			int j = opIndex + 119;
			opState = j % 128;
		} else {
			sb.append("Unknown, ");
		}
		// Both DF arrays are printed whenever present, independent of which one the select method
		// names.
		if (this.itsoDFFID != null) {
			sb.append("itsoDFFID=0x");
			sb.append(ByteUtils.byteArrayToString(this.itsoDFFID));
			sb.append(", ");
			int i = opIndex + 23;
			opState = i % 128;
		}
		if (this.itsoDFPath != null) {
			int i = opIndex + 15;
			opState = i % 128;
			if (i % 2 != 0) {
				sb.append("itsoDFPath=0x");
				sb.append(ByteUtils.byteArrayToString(this.itsoDFPath));
				sb.append(", ");
				int j = 86 / 0;
			} else {
				sb.append("itsoDFPath=0x");
				sb.append(ByteUtils.byteArrayToString(this.itsoDFPath));
				sb.append(", ");
			}
		}
		if (this.fullParamEF != null) {
			sb.append("fullParamEF=0x");
			sb.append(ByteUtils.byteArrayToString(this.fullParamEF));
		}
		sb.append("]");
		return sb.toString();
	}
}
