package com.ixmeto.rtd.enabler.types.card.itso;

import com.ixmeto.rtd.enabler.common.APDUUtils;
import com.ixmeto.rtd.enabler.common.ByteUtils;
import com.ixmeto.rtd.enabler.common.OtherUtils;
import com.ixmeto.rtd.enabler.common.a.TlvParser;
import com.ixmeto.rtd.enabler.common.a.TlvNode;
import com.ixmeto.rtd.enabler.common.a.ITlvParser;
import com.ixmeto.rtd.enabler.types.Outcome;
import com.ixmeto.rtd.enabler.types.RTDEException;
import com.ixmeto.rtd.enabler.types.card.APDUHelper;
import com.ixmeto.rtd.enabler.types.card.APDUResponse;
import com.ixmeto.rtd.enabler.types.itso.Directory;
import com.ixmeto.rtd.enabler.types.itso.FileControlInfo;
import com.ixmeto.rtd.enabler.types.itso.ITSOShell;
import com.ixmeto.rtd.enabler.types.itso.ParameterEF;

import java.util.Arrays;
import java.util.List;
import java.util.logging.Logger;

/**
 * Class representing a generic microcontroller ITSO Card (CMD2).
 */
public final class ITSOCardCMD2 extends ITSOCard {

    /**
     * Logger for this class.
     */
    private final Logger logger = Logger.getLogger(ITSOCardCMD2.class.getName());

    /**
     * The shell header for this ITSO card.
     */
    private ITSOShell shell = null;

    /**
     * The parameter EF for the project associated with this card.
     */
    private ParameterEF paramEF = null;

    /**
     * The directory file for this card.
     */
    private Directory directory = null;

    /**
     * Current sector index.
     */
    private int currentSector = -1;

    /**
     * Default parser for parsing filecontrol information.
     */
    private ITlvParser parser = new TlvParser();

    /**
     * SELECT APDU command to select the ITSO card.
     * 00 A4 04 00 0B A0 00 00 02 16 49 54 53 4F 2D 31 00
     */
    private static final byte[] selectITSO = new byte[] { 0x00, (byte) 0xA4, 0x04, 0x00, 0x0B, (byte) 0xA0, 0x00, 0x00, 0x02, 0x16, 0x49, 0x54, 0x53, 0x4F, 0x2D, 0x31, 0x00 };

    /**
     * READ BINARY APDU command for reading CMD2 parameter EF file.
     */
    private static final byte[] readParamEF = new byte[] { 0x00, (byte) 0xB0, (byte) 0x8F, 0x00, 0x00 };

    /**
     * GET CHALLENGE APDU command sent to CMD2 card.
     */
    private static final byte[] getChallenge = new byte[] { 0x00, (byte) 0x84, 0x00, 0x00, 0x08 };

    /**
     * Bytes representing the platform version.
     *
     * Statically fixed to 0x00A55AA55AA55AA5.
     */
    private static final byte[] platformBytes = new byte[] { 0x00, (byte) 0xA5, 0x5A, (byte) 0xA5, 0x5A, (byte) 0xA5, 0x5A, (byte) 0xA5 };

    /**
     * Constructor for creating a CMD2 card object.
     *
     * @param helper helper implementation for APDUs
     * @param readerId ID of the reader the card is on
     * @throws RTDEException if function call or parsing from card fails
     */
    public ITSOCardCMD2(final APDUHelper helper, final String readerId) throws RTDEException {
        super(helper, readerId);
        logger.info("Checking if card is CMD2 (Generic uC)...");
        // Any RTDEException from refreshCard propagates, so the second log line is reached only
        // when the card answered as CMD2.
        refreshCard();
        logger.info("Card is CMD2");
    }

