/*
 * Turns raw record buffers into a list of transient ticket records for a cyclic log, keeping one
 * list slot per input buffer. getCurrentRecord uses the directory entry's mode and record offset
 * to pick the most recent slot.
 */
package com.ixmeto.rtd.enabler.types.itso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CyclicLog implements Product
{

    private final LogDirEntry dirEntry;
    private final List<TransientTicketRecord> transientTicketRecords;

    /**
     * Get directory entry
     */
    @Override
    public LogDirEntry getDirEntry() {
        return dirEntry;
    }

    /**
     * Slots stay aligned with buffer positions. A buffer that is all zero, or whose parsing throws
     * IndexOutOfBoundsException, is stored as null rather than skipped.
     */
    public CyclicLog(LogDirEntry dirEntry, List<byte[]> arrays) {
        this.dirEntry = dirEntry;

        transientTicketRecords  = new ArrayList<TransientTicketRecord>(arrays.size());
        for (byte[] buffer : arrays) {
            try  {
                // An all-zero record is treated as empty
                TransientTicketRecord record = null;
                for (byte value:buffer) {
                    if (value!=0) {
                        record = new TransientTicketRecord(dirEntry, buffer);
                        break;
                    }
                }
                transientTicketRecords.add(record);
            } catch ( IndexOutOfBoundsException e) {
                transientTicketRecords.add(null);
            }
        }
    }

    /**
     * Returns a read-only view, so callers cannot add or remove slots.
     */
    public List<TransientTicketRecord> getTransientTicketRecords() {
        return Collections.unmodifiableList(transientTicketRecords);
    }

    /**
     * Returns null when the log is not in normal mode, when there are no slots, or when the chosen
     * slot was stored as null.
     */
    public TransientTicketRecord getCurrentRecord() {
        if (this.dirEntry.isNormalMode()) {
            if (transientTicketRecords.size() > 0) {
                // The record offset points past the most recent record
                final int current = (dirEntry.getRecordOffset() - 1 + transientTicketRecords.size()) % transientTicketRecords.size();
                return transientTicketRecords.get(current);
            }
        }
        return null;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("CyclicLog [dirEntry=")
                .append(dirEntry)
                ;
        if (transientTicketRecords != null)
        {
            builder  .append(", records=")
                    .append(transientTicketRecords)
                    ;
        }
        builder.append("]");
        return builder.toString();
    }
}
