/*
 * Reads Mifare Classic sectors as the data blocks before each sector's trailer, authenticating
 * with a fixed key A only when the sector changes. prepareCard reads sector 0 and takes the serial
 * from its first four bytes and the shell from byte 16 on. The getters return those values.
 */
package com.ixmeto.rtd.enabler.types.card.itso;

import com.ixmeto.rtd.enabler.common.ByteUtils;
import com.ixmeto.rtd.enabler.types.Outcome;
import com.ixmeto.rtd.enabler.types.RTDEException;
import com.ixmeto.rtd.enabler.types.card.MifareClassicHelper;
import com.ixmeto.rtd.enabler.types.itso.ITSOShell;

import java.util.Arrays;

/**
 * ITSOCard base type for Mifare Classic cards.
 */
abstract class ITSOCardMifareClassic extends ITSOCard {
	private final MifareClassicHelper helper;
	private String serial = "";
	private ITSOShell shell;
	/**
	 * Holds the last sector authenticated, with -1 meaning none yet. A failed authentication
	 * leaves it unchanged, so the next read tries again.
	 */
	private int lastSector = -1;
	private static final byte[] keyA = new byte[] { 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };

	public ITSOCardMifareClassic(MifareClassicHelper helper, String readerId)
			throws RTDEException {
		super(helper, readerId);
		this.helper = helper;
	}

	@Override
	public final ITSOShell getShellHeader() {
		return shell;
	}

	@Override
	public final String getVersion() {
		return serial;
	}

	@Override
	public void prepareCard() throws RTDEException {
		super.prepareCard();
		
		byte[] sec0 = readSector(0);

		// Bytes A,B,C,D become 0,0,0,0,D,C,B,A.
		serial = ByteUtils.byteArrayToString(new byte[] { 0, 0, 0, 0, sec0[3], sec0[2], sec0[1], sec0[0] });

		// For sector 0 this skips block 0 and keeps blocks 1 and 2, 32 bytes.
		byte[] subArray = Arrays.copyOfRange(sec0, 16, sec0.length);
		try {
			shell = new ITSOShell(subArray, 0);
		} catch (IndexOutOfBoundsException e) {
			throw new RTDEException(new Outcome(null, Outcome.Code.ERROR_CM_UNSUPPORTED), "Failed to parse shell for Mifare 4K", e);
		}
	}
	
	@Override
	public byte[] readSector(int sectorId) throws RTDEException {
		// the last block of each sector (the trailer) is not read
		byte[][] blocks = new byte[sectorBlockCount(sectorId) - 1][];
		// Sector 0 gives 3 blocks, 48 bytes; sector 32 gives 15 blocks, 240 bytes.
		byte[] result = new byte[blocks.length * 16];

		if (lastSector != sectorId) {
			// A clone is passed, so changes the helper makes to the array don't reach the shared
			// static key.
			helper.authenticateSectorWithKeyA(keyA.clone(),
					ITSOCardMifareClassic.firstBlock(sectorId));
			lastSector = sectorId;
		}

		for (int i = 0; i < blocks.length; i++) {
			blocks[i] = helper.readBlock(ITSOCardMifareClassic.firstBlock(sectorId) + i);
			System.arraycopy(blocks[i], 0, result, i * 16,
					16);
		}

		return result;
	}

	// sectors below 32 hold 4 blocks, the others 16
	private static int sectorBlockCount(int sector) {
		return sector < 32 ? 4 : 16;
	}

	protected static int firstBlock(int sector) {
		int block = 0;

		// Sector 34 gives 2 × 16 = 32 blocks and drops to sector 32, adding 32 × 4 = 128 for block
		// 160. Sector 32 itself goes straight to 128.
		if (sector > 32) {
			int difference = sector - 32;
			block += (difference) * sectorBlockCount(32);
			sector -= difference;
		}

		block += sector * sectorBlockCount(0);

		return block;
	}
}
