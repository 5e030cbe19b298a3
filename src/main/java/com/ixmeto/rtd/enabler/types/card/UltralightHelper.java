package com.ixmeto.rtd.enabler.types.card;

import com.ixmeto.rtd.enabler.types.RTDEException;

/**
 * An {@link APDUHelper} for MIFARE Ultralight cards, which are read four pages at a time.
 */
public interface UltralightHelper extends APDUHelper {

	/**
	 * @return 16 bytes: the four pages from pageOffset on
	 */
	byte[] readPages(int pageOffset) throws RTDEException;
}
