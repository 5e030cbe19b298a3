/*
 * Reads an ITSO card stored on a Mifare Classic 4K by routing every sector read and size lookup
 * through a fixed 40-entry logical-to-physical sector map before handing off to the superclass.
 * The constructor calls refreshCard, and prepareCard must have run before getDirFile returns
 * anything other than null.
 */
package com.ixmeto.rtd.enabler.types.card.itso;

import com.ixmeto.rtd.enabler.types.Outcome;
import com.ixmeto.rtd.enabler.types.RTDEException;
import com.ixmeto.rtd.enabler.types.card.MifareClassicHelper;
import com.ixmeto.rtd.enabler.types.itso.Directory;

import java.util.logging.Logger;

/**
 * Class representing a ITSO Card for Mifare 4K (CMD3).
 */
public class ITSOCardCMD3 extends ITSOCardMifareClassic {

    /**
     * Logger for this class.
     */
    private Logger logger = Logger.getLogger(ITSOCardCMD3.class.getName());

    /**
     * Sector map for Mifare 4K sectors.
     * The directory files are read from sector 38 of this map.
     */
    private static final int sectorMap[] =
    {
        16, 1, 17, 18,
        19, 20, 21, 22,
        23, 24, 32, 33,
        34, 35, 2, 3,
        4, 5, 6, 7,
        8, 9, 10, 11,
        12, 13, 14, 15,
        25, 26, 27, 28,
        29, 30, 31, 36,
        37, 38, 39, 0
    };

    /**
     * Null until prepareCard picks one of the two directory copies.
     */
    private Directory directory;

    public ITSOCardCMD3(MifareClassicHelper helper, String readerId) throws RTDEException {
        super(helper, readerId);
        logger.info("Checking if card is CMD3 (Mifare Classic 4K)...");
        refreshCard();  /* Refresh the card, fetching shell header and card data. */
        logger.info("Card is CMD3.");
    }

    @Override
    public ITSOCardType getCardType() {
        return ITSOCardType.CMD3;
    }

    @Override
    public Directory getDirFile() {
        return this.directory;
    }

    @Override
    public int getSectorSize(int sector) {
        /* Map the sector index, then scale the value from the superclass by 16. */
        return super.getSectorSize(sectorMap[sector]) << 4;
    }

    @Override
    public final void prepareCard() throws RTDEException {
        super.prepareCard();

        // Logical sector 38 maps to physical sector 39.
        final byte[] directory = this.readSector(38);
        final byte[] firstDirFile = new byte[112];
        final byte[] secondDirFile = new byte[112];
        System.arraycopy(directory, 0, firstDirFile, 0, 112);
        // The second copy starts at offset 128, so the sector data must be at least 240 bytes long
        // or arraycopy throws.
        System.arraycopy(directory, 128, secondDirFile, 0, 112);

        try {
            final Directory oldDir = new Directory(this.getShellHeader(), firstDirFile, 0, false);
            final Directory newDir = new Directory(this.getShellHeader(), secondDirFile, 0, false);

            // If isNewerThan returns false, including on a tie, the second copy is kept.
            if (oldDir.isNewerThan(newDir)) {
                this.directory = oldDir;
            } else {
                this.directory = newDir;
            }
            this.directory.setShellBlocked(this.getShellHeader());
        } catch (final IndexOutOfBoundsException e) {
           throw new RTDEException(new Outcome(null, Outcome.Code.ERROR_CM_UNSUPPORTED), "Failed to parse directory files for Mifare 4K",e);
        }
    }

    @Override
    public byte[] readSector(int sector) throws RTDEException {
        // Reassigning the parameter means the superclass only ever sees the physical index; for
        // example, 0 becomes 16 and 39 becomes 0.
        sector = sectorMap[sector];
        return super.readSector(sector);
    }
}
