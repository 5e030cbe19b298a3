package com.ixmeto.rtd.enabler.types.card.itso;

/**
 * The ITSO card platforms (customer media definitions) this SDK reads.
 */
public enum ITSOCardType {
	CMD1(false),
	CMD2(true),
	CMD3(false),
	CMD4(false),
	CMD7(true);

	/** Only the CMD2 and CMD7 card classes can start an RTD session (generateStartMessage). */
	private final boolean supportedByRTD;

	ITSOCardType(boolean supportedByRTD) {
		this.supportedByRTD = supportedByRTD;
	}

	public boolean isSupportedByRTD() {
		return supportedByRTD;
	}
}
