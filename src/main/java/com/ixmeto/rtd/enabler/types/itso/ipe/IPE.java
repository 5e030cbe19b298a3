/*
 * Base for decoded IPE products. The static getInstance factory joins the raw blocks into one byte
 * array and picks a concrete subclass from the directory entry's type. It then parses any trailing
 * value record data groups from the blocks that remain. Subclass constructors read their own
 * fields and end by calling parseFields, which fills iin, instanceID and seal. Unsupported types
 * become UnsupportedIPE, and an IndexOutOfBoundsException anywhere in parsing yields a CorruptIPE
 * instead.
 */
package com.ixmeto.rtd.enabler.types.itso.ipe;

import com.ixmeto.rtd.enabler.common.ByteUtils;
import com.ixmeto.rtd.enabler.common.OtherUtils;
import com.ixmeto.rtd.enabler.types.itso.DirEntry;
import com.ixmeto.rtd.enabler.types.itso.Header;
import com.ixmeto.rtd.enabler.types.itso.IPEDirEntry;
import com.ixmeto.rtd.enabler.types.itso.IPEInstanceID;
import com.ixmeto.rtd.enabler.types.itso.Product;
import com.ixmeto.rtd.enabler.types.itso.vrdg.VRDG;
import com.ixmeto.rtd.enabler.types.itso.vrdg.ValueRecord;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Logger;

public abstract class IPE implements Product {
    private static final Logger logger = Logger.getLogger(IPE.class.getName());

    public static final int BYTES_PER_BLOCK = 4;

    public static final int DTS_LENGTH = 3;
    public static final int SEAL_LENGTH = 8;

    private final IPEDirEntry dirEntry;

    /**
     * Kept when the header bitmap says no IIN is stored, since parseFields overwrites it only when
     * bit 0 is set.
     */
    protected int iin = 633597;
    protected IPEInstanceID instanceID = null;
    protected byte[] seal = null;
    /**
     * Filled only by getInstance, in block order, so index 0 holds the first group parsed after
     * the main IPE.
     */
    private List<VRDG> vrdgs = new ArrayList(2);

    protected Header header;

    @Override
    public DirEntry getDirEntry() {
        return this.getIPEDirEntry();
    }

    protected IPE(final IPEDirEntry dirEntry) {
        this.dirEntry = dirEntry;
    }

    protected IPE(final IPEDirEntry dirEntry, final byte[] ipeData, final int currPos) throws IndexOutOfBoundsException {
        this.dirEntry = dirEntry;
        header = new Header(ipeData, currPos);
    }

    // reads IPEInstanceID, security seal and IIN if present
    protected final void parseFields(final byte[] ipeData, int currentPos) {
        // With an IIN, the cursor moves forward until pos+3 is a multiple of 4, so the three IIN
        // bytes end on a block boundary. For example, from 30 it stops at 33, reads bytes 33..35
        // as a big-endian 24-bit value and leaves the cursor at 36.
        if (isIINPresent()) {
            while (((currentPos + 3) % BYTES_PER_BLOCK) != 0) {
                // advance so that the IIN ends on a block boundary
                currentPos++;
            }

            // process IIN
            int newIIN = (ipeData[currentPos] & 0xFF) << 16;
            newIIN |= (ipeData[currentPos + 1] & 0xFF) << 8;
            newIIN |= (ipeData[currentPos + 2] & 0xFF);
            iin = newIIN;

            currentPos += 3;
        }
        else {
            // Without an IIN the cursor just rounds up to the next multiple of 4, so 30 becomes
            // 32.
            while ((currentPos % BYTES_PER_BLOCK) != 0) {
                // no IIN, so block isn't guaranteed to be aligned on a boundary yet
                currentPos++;
            }
        }

        // The instance ID takes the next 8 bytes and the 8-byte seal follows it. copyOfRange pads
        // with zeros if the array ends early, but throws if the start is already past the end.
        instanceID = new IPEInstanceID(currentPos, ipeData);
        currentPos += 8;

        // process security seal
        seal = Arrays.copyOfRange(ipeData, currentPos, currentPos + SEAL_LENGTH);
    }

    public boolean isIINPresent() {
        return ByteUtils.isBitSet(this.getHeader().getBitMap(), 0);
    }

    public Header getHeader() {
        return header;
    }

    public IPEDirEntry getIPEDirEntry() {
        return this.dirEntry;
    }

    public List<VRDG> getVRDGs() {
        // Returns a copy so callers cannot change the list held here.
        return new ArrayList(vrdgs);
    }

    public int getIIN() {
        return iin;
    }

    public IPEInstanceID getIPEInstanceID() {
        return instanceID;
    }

