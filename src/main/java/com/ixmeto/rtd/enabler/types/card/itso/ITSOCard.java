package com.ixmeto.rtd.enabler.types.card.itso;

import com.ixmeto.rtd.enabler.CardType;
import com.ixmeto.rtd.enabler.common.OtherUtils;
import com.ixmeto.rtd.enabler.CardSession;
import com.ixmeto.rtd.enabler.types.Outcome;
import com.ixmeto.rtd.enabler.types.RTDEException;
import com.ixmeto.rtd.enabler.types.card.APDUHelper;
import com.ixmeto.rtd.enabler.types.card.CardInformation;
import com.ixmeto.rtd.enabler.types.itso.CyclicLog;
import com.ixmeto.rtd.enabler.types.itso.DirEntry;
import com.ixmeto.rtd.enabler.types.itso.Directory;
import com.ixmeto.rtd.enabler.types.itso.IPEDirEntry;
import com.ixmeto.rtd.enabler.types.itso.ITSOShell;
import com.ixmeto.rtd.enabler.types.itso.LogDirEntry;
import com.ixmeto.rtd.enabler.types.itso.Product;
import com.ixmeto.rtd.enabler.types.itso.ipe.IPE;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Logger;

/**
 * Represents a card that follows the ITSO format
 */
public abstract class ITSOCard extends CardSession {

	private final List<Product> products = new ArrayList<Product>();
	private final Logger logger = Logger.getLogger(ITSOCard.class.getName());

	private static int stateCounter;
	private static int runCounter = 1;
	static {
		runCounter = 93 % 128;
		if (93 % 2 == 0) {
		}
	}

	/** Bytes representing the platform version, fixed to 0x00A55AA55AA55AA5. */
	static final byte[] PLATFORM_BYTES = {
		(byte) 0, (byte) 0xA5, (byte) 0x5A, (byte) 0xA5,
		(byte) 0x5A, (byte) 0xA5, (byte) 0x5A, (byte) 0xA5
	};

	/**
	 * @param helper The helper used to interrogate the card
	 * @param readerId the ID of the reader the card is on
	 */
	public ITSOCard(APDUHelper helper, String readerId) {
		super(helper, CardType.ITSO, readerId);
	}

	public CardInformation getCardInformation() {
		CardInformation cardInformation = new CardInformation(this);
		int counter = stateCounter + 41;
		runCounter = counter % 128;
		if (counter % 2 == 0) {

		}
		return cardInformation;
	}

	/**
	 * The sector argument is not used: every sector reports the size from the shell header.
	 */
	public int getSectorSize(int sector) {
		int size;
		int counter = stateCounter + 7;
		runCounter = counter % 128;
		if (counter % 2 == 0) {
			size = getShellHeader().getSectorSize();
			if (75 % 0 == 0) {
			}
		} else {
			size = getShellHeader().getSectorSize();
		}
		counter = runCounter + 1;
		stateCounter = counter % 128;
		if (counter % 2 != 0) {
			if (35 % 0 == 0) {
			}
		}
		return size;
	}

	/**
	 * Clears the cached products.
	 */
	@Override
	public synchronized void prepareCard() throws RTDEException {
		int counter = runCounter + 23;
		stateCounter = counter % 128;
		if (counter % 2 == 0) {

			this.products.clear();
			counter = runCounter + 61;
			stateCounter = counter % 128;
			if (counter % 2 == 0) {

			}
			return;
		}
		this.products.clear();
		throw null;
	}

	@Override
	public final String getRTDId() {
		String rtdId;
		int counter = stateCounter + 11;
		runCounter = counter % 128;
		if (counter % 2 == 0) {

			getShellHeader().getISRN();
			ITSOCard.super.hashCode();
			throw null;
		} else {
			rtdId = getShellHeader().getISRN();

		}
		counter = runCounter + 9;
		stateCounter = counter % 128;
		if (counter % 2 == 0) {

		}
		return rtdId;
	}

	@Override
	public final boolean isSupportedByRTD() {
		boolean supportedByRTD;
		int counter = runCounter + 47;
		stateCounter = counter % 128;
		if (counter % 2 != 0) {
			supportedByRTD = getCardType().isSupportedByRTD();

			if (75 % 0 == 0) {
			}
		} else {
			supportedByRTD = getCardType().isSupportedByRTD();

		}
		return supportedByRTD;
	}

