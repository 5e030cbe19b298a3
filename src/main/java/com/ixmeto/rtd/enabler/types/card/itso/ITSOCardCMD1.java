/*
 * Gives a Mifare Classic 1K (CMD1) ITSO card its card type and its directory. Construction logs
 * the check and calls refreshCard. prepareCard clears the inherited product cache, parses the two
 * directory copies, keeps the newer one and applies the shell header's blocking state to it.
 * ITSOCard.readProduct then follows IPE sector chains through this directory, which it gets from
 * getDirFile.
 */
package com.ixmeto.rtd.enabler.types.card.itso;

import com.ixmeto.rtd.enabler.types.Outcome;
import com.ixmeto.rtd.enabler.types.RTDEException;
import com.ixmeto.rtd.enabler.types.card.MifareClassicHelper;
import com.ixmeto.rtd.enabler.types.itso.Directory;

import java.util.logging.Logger;

public final class ITSOCardCMD1 extends ITSOCardMifareClassic {

	/**
	 * Set by prepareCard and null before it runs; readProduct uses it to find IPE start sectors
	 * and their chains.
	 */
	private Directory directory;
	private Logger logger = Logger.getLogger(ITSOCardCMD1.class.getName());

	private static int stateCounter = 1;
	private static int runCounter;

	@Override
	public final byte[] readSector(final int sectorNumber) throws RTDEException {
		int counter = stateCounter + 77;
		runCounter = counter % 128;
		if (counter % 2 == 0) {

		}
		// Passes the sector number unchanged to the Mifare Classic read.
		byte[] readSector = super.readSector(sectorNumber);
		counter = stateCounter + 53;
		runCounter = counter % 128;
		if (counter % 2 == 0) {

		}
		return readSector;
	}

	public ITSOCardCMD1(MifareClassicHelper helper, String readerId) throws RTDEException {
		super(helper, readerId);
		this.logger.info("Checking if card is CMD1 (Mifare Classic 1K)...");
		// If refreshCard throws RTDEException, construction fails and the second log line is not
		// written.
		this.refreshCard();
		this.logger.info("Card is CMD1.");
	}

	@Override
	public final ITSOCardType getCardType() {
		int counter = stateCounter + 7;
		runCounter = counter % 128;
		if (counter % 2 == 0) {

		}
		ITSOCardType cardType = ITSOCardType.CMD1;
		counter = stateCounter + 41;
		runCounter = counter % 128;
		if (counter % 2 == 0) {

		}
		return cardType;
	}

	@Override
	public final Directory getDirFile() {
		int counter = stateCounter + 47;
		runCounter = counter % 128;
		if (counter % 2 != 0) {
			super.hashCode();
			throw null;
		} else {
			return this.directory;

		}
	}

	/**
	 * Reads both directory copies (sectors 14 and 15) and keeps the newer one.
	 */
	@Override
	public final void prepareCard() throws RTDEException {
		// Clearing the cache first keeps readProduct from returning products parsed under the
		// earlier directory.
		super.prepareCard();
		try {
			Directory d1 = new Directory(this.getShellHeader(), this.readSector(14), 0, false);
			Directory d2 = new Directory(this.getShellHeader(), this.readSector(15), 0, false);
			if (d1.isNewerThan(d2)) {
				int counter = runCounter + 53;
				stateCounter = counter % 128;
				if (counter % 2 == 0) {

				}
				this.directory = d1;
				counter = stateCounter + 35;
				runCounter = counter % 128;
				if (counter % 2 == 0) {

				}
			} else {
				// d2 is also kept when the two copies are equally new.
				this.directory = d2;
			}
			this.directory.setShellBlocked(this.getShellHeader());
		} catch (IndexOutOfBoundsException e) {
			// A sector too short for Directory parsing shows up as an index error and is reported
			// as an unsupported card.
			throw new RTDEException(new Outcome(null, Outcome.Code.ERROR_CM_UNSUPPORTED), "Failed to parse directory files for Mifare 1K", e);
		}
		int counter = runCounter + 7;
		stateCounter = counter % 128;
		if (counter % 2 == 0) {
			throw null;
		}
	}
}