    public byte[] getSeal() {
        return seal.clone();
    }

    public VRDG getNewestVRDG() {
        if (vrdgs.size() > 0) {
            // Index 0 is the first group that getInstance added.
            return vrdgs.get(0);
        }
        else {
            return null;
        }
    }

    public ValueRecord getNewestVR() {
        if (getNewestVRDG() != null) {
            return getNewestVRDG().getNewestVR();
        }
        else {
            return null;
        }
    }

    @Override
    public String toString() {
        return "Type " + dirEntry.getTYP() + " IPE [dirEntry=" + dirEntry + ", header=" + header;
    }

    /**
     * Must list the same types as the switch in getInstance, or a type accepted here would leave
     * ipe null when the value-group loop uses it.
     */
    public static boolean isSupported(final short type) {
        switch (type) {
        case 2:
        case 14:
        case 16:
        case 22:
        case 23:
        case 24:
        case 27:
        case 28:
        case 29:
            return true;
        }

        return false;
    }

    public static IPE getInstance(final IPEDirEntry dirEntry, final List<byte[]> ipeBlocks)
            throws IndexOutOfBoundsException, IllegalStateException {
        IPE ipe = null;

        try {
            if (!isSupported(dirEntry.getTYP())) {
                return new UnsupportedIPE(dirEntry, ipeBlocks);
            }

            // counter is the index of the next unread block. After this call it points just past
            // the blocks of the main IPE.
            int counter = 0;
            final ByteArrayOutputStream baos = new ByteArrayOutputStream();
            counter = writeBlocks(ipeBlocks, baos, counter);
            logger.finer("Full IPE: " + ByteUtils.byteArrayToString(baos.toByteArray()));

            switch (dirEntry.getTYP()) {
            case 2:
                ipe = new Type2(dirEntry, baos.toByteArray());
                break;

            case 14:
                ipe = new Type14(dirEntry, baos.toByteArray());
                break;

            case 16:
                ipe = new Type16(dirEntry, baos.toByteArray(), 0);
                break;

            case 22:
                ipe = new Type22(dirEntry, baos.toByteArray());
                break;

            case 23:
                ipe = new Type23(dirEntry, baos.toByteArray());
                break;

            case 24:
                ipe = new Type24(dirEntry, baos.toByteArray());
                break;

            case 27:
                ipe = new Type27(dirEntry, baos.toByteArray());
                break;

            case 28:
                ipe = new Type28(dirEntry, baos.toByteArray());
                break;

            case 29:
                ipe = new Type29(dirEntry, baos.toByteArray());
                break;
            }

            // Each pass reads the next length-prefixed run of blocks as one VRDG until the blocks
            // run out. Because writeBlocks resets baos, each VRDG sees only its own bytes.
            if (isSupported(dirEntry.getTYP()) && dirEntry.getHasValueGroup()) {
                logger.info("Type " + dirEntry.getTYP() + " IPE has value group");

                while (counter < ipeBlocks.size()) {
                    counter = writeBlocks(ipeBlocks, baos, counter);

                    VRDG vrdg = new VRDG(dirEntry.getTYP(), 0, baos.toByteArray());
                    ipe.vrdgs.add(vrdg);
                }
            }
        }
        catch (IndexOutOfBoundsException ex) {
            logger.severe("Error parsing IPE, appears to be corrupt");
            logger.severe(OtherUtils.getStackTrace(ex));

            // This also catches an empty block list (get(0) in writeBlocks) and
            // ArrayIndexOutOfBoundsException thrown by subclass constructors, so truncated data
            // becomes a CorruptIPE. Other exceptions still propagate to the caller.
            ipe = new CorruptIPE(dirEntry, ipeBlocks);
        }

        return ipe;
    }

    private static int writeBlocks(final List<byte[]> ipeBlocks, final ByteArrayOutputStream baos, int counter) {
        // the upper six bits of the first byte give the length beyond the first 16 bytes
        final int lengthCode = (ipeBlocks.get(counter)[0] & 0xFC) >>> 2 << 2;

        // For example, a first byte of 0x2B masks to 40, so 56 bytes are expected. Whole blocks
        // are copied, so the output can run past that length, and it stops short if the blocks run
        // out.
        final int expectedLength = lengthCode + 16;
        baos.reset(); // truncates baos back to zero length

        while (baos.size() < expectedLength) {
            if (counter < ipeBlocks.size()) {
                byte[] currBlock = ipeBlocks.get(counter);
                baos.write(currBlock, 0, currBlock.length);

                ++counter;
            }
            else {
                break;
            }
        }

        return counter; // returned to start writing to baos at the point where we stopped
    }
}
