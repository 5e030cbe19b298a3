/*
 * Wraps a DESFire card behind the ITSOCard interface by building fixed command APDUs and checking
 * their DESFire status words. sendAPDU is the one path to the card: it gathers chained response
 * frames and resends aborted commands, so every later read goes through it. prepareCard must run
 * first, since it selects, reads the shell, the directory file and the serial into the fields that
 * the getters and generateStartMessage use. generateStartMessage then adds the authentication
 * challenge to the base start message.
 */
package com.ixmeto.rtd.enabler.types.card.itso;

import com.ixmeto.rtd.enabler.common.APDUUtils;
import com.ixmeto.rtd.enabler.common.ByteUtils;
import com.ixmeto.rtd.enabler.types.Outcome;
import com.ixmeto.rtd.enabler.types.RTDEException;
import com.ixmeto.rtd.enabler.types.card.APDUHelper;
import com.ixmeto.rtd.enabler.types.card.APDUResponse;
import com.ixmeto.rtd.enabler.types.itso.Directory;
import com.ixmeto.rtd.enabler.types.itso.ITSOShell;

import java.util.Arrays;
import java.util.logging.Logger;

/**
 * ITSOCard type for DESFire cards, CMD = 7.
 */
public final class ITSOCardCMD7 extends ITSOCard {
	private final Logger logger = Logger.getLogger(ITSOCardCMD7.class.getName());
	private final byte[] selectCommand = { (byte) 0x90, (byte) 0x5A, 0x00, 0x00, 0x03, 0x16,
			0x02, (byte) 0xA0, 0x00 };
	private final byte[] readFileCommand = { (byte) 0x90, (byte) 0xBD, 0x00, 0x00, 0x07, 0x0F,
			0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };
	private final byte[] queryCommand = { (byte) 0x90, (byte) 0x60, 0x00, 0x00, 0x00 };
	private final byte[] additionalFrameCommand = { (byte) 0x90, (byte) 0xAF, 0x00, 0x00, 0x00 };
	private final byte[] authenticateCommand = { (byte) 0x90, 0x0A, 0x00, 0x00, 0x01, 0x01,
			0x00 };

	/**
	 * Only DESFIRE_OK counts as success in validateResponse; sendAPDU matches the
	 * additional-frames and aborted codes to chain or resend.
	 */
	public static final APDUResponse.SWBytes DESFIRE_ADDITIONAL_FRAMES = new APDUResponse.SWBytes((byte) 0x91, (byte) 0xAF);
	public static final APDUResponse.SWBytes DESFIRE_OK = new APDUResponse.SWBytes((byte) 0x91, (byte) 0x00);
	public static final APDUResponse.SWBytes DESFIRE_APP_NOT_FOUND = new APDUResponse.SWBytes((byte) 0x91, (byte) 0xA0);
	public static final APDUResponse.SWBytes DESFIRE_COMMAND_ABORTED = new APDUResponse.SWBytes((byte) 0x91, (byte) 0xCA);
	public static final APDUResponse.SWBytes DESFIRE_NO_CHANGES = new APDUResponse.SWBytes((byte) 0x91, (byte) 0x0C);
	
	/**
	 * These stay null until prepareCard succeeds, and the getters return them as they stand.
	 */
	private ITSOShell shell = null;
	private String serial = null;
	private Directory dirFile = null;

	public ITSOCardCMD7(APDUHelper helper, String readerId) throws RTDEException {
		super(helper, readerId);

		logger.info("Checking if card is CMD7 (DESFire)...");
		
		// The log line after this is reached only if refreshCard returns without throwing.
		refreshCard();
		
		logger.info("Card is CMD7.");
	}

	@Override
	public final APDUResponse sendAPDU(byte[] capdu) throws RTDEException {
		APDUResponse rsp = super.sendAPDU(capdu);
		byte[] data;
		// Chaining applies to read commands (second byte 0xBD) or the query array; array equals
		// compares identity, so only the queryCommand object itself matches, and authenticate
		// keeps its additional-frames status.
		if (capdu[1] == (byte) 0xBD || capdu.equals(queryCommand)) {
			// Each pass appends the next frame's data and takes that frame's status. A 5-byte
			// reply with additional-frames status plus a 3-byte frame with OK status gives 8 bytes
			// and OK, ending the loop.
			while (rsp.swBytes.equals(DESFIRE_ADDITIONAL_FRAMES)) {
				APDUResponse frame = super.sendAPDU(additionalFrameCommand);
				data = Arrays.copyOf(rsp.bytes, rsp.bytes.length + frame.bytes.length);
				System.arraycopy(frame.bytes, 0, data, rsp.bytes.length, frame.bytes.length);
				rsp = new APDUResponse(data, frame.swBytes);
			}
		}
		if (rsp.swBytes.equals(DESFIRE_COMMAND_ABORTED)) {
			logger.finer("Last APDU aborted a transaction, resending");
			// The retry goes back through this method, so it chains frames and checks for abort
			// again.
			rsp = this.sendAPDU(capdu);
		}
		return rsp;
	}

