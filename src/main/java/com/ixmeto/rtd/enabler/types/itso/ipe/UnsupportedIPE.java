package com.ixmeto.rtd.enabler.types.itso.ipe;

import com.ixmeto.rtd.enabler.common.ByteUtils;
import com.ixmeto.rtd.enabler.types.itso.IPEDirEntry;
import com.ixmeto.rtd.enabler.types.itso.IPEInstanceID;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class UnsupportedIPE extends IPE {

    private final List<byte[]> sectors;

    /**
     * Constructor for UnsupportedIPE.
     * 
     * @param dirEntry
     *            the IPE directory entry data.
     * @param sectors
     *            the raw sector data of this IPE.
     */
    public UnsupportedIPE(IPEDirEntry dirEntry, List<byte[]> sectors) {
        // An empty list throws here, since element 0 supplies the header.
        super(dirEntry, sectors.get(0), 0);
        // This stores the caller's list itself. Later changes to it show up in getData, getSectors
        // and toString.
        this.sectors = sectors;

        // The header length counts 4-byte units. For example, 12 gives 48 bytes.
        int rawDataLen = getHeader().getLength() << 2;

        byte rawData[] = ByteUtils.concat(rawDataLen, 16,
                sectors);

        // fill in the rest
        instanceID = new IPEInstanceID(0, rawData);
        // The instance ID sits at offset 0 and the seal at bytes 8-15, so rawData must hold at
        // least 16 bytes.
        this.seal = new byte[SEAL_LENGTH];
        System.arraycopy(rawData, 8, seal, 0, SEAL_LENGTH);
    }

    /**
     * Get the IPE data for this object
     * 
     * @return IPE data.
     */
    public String getData() {
        return ByteUtils.byteArrayToString(ByteUtils.concat(0, sectors));
    }

    /**
     * Get the IPE data sectors
     * 
     * @return IPE data sectors.
     */
    public List<byte[]> getSectors() {
        // A new list holding the same byte arrays, so changes to an element's bytes reach this
        // object.
        return new ArrayList<>(sectors);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Unsupported Type ");
        sb.append(getDirEntry().getTYP());
        sb.append(" IPE [dirEntry=");
        sb.append(getDirEntry());
        sb.append(", sectors=[");

        for (Iterator<byte[]> iterator = sectors.iterator(); iterator.hasNext();) {
            sb.append(ByteUtils.byteArrayToString(iterator.next()));
            sb.append(",");
        }
        // Removes the trailing comma. With an empty list it would remove the '[' instead.
        sb.setLength(sb.length() - 1);
        sb.append("]]");

        return sb.toString();
    }
}
