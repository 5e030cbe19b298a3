package com.ixmeto.rtd.enabler.types.card;

import com.ixmeto.rtd.enabler.types.RTDEException;

/**
 * Sends command APDUs to a card and reports the state of the link to it.
 */
public interface APDUHelper {

	/**
	 * Sent once before the card type is detected; its answer is not checked, so any harmless
	 * command does (a SELECT by name with no data).
	 */
	byte[] TEST_COMMAND = { (byte) 0x00, (byte) 0xA4, (byte) 0x04, (byte) 0x00, (byte) 0x00 };

	APDUResponse sendAPDU(byte[] apdu) throws RTDEException;

	boolean isConnected();

	void invalidate();

	void close();
}