	@Override
	public final boolean validateResponse(APDUResponse response) {
		return DESFIRE_OK.equals(response.swBytes);
	}

	@Override
	public final byte[] readSector(int sectorId) throws RTDEException {
		// file ID is the inverted low nibble of the sector number
		byte fID = (byte) ((sectorId & 0x0F) ^ 0x0F);
		byte[] capdu = APDUUtils.constructAPDU((byte) 0x90, (byte) 0xBD, (byte) 0x00, (byte) 0x00,
				new byte[] { fID, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 }, (byte) 0x00);
		logger.finer("Reading sector " + sectorId + " (FID " + fID + ")");
		APDUResponse response = this.sendAPDU(capdu);
		logger.finer("Read sector " + sectorId);

		// Any status other than DESFIRE_OK, including one left after chaining, becomes an
		// exception.
		if (!this.validateResponse(response)) {
			throw new RTDEException(new Outcome(null, Outcome.Code.ERROR_CM_APDU_SW), "Failed to read sector "
					+ sectorId + ", SW: " + response.swBytes);
		}

		return response.bytes;
	}

	@Override
	public final Directory getDirFile() {
		return this.dirFile;
	}

	@Override
	public final ITSOShell getShellHeader() {
		return this.shell;
	}

	@Override
	public final String getVersion() {
		return this.serial;
	}

	@Override
	public final ITSOCardType getCardType() {
		return ITSOCardType.CMD7;
	}

	@Override
	public final String generateStartMessage(final int frequency, final String variables, final String recipes)
			throws RTDEException {
		StringBuilder initMsg = new StringBuilder(super.generateStartMessage(frequency, variables, recipes));

		// This needs prepareCard to have set the shell first.
		initMsg.append(ByteUtils.byteArrayToString(this.getShellHeader().getFullShell())).append(",");
		initMsg.append(this.getVersion()).append(",");

		// request the authentication challenge
		APDUResponse[] rsp = sendAPDUs(selectCommand, authenticateCommand);
		if (validateResponse(rsp[0])
				&& rsp[1].swBytes.equals(DESFIRE_ADDITIONAL_FRAMES)) {
			String challengeRsp = ByteUtils
					.byteArrayToString(rsp[1].bytes);
			initMsg.append(challengeRsp);
		} else {
			throw new RTDEException(new Outcome(null, Outcome.Code.ERROR_CM_APDU_SW),
					"failed to get Challenge response from DESFire card, SWs: " + rsp[0].swBytes
							+ ", " + rsp[1].swBytes);
		}

		return initMsg.toString();
	}

	@Override
	public final void prepareCard() throws RTDEException {
		super.prepareCard();

		APDUResponse[] rsp = this.sendAPDUs(selectCommand,
				readFileCommand, queryCommand);

		// Nothing is assigned on failure, so the fields keep their earlier values.
		if (!validateResponses(rsp)) {

			throw new RTDEException(new Outcome(null, Outcome.Code.ERROR_CM_APDU_SW),
					"Failed to select ITSO and read shell and MID for DESFire card, SWs: "
							+ rsp[0].swBytes + ", " + rsp[1].swBytes + ", " + rsp[2].swBytes);
		}

		try {
			// readFileCommand names file 0x0F, the file readSector(0) would address, and chaining
			// has already joined its frames.
			shell = new ITSOShell(rsp[1].bytes, 0);
		} catch (IndexOutOfBoundsException e) {
			throw new RTDEException(new Outcome(null, Outcome.Code.ERROR_CM_UNSUPPORTED),
					"Failed to parse shell for DESFire", e);
		}

		try {
			// The directory is read from the last sector; with 16 sectors that is sector 15, file
			// 0.
			dirFile = new Directory(shell, readSector(shell.getNumSectors() - 1), 0, true);
			dirFile.setShellBlocked(shell);
		} catch (IndexOutOfBoundsException e) {
			throw new RTDEException(new Outcome(null, Outcome.Code.ERROR_CM_UNSUPPORTED),
					"Failed to parse directory file for DESFire", e);
		}

		String mid = null;
		try {
			mid = ByteUtils.byteArrayToString(rsp[2].bytes);
			// Takes characters 28 to 41 of the query reply's text. A shorter string throws
			// StringIndexOutOfBoundsException, which the catch below handles as an
			// IndexOutOfBoundsException.
			serial = "00" + mid.substring(28, 42);
		} catch (IndexOutOfBoundsException e) {
			throw new RTDEException(new Outcome(null, Outcome.Code.ERROR_CM_UNSUPPORTED),
					"Failed to parse MID for DESFire", e);
		}
	}
}