    /**
     * Select the correct sector using either select by path or select by FID.
     * After that, read the sector and return the binary data.
     *
     * @param sector sector index
     * @return byte array with sector data
     * @throws RTDEException if function call or parsing from card fails
     */
    @Override
    public byte[] readSector(final int sector) throws RTDEException {
        /* Select the current sector if it is not already current */
        if(this.currentSector != sector) {
            // Sector FID is the index as two bytes with the high byte's low bit forced on: sector
            // 5 gives 01 05, sector 0x0203 gives 03 03.
            byte sectorHigh = (byte) ((sector >> 8) & 0xFF);
            sectorHigh |= 1;  // the low bit of the high FID byte is always set
            byte sectorLow = (byte) (sector & 0xFF);

            if(paramEF.isSelectByPath()) {
                logger.info("Selecting sector " + sector + " by path.");
                // The path is the ITSO DF path from the param EF with the two sector FID bytes
                // appended, so a 2-byte DF path and sector 5 give a 4-byte path ending 01 05.
                byte[] path = Arrays.copyOf(paramEF.getITSODF(), paramEF.getITSODF().length+2);
                path[path.length-2] = sectorHigh;
                path[path.length-1] = sectorLow;

                // In ISO 7816-4, P1 0x08 selects by path from the MF.
                APDUResponse response = super.sendAPDU(APDUUtils.constructAPDU((byte)0, (byte)0xA4, (byte)8, (byte)0, path, (byte) 0));

                if(!super.validateResponse(response)) {
                    String error = "Failed to select sector " + sector + " by path, SW: " + response.swBytes;
                    throw new RTDEException(new Outcome(null, Outcome.Code.ERROR_CM_APDU_SW), error);
                }
            }
            else {
                logger.info("Selecting sector " + sector + " by FID.");
                // Selection by FID takes two steps, first the ITSO DF and then the sector file
                // under it, and both must succeed before the read.
                APDUResponse response = super.sendAPDU(APDUUtils.constructAPDU((byte)0, (byte)0xA4, (byte)0, (byte)0, paramEF.getITSODF(), (byte) 0));

                if(!super.validateResponse(response)) {
                    String error = "Failed to select data file for sector " + sector + " by FID, SW: " + response.swBytes;
                    throw new RTDEException(new Outcome(null, Outcome.Code.ERROR_CM_APDU_SW), error);
                }

                // P1 0x02 selects the EF under the DF just selected.
                byte[] sectorFID = {sectorHigh, sectorLow};
                response = super.sendAPDU(APDUUtils.constructAPDU((byte)0, (byte)0xA4, (byte)2, (byte)0, sectorFID, (byte) 0));

                if(!super.validateResponse(response)) {
                    String error = "Failed to select elementary file for sector " + sector + " by FID, SW: " + response.swBytes;
                    throw new RTDEException(new Outcome(null, Outcome.Code.ERROR_CM_APDU_SW), error);
                }
            }
            // Recorded only after every SELECT succeeded, so a failed select leaves the old value
            // and the next call with this sector selects again.
            currentSector = sector;
        }

        logger.info("Reading sector " + sector);
        // READ BINARY with bit 8 of P1 set takes the short EF identifier from the low five bits,
        // with P2 as offset 0. This read is sent on every call, even when the select above was
        // skipped.
        APDUResponse response = super.sendAPDU(APDUUtils.constructAPDU((byte)0, (byte)0xB0, (byte)( 0x80 | (paramEF.getStorageEFShortFID() & 0xFF)), (byte)0, null));
        logger.info("Read sector " + sector);

        if(!super.validateResponse(response)) {
            String error = "Failed to read sector " + sector + " for CMD2, SW: " + response.swBytes;
            throw new RTDEException(new Outcome(null, Outcome.Code.ERROR_CM_APDU_SW), error);
        }

        return response.bytes;
    }