	/**
	 * Read and parse the product of a directory entry, using the info from the directory file.
	 * Parsed products are cached.
	 *
	 * @param index the directory entry to read
	 * @return the product, or null if it could not be parsed
	 * @throws RTDEException if the sector chain of the IPE is broken or a sector cannot be read
	 */
	public final synchronized Product readProduct(int index) throws RTDEException {
		// On first use, fill the cache with one null slot per directory entry, so products can be
		// stored and found by entry index. A null slot means that entry has not been parsed yet.
		// If the shell reports zero entries, the list stays empty and the lookup below throws
		// IndexOutOfBoundsException.
		if (this.products.size() == 0) {
			for (int i = 0; i < getShellHeader().getNumDirEntries(); i++) {
				this.products.add(null);
			}
		}
		DirEntry dirEntry = this.getDirFile().getDirEntry(index);
		if (dirEntry == null) {
			throw new NullPointerException("Dir entry cannot be null");
		}
		ArrayList<byte[]> data = new ArrayList<byte[]>();

		// The cache is keyed by the entry's own index, not by the index argument.
		if (this.products.get(dirEntry.getIndex()) != null) {
			this.logger.info("Returning cached IPE for Dir Entry " + dirEntry.getIndex());
			return this.products.get(dirEntry.getIndex());
		}
		this.logger.info(
			"Reading TYP" + dirEntry.getTYP() + " IPE (Dir Entry " + dirEntry.getIndex() + ")...");
		int startSct = dirEntry.getIPEStartingSector();
		int counter;
		if (this.getDirFile().getSct() != null
			&& this.getDirFile().getSct().length >= startSct) {
			// The SCT table is one-based: slot s-1 holds the sector that follows sector s, and a
			// slot pointing to itself marks the last sector. For example, sct[2]=7 and sct[6]=7
			// means the IPE spans sectors 3 then 7.
			if (this.getDirFile().getSct()[startSct - 1] != startSct) {
				this.logger.info("First sector of IPE is " + startSct + ", next is sector "
					+ this.getDirFile().getSct()[startSct - 1]);
				counter = stateCounter + 57;
				runCounter = counter % 128;
				if (counter % 2 == 0) {

				}
			} else {
				this.logger.info("IPE is in sector " + startSct);
			}
		} else {
			this.logger.info("IPE is in sector " + startSct);
		}
		// The starting sector is always read, even when there is no SCT or it is too short to
		// follow.
		data.add(this.readSector(startSct));
		if (this.getDirFile().getSct() != null) {
			counter = runCounter + 45;
			stateCounter = counter % 128;
			if (counter % 2 == 0) {

			}
			if (this.getDirFile().getSct().length >= startSct) {
				int nextSct = this.getDirFile().getSct()[startSct - 1];
				int lastSct = startSct;
				// The walk stops at a self-link, or once the next sector is numSectors-2 or
				// higher; that sector is not read. A link of zero or below breaks out of the loop.
				while (lastSct != nextSct && nextSct < this.getShellHeader().getNumSectors() - 2) {
					counter = runCounter + 59;
					stateCounter = counter % 128;
					if (counter % 2 == 0) {

					}
					if (nextSct > 0) {
						this.logger.info("Reading sector " + nextSct + " of IPE, next is sector "
							+ this.getDirFile().getSct()[nextSct - 1]);
						data.add(this.readSector(nextSct));
						int tempsct = nextSct;
						nextSct = this.getDirFile().getSct()[nextSct - 1];
						lastSct = tempsct;
					} else {
						break;
					}
				}
				// A zero link is accepted only for TYP 34 log entries. For any other type the
				// chain is treated as broken.
				if (nextSct == 0) {
					if (dirEntry.getTYP() != 34) {
						throw new RTDEException(new Outcome(null, Outcome.Code.ERROR_CM_IO), "IPE had next SCT entry of 0");
					}
				}
			}
		}
		try {
			IPE ipe;
			CyclicLog log;
			// TYP 34 entries hold a cyclic log instead of an IPE
			if (dirEntry.getTYP() == 34) {
				if (this.getCardType().equals(ITSOCardType.CMD7)) {
					counter = stateCounter + 61;
					runCounter = counter % 128;
					if (counter % 2 == 0) {

						byte[] sector = data.get(1);
						byte[] first = Arrays.copyOfRange(sector, 0, 67);
						byte[] second = Arrays.copyOfRange(sector, 108, 26);
						data.clear();
						data.add(first);
						data.add(second);
					} else {
						// On CMD7 cards the log comes from the first sector, split into two
						// 48-byte halves.
						byte[] sector = data.get(0);
						byte[] first = Arrays.copyOfRange(sector, 0, 48);
						byte[] second = Arrays.copyOfRange(sector, 48, 96);
						data.clear();
						data.add(first);
						data.add(second);
					}
				}
				// A TYP 34 entry must be a LogDirEntry, and any other entry an IPEDirEntry.
				// Otherwise the cast throws ClassCastException, which is not caught here.
				log = new CyclicLog(((LogDirEntry) dirEntry), data);
				if (log.getCurrentRecord() != null) {
				} else {
					this.logger.severe("Failed to parse records for log");
				}
				// The log is cached even when its current record failed to parse.
				this.products.set(dirEntry.getIndex(), log);
				counter = runCounter + 23;
				stateCounter = counter % 128;
				if (counter % 2 == 0) {

				}
				return log;
			} else {
				ipe = IPE.getInstance((IPEDirEntry) dirEntry, data);
				this.products.set(dirEntry.getIndex(), ipe);
				return ipe;
			}
		} catch (IndexOutOfBoundsException e) {
			this.logger.severe("Failed to parse product");
			this.logger.severe(OtherUtils.getStackTrace(e));
			return null;
		}
	}

	/**
	 * Get the recorded ITSO card type
	 *
	 * @return the ITSO card type
	 */
	public abstract ITSOCardType getCardType();

	/**
	 * Helper method for reading sectors from the ITSO card
	 *
	 * @param sectorNumber the sector to read
	 * @return the byte[] containing the contents of the sector
	 * @throws RTDEException
	 */
	public abstract byte[] readSector(int sectorNumber) throws RTDEException;

	/**
	 * Return shell header
	 *
	 * @return shell header
	 */
	public abstract ITSOShell getShellHeader();

	/**
	 * Return directory file
	 *
	 * @return directory file
	 */
	public abstract Directory getDirFile();

	/**
	 * Get ITSO version
	 *
	 * @return version
	 */
	public abstract String getVersion();

}
