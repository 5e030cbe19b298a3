package com.ixmeto.rtd.enabler.types.card.itso;

import com.ixmeto.rtd.enabler.common.ByteUtils;
import com.ixmeto.rtd.enabler.types.Outcome;
import com.ixmeto.rtd.enabler.types.RTDEException;
import com.ixmeto.rtd.enabler.types.card.UltralightHelper;
import com.ixmeto.rtd.enabler.types.itso.Directory;
import com.ixmeto.rtd.enabler.types.itso.DirectoryCMD4;
import com.ixmeto.rtd.enabler.types.itso.ITSOShell;
import com.ixmeto.rtd.enabler.types.itso.ITSOShellCMD4;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.logging.Logger;

/**
 * Class representing a Mifare Ultralight ITSO Card (CMD4).
 */
public final class ITSOCardCMD4 extends ITSOCard {

    /**
     * Logger for this class.
     */
    private static final Logger logger = Logger.getLogger(ITSOCardCMD4.class.getName());

    /**
     * Object representing the ITSO Shell for this card.
     */
    private ITSOShell shell = null;

    /**
     * Object representing the latest directory file for this card.
     */
    private Directory directory = null;

    /**
     * {@link UltralightHelper} used for low-level page reads.
     */
    private final UltralightHelper helper;

    /**
     * Main constructor used when creating an instance of this class.
     * @param helper {@link UltralightHelper} instance, external from this class
     * @param readerId ID of the reader the card is on
     * @throws RTDEException if function call fails
     */
    public ITSOCardCMD4(final UltralightHelper helper, final String readerId) throws RTDEException {
        super(helper, readerId);
        this.helper = helper;
        logger.info("Checking if card is CMD4 (Mifare Ultra Light)...");
        // helper is assigned first so that any page read started from here finds the field set.
        this.refreshCard();  /* Refresh the card, fetching shell header and card data. */
        logger.info("Card is CMD4.");
    }

    @Override
    public final Directory getDirFile() {
        return this.directory;
    }

    @Override
    public final ITSOShell getShellHeader() {
        return this.shell;
    }

    @Override
    public final String getVersion() {
        return ByteUtils.byteArrayToString(PLATFORM_BYTES);
    }

    @Override
    public final int getSectorSize(final int sector) {
        // Fixed at 44 because readSector always assembles 16 + 8 + 8 + 8 + 4 bytes.
        return 44;
    }

    @Override
    public final ITSOCardType getCardType() {
        return ITSOCardType.CMD4;
    }

    /**
     * Read the shell and the directory from the card pages.
     * @throws RTDEException if function call fails
     */
    @Override
    public final void prepareCard() throws RTDEException {
        super.prepareCard();
        byte[] firstPages = helper.readPages(6);
        try {
            // Bytes 0 to 2 of the page-6 read form the shell and bytes 3 to 7 the directory.
            // copyOfRange zero-pads if the read returns fewer than 8 bytes.
            this.shell = new ITSOShellCMD4(Arrays.copyOfRange(firstPages, 0, 3));
        }
        catch(final IndexOutOfBoundsException e) {
            throw new RTDEException(new Outcome(null, Outcome.Code.ERROR_CM_UNSUPPORTED), "Failed to parse shell for Mifare Ultralight", e);
        }

        try {
            this.directory = new DirectoryCMD4(Arrays.copyOfRange(firstPages, 3, 8), 0);
        }
        catch(final IndexOutOfBoundsException e) {
            throw new RTDEException(new Outcome(null, Outcome.Code.ERROR_CM_UNSUPPORTED), "Failed to parse directory for Mifare Ultralight", e);
        }
    }

    /**
     * Read the sector data.
     *
     * <p>The 44-byte sector is assembled from 16 bytes read at page 10, bytes 4 to 11
     * read at page 3, 8 bytes read at page 8, 8 bytes read at page 14 and finally
     * bytes 0 to 3 read at page 3.
     *
     * @param sector sector ID
     * @return byte array of sector data
     * @throws RTDEException if function call fails
     */
    @Override
    public final byte[] readSector(final int sector) throws RTDEException {
        ByteArrayOutputStream out = new ByteArrayOutputStream(44);
        // The page-3 read is used twice, bytes 4 to 11 near the front and bytes 0 to 3 as the
        // final four. A read shorter than the length written makes out.write throw
        // IndexOutOfBoundsException.
        byte[] start = helper.readPages(3);
        byte[] lastDirA = helper.readPages(10);
        out.write(lastDirA, 0, 16);
        out.write(start, 4, 8);

        byte[] lastDataPages = helper.readPages(8);
        out.write(lastDataPages, 0, 8);

        byte[] lastDirB = helper.readPages(14);
        out.write(lastDirB, 0, 8);

        out.write(start, 0, 4);
        // The total is 16 + 8 + 8 + 8 + 4 = 44 bytes, the size getSectorSize reports.
        return out.toByteArray();
    }
}
