/*
 * Wraps an IPE whose raw sectors are kept unparsed. The constructor tries to rebuild the header,
 * instance ID and seal from those sectors. If the bytes run short, it logs a hex dump and stack
 * trace and keeps whatever fields were set before the failure. getData, getSectors and toString
 * all work from the stored sectors.
 */
package com.ixmeto.rtd.enabler.types.itso.ipe;

import com.ixmeto.rtd.enabler.common.ByteUtils;
import com.ixmeto.rtd.enabler.common.OtherUtils;
import com.ixmeto.rtd.enabler.types.itso.Header;
import com.ixmeto.rtd.enabler.types.itso.IPEDirEntry;
import com.ixmeto.rtd.enabler.types.itso.IPEInstanceID;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

/**
 * Represents a corrupted IPE, whose raw sectors are kept as they were read.
 */
public class CorruptIPE extends IPE {

    private final List<byte[]> sectors;

    public CorruptIPE(final IPEDirEntry dirEntry, final List<byte[]> sectors) {
        super(dirEntry);
        this.sectors = sectors;
        try {
            header = new Header(sectors.get(0), 0);
            // The header length is shifted left by two, so it is scaled by four; for example, a
            // length of 6 becomes 24.
            byte[] rawData = ByteUtils.concat(getHeader().getLength() << 2, 16, sectors);
            instanceID = new IPEInstanceID(0, rawData);

            seal = new byte[SEAL_LENGTH];
            // The seal starts at offset 8 of the joined bytes. A short array makes arraycopy throw
            // IndexOutOfBoundsException, which the catch handles.
            System.arraycopy(rawData, 8, seal, 0, SEAL_LENGTH);
        } catch (IndexOutOfBoundsException ex) {
            Logger.getLogger(getClass().getName()).warning("Could not parse header and instance ID for corrupt IPE: " + getData());
            Logger.getLogger(getClass().getName()).warning(OtherUtils.getStackTrace(ex));
        }
    }

    public String getData() {
        return ByteUtils.byteArrayToString(ByteUtils.concat(0, sectors));
    }

    public List<byte[]> getSectors() {
        // A shallow copy, so callers cannot change this list, although the byte arrays inside are
        // shared.
        return new ArrayList<byte[]>(sectors);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Corrupt Type ");
        sb.append(getIPEDirEntry().getTYP());
        sb.append(" IPE [dirEntry=");
        sb.append(getIPEDirEntry());
        sb.append(", sectors=[");
        for (Iterator<byte[]> it = sectors.iterator(); it.hasNext();) {
            sb.append(ByteUtils.byteArrayToString(it.next())).append(",");
        }
        // drop the trailing separator
        if (!sectors.isEmpty()) {
            sb.setLength(sb.length() - 1);
        }
        sb.append("]]");
        return sb.toString();
    }

}
