package com.ixmeto.rtd.enabler.types.card;

import com.ixmeto.rtd.enabler.types.RTDEException;

/**
 * An {@link APDUHelper} for MIFARE Classic cards, which are read block by block.
 */
public interface MifareClassicHelper extends APDUHelper {

	void authenticateSectorWithKeyA(byte[] key, int blockNo) throws RTDEException;

	/**
	 * @return the 16 bytes of the block
	 */
	byte[] readBlock(int blockNo) throws RTDEException;
}