    /**
     * Read card data, updating the shell and the latest directory file.
     * @throws RTDEException if function call fails
     */
    @Override
    public void prepareCard() throws RTDEException {
        super.prepareCard();
        APDUResponse selectITSOResp = super.sendAPDU(ITSOCardCMD2.selectITSO);

        if(!super.validateResponse(selectITSOResp)) {
            String error = "Unexpected response to SELECT ITSO: " + selectITSOResp.swBytes;
            throw new RTDEException(new Outcome(null, Outcome.Code.ERROR_CM_APDU_SW), error);
        }

        try {
            // Any exception while parsing the FCI is only logged. Shell and paramEF may then stay
            // null, and the explicit reads below fill in whichever is missing.
            List<TlvNode> nodes = this.parser.parse(selectITSOResp.bytes, 0);
            FileControlInfo fci = new FileControlInfo(nodes);
            this.shell = fci.getITSOShell();
            this.paramEF = fci.getParameterEF();
            this.logger.info("Parsed shell and param EF from FCI");
        }

        catch (final Exception e) {
            this.logger.warning("IndexOutOfBoundsException when parsing filecontrolinfo, reading shell and param ef.");
            this.logger.warning(OtherUtils.getStackTrace(e));
        }

        // paramEF must be non-null after this block, since the shell select and every sector
        // select below dereference it.
        if(this.paramEF == null) {
            APDUResponse paramEFResponse = super.sendAPDU(ITSOCardCMD2.readParamEF);

            if(!super.validateResponses(paramEFResponse)) {
                String error = "Invalid SW bytes from CMD2 card when reading param ef, SWs: " + paramEFResponse.swBytes;
                throw new RTDEException(new Outcome(null, Outcome.Code.ERROR_CM_APDU_SW), error);
            }

            try {
                List<TlvNode> parsed = this.parser.parse(paramEFResponse.bytes, 0);
                this.paramEF = new ParameterEF(paramEFResponse.bytes, parsed);
                this.logger.info("Retreived param ef");
            } catch (final IndexOutOfBoundsException e) {
                throw new RTDEException(new Outcome(null, Outcome.Code.ERROR_CM_UNSUPPORTED), "Failed to parse param EF", e);
            }
        }

        if(this.shell == null) {
            /* If the card uses select by path */
            if(this.paramEF.isSelectByPath()) {
                byte[] path = Arrays.copyOf(this.paramEF.getITSODF(), this.paramEF.getITSODF().length+2);
                // Ending the path with 01 00 gives the same FID that readSector builds for sector
                // 0.
                path[path.length-2] = 0x01;
                path[path.length-1] = 0x00;

                APDUResponse response = super.sendAPDU(APDUUtils.constructAPDU((byte)0, (byte)0xA4, (byte)8, (byte)0, path, (byte) 0));

                if(!super.validateResponse(response)) {
                    String error = "Failed to select ITSO shell DF by path, SW: " + response.swBytes;
                    throw new RTDEException(new Outcome(null, Outcome.Code.ERROR_CM_APDU_SW), error);
                }
            }
            /* Default to select by FID */
            else {
                APDUResponse response = super.sendAPDU(APDUUtils.constructAPDU((byte)0, (byte)0xA4, (byte)0, (byte)0, this.paramEF.getITSODF(), (byte) 0));

                if(!super.validateResponse(response)) {
                    String error = "Failed to select ITSO shell DF by FID, SW: " + response.swBytes;
                    throw new RTDEException(new Outcome(null, Outcome.Code.ERROR_CM_APDU_SW), error);
                }
            }

            // This is the same short-EF READ BINARY as readSector, here reading the shell from the
            // storage EF.
            byte readEFFID = (byte)( 0x80 | (this.paramEF.getStorageEFShortFID() & 0xFF));
            APDUResponse readEFResponse = super.sendAPDU(APDUUtils.constructAPDU((byte)0, (byte)0xB0, readEFFID, (byte)0, null));

            if(!super.validateResponses(readEFResponse)) {
                String error = "Invalid SW bytes from CMD2 card when reading shell, SWs: " + readEFResponse.swBytes;
                throw new RTDEException(new Outcome(null, Outcome.Code.ERROR_CM_APDU_SW), error);
            }

            try {
                this.shell = new ITSOShell(readEFResponse.bytes, 0);
                logger.info("Retreived shell");
            } catch (final IndexOutOfBoundsException e) {
                throw new RTDEException(new Outcome(null, Outcome.Code.ERROR_CM_UNSUPPORTED), "Failed to parse shell", e);
            }
        }

        try {
            // The two directory copies sit in the last two sectors, so with 16 sectors they are 14
            // and 15. These reads also move currentSector. The last-sector copy is kept when
            // isNewerThan is false, ties included.
            Directory oldDir = new Directory(this.shell, this.readSector((byte) (this.shell.getNumSectors()-2)), 0, false);
            Directory newDir = new Directory(this.shell, this.readSector((byte) (this.shell.getNumSectors()-1)), 0, false);

            if (oldDir.isNewerThan(newDir)) {
                this.directory = oldDir;
            } else {
                this.directory = newDir;
            }
            // This must follow the shell reads above, since it uses the shell header.
            this.directory.setShellBlocked(this.getShellHeader());
        }
        catch (final IndexOutOfBoundsException e) {
            throw new RTDEException(new Outcome(null, Outcome.Code.ERROR_CM_UNSUPPORTED), "Failed to parse directories from CMD2 card", e);
        }
    }

