package com.ixmeto.rtd.enabler.types.card;

/**
 * ITSO card images for the stand-in card (test data). 16 sectors: 0 = shell, 1-13 data, 14 and 15
 * the two directory copies. Directory entries: TYP 6 | value group 1 | PTYP 5 | OID 14 | expiry 14 bits.
 */
public final class CardImages {

	/** Parameter EF: SFI 1, DF path 3F00. */
	public static final byte[] PARAM_EF = hex("C30101 C7023F00");

	/** ISRN 633597 1234 0000 0015; 16 sectors of 48 bytes, 13 directory entries, 7-byte SCT. */
	static final String SHELL = "1813 633597 1234 00000015 010101 2EE0 30100D07 0000ABCD";

	/** Slot 0, sector 1: Type23 (PTYP 2, OID 1234, expires day 10500), 1 adult + 1 child, 850. */
	static final String TYPE23 = "1C01140007000529040D5801010100000352100000000000000000002111223344000008010203040506070800000000";

	/** Slot 12, sector 13 (the last data sector): Type22 flexi (PTYP 5, value group), class 2, 1250. */
	static final String TYPE22 = "1C010A01020000 05A412CF8040E6B680 00FE0100000004E2100000002111223344000007010203040506070800000000";

	/** Sector 3: the flexi's value record group, 10 passes left. */
	static final String VRDG = "142130050001021122334401280000290400000021112233440000090102030405060708";

	/**
	 * @param withFlexi false: only the Type23; true: also the Type22 flexi in slot 12 (chained to sector 3)
	 * @param blocked   the directory's shell-blocked bit
	 */
	public static byte[][] cmd2Sectors(boolean withFlexi, boolean blocked) {
		String entries = "5C213 4A904" + "0000000000".repeat(11) + (withFlexi ? "5A5134AAF8" : "0000000000");
		String sct = withFlexi ? "F0F0000000 0030" : "F000000000 0000";
		String dir = (blocked ? "2C11" : "2C01") + entries + sct + "02 2111223344 0000000000000000";
		byte[][] s = new byte[16][];
		for (int i = 0; i < 16; i++) {
			s[i] = new byte[0];
		}
		s[0] = hex(SHELL);
		s[1] = hex(TYPE23);
		if (withFlexi) {
			s[3] = hex(VRDG);
			s[13] = hex(TYPE22);
		}
		s[14] = hex(dir);
		s[15] = hex(dir);
		return s;
	}

	/**
	 * MIFARE Classic 1K image with 4 directory entries: the Type23 in slot 0 (sector 1) and a cyclic
	 * log (TYP 34, normal mode) in slot 3 (sector 4) holding one transient ticket record.
	 */
	static byte[][] classicSectors() {
		String dir = "2C21" + "5C2134A904" + "0000000000".repeat(2) + "8A01000000" + "F0000000000000" + "022111223344" + "00".repeat(8);
		byte[][] s = new byte[16][];
		for (int i = 0; i < 16; i++) {
			s[i] = new byte[0];
		}
		s[0] = hex("11223344" + "00".repeat(12) + SHELL.replace("30100D07", "30100407"));
		s[1] = hex(TYPE23);
		s[4] = hex("1801 0003 001020 00 2111223344 00000A 0102030405060708");
		s[14] = hex(dir);
		s[15] = hex(dir);
		return s;
	}

	/** MIFARE Ultralight pages: page 6 = IIN 633597 + directory entry of a Type23, whose start is at page 10. */
	static byte[] ultralightPages() {
		return hex("00".repeat(24) + "633597 5C2134A904" + "00".repeat(8) + TYPE23.substring(0, 32) + "00".repeat(8));
	}

	static byte[] hex(String text) {
		String h = text.replace(" ", "");
		byte[] b = new byte[h.length() / 2];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) Integer.parseInt(h.substring(2 * i, 2 * i + 2), 16);
		}
		return b;
	}
}