    /**
     * Send the two APDUs (select and get challenge) and build the start message.
     * @param frequency the frequency in hits per second for the RTD
     * @param variables the variable id for the RTD
     * @param recipes the recipe id for the RTD
     * @return start message followed by the shell, parameter EF and challenge response in hex
     * @throws RTDEException if function call or parsing from card fails
     */
    @Override
    public String generateStartMessage(final int frequency, final String variables, final String recipes) throws RTDEException {
        // The result is the base message, then the shell hex and param EF hex each followed by a
        // comma, then the challenge hex with no trailing comma. shell and paramEF must already be
        // set by prepareCard.
        StringBuilder apduBuilder = new StringBuilder(super.generateStartMessage(frequency, variables, recipes));
        apduBuilder.append(ByteUtils.byteArrayToString(this.getShellHeader().getFullShell())).append(",");
        apduBuilder.append(ByteUtils.byteArrayToString(this.getParamEF().getFullParamEF())).append(",");

        // The application is selected again before GET CHALLENGE, which asks for 8 bytes. The
        // challenge is taken from the second response.
        APDUResponse challenge[] = super.sendAPDUs(ITSOCardCMD2.selectITSO, ITSOCardCMD2.getChallenge);
        if(!this.validateResponses(challenge)) {
            String error = "Failed to get challenge response for CMD2, SW: " + challenge[0].swBytes + ", " + challenge[1].swBytes;
            throw new RTDEException(new Outcome(null, Outcome.Code.ERROR_CM_APDU_SW), error);
        }

        apduBuilder.append(ByteUtils.byteArrayToString(challenge[1].bytes));
        return apduBuilder.toString();
    }

    /**
     * Getter method for the parameter EF of this card.
     * @return parameter EF object
     */
    public ParameterEF getParamEF() {
        return this.paramEF;
    }

    /**
     * Simple getter for card directory.
     * @return the latest card directory
     */
    @Override
    public Directory getDirFile() {
        return this.directory;
    }

    /**
     * Returns platform bytes. As defined above in {@link ITSOCardCMD2#platformBytes}, currently this is fixed.
     * @return platform bytes
     */
    @Override
    public String getVersion() {
        // This is a constant, so it needs no card access and gives the same result before or after
        // reading the card.
        return ByteUtils.byteArrayToString(ITSOCardCMD2.platformBytes);
    }

    /**
     * Null until prepareCard has set it, either from the FCI or from the storage EF.
     */
    @Override
    public ITSOShell getShellHeader() {
        return shell;
    }

    /**
     * Getter method for returning ITSO card type for this card.
     * @return {@link ITSOCardType#CMD2}
     */
    @Override
    public ITSOCardType getCardType() {
        return ITSOCardType.CMD2;
    }
}
