/*
 * Decodes a record that follows the base header: a big-endian 16-bit cap strategy code, four fixed
 * 9-byte cap records and a LOC1 location. A single running index moves through the buffer in that
 * order, and the location's size comes from its own encoded bytes. At the end, totalLength is
 * widened to span the whole record so the caller knows where the next data begins.
 */
package com.ixmeto.rtd.enabler.types.itso.vrdg;

import com.ixmeto.rtd.enabler.types.itso.ITSOCodeResolver;
import com.ixmeto.rtd.enabler.types.itso.LOC1;

import java.io.Serializable;
import java.util.Arrays;

public class VGX1 extends VGX implements Serializable {

    private final int capStrategyCode;
    private final VGX1Cap[] caps = new VGX1Cap[4];
    private final LOC1 location;

    protected VGX1(int idxStart, byte[] buf) throws IndexOutOfBoundsException {
        super(idxStart, buf);
        // Parsing resumes after the two or three header bytes the base constructor consumed.
        int innerIndex = idxStart + super.getTotalLength();
        int b1 = buf[innerIndex] & 0xFF;
        innerIndex++;
        int b2 = buf[innerIndex] & 0xFF;
        innerIndex++;
        // Example: bytes 0x01 0x2C give a cap strategy code of 300.
        capStrategyCode = (b1 << 8) | b2;
        for (int i = 0; i < 4; i++)
        {
            caps[i] = new VGX1Cap(innerIndex, buf);
            // each cap record is 9 bytes long
            innerIndex += 9;
        }
        location = new LOC1(innerIndex, buf);
        // LOC1 reports its own length, so the next offset depends on the decoded location rather
        // than a fixed size.
        innerIndex += location.getFullLOC1().length;
        // Overwrites the header-only length set by VGX so it covers the strategy code, caps and
        // location.
        totalLength = innerIndex - idxStart;
    }

    /**
     * @return the capStrategyCode
     */
    public int getCapStrategyCode() {
        return capStrategyCode;
    }

    /**
     * @return the caps
     */
    public VGX1Cap[] getCaps() {
        // Returns a copy of the array, so callers cannot replace entries, though the VGX1Cap
        // objects themselves are shared.
        return caps.clone();
    }

    /**
     * @return the location
     */
    public LOC1 getLocation() {
        return location;
    }

    /**
     * One 9-byte cap record: a byte packing the rule and event type, then four big-endian 16-bit
     * counters.
     */
    public static class VGX1Cap implements Serializable {

        private byte accumulatorRule;
        private ITSOCodeResolver.EventTypeCode lastFarePaidTxnType;
        private int uncappedAccumulator = 0;
        private int dayCapAccumulator = 0;
        private int multiDayCapAccumulator = 0;
        private int dayCount = 0;

        protected VGX1Cap(int idxStart, byte[] buf) throws IndexOutOfBoundsException {
            int accRule = buf[idxStart];
            accRule &= 0xF0;
            // The high nibble of the first byte is the accumulator rule, 0 to 15; masking first
            // drops the sign extension from the byte.
            accRule >>>= 4;
            accumulatorRule = (byte) accRule;
            int eventTypeCodeAsInt = buf[idxStart];
            eventTypeCodeAsInt &= 0x0F;
            // The low nibble indexes the enum's constants in declaration order; a value past the
            // last constant throws ArrayIndexOutOfBoundsException.
            lastFarePaidTxnType = ITSOCodeResolver.EventTypeCode.values()[eventTypeCodeAsInt];
            // Each post-increment read fetches the byte after the current index and then advances,
            // so the eight reads cover offsets 1 to 8 of the record.
            int value = buf[idxStart++ + 1] & 0xFF;
            value <<= 8;
            int lowByte = buf[idxStart++ + 1] & 0xFF;
            uncappedAccumulator = value | lowByte;
            value = buf[idxStart++ + 1] & 0xFF;
            value <<= 8;
            lowByte = buf[idxStart++ + 1] & 0xFF;
            dayCapAccumulator = value | lowByte;
            value = buf[idxStart++ + 1] & 0xFF;
            value <<= 8;
            lowByte = buf[idxStart++ + 1] & 0xFF;
            multiDayCapAccumulator = value | lowByte;
            value = buf[idxStart++ + 1] & 0xFF;
            value <<= 8;
            lowByte = buf[idxStart++ + 1] & 0xFF;
            dayCount = value | lowByte;
        }

        /**
         * @return the accumulatorRule
         */
        public byte getAccumulatorRule() {
            return accumulatorRule;
        }

        /**
         * @return the lastFarePaidTxnType
         */
        public ITSOCodeResolver.EventTypeCode getLastFarePaidTxnType() {
            return lastFarePaidTxnType;
        }

        /**
         * @return the uncappedAccumulator
         */
        public int getUncappedAccumulator() {
            return uncappedAccumulator;
        }

        /**
         * @return the dayCapAccumulator
         */
        public int getDayCapAccumulator() {
            return dayCapAccumulator;
        }

        /**
         * @return the multiDayCapAccumulator
         */
        public int getMultiDayCapAccumulator() {
            return multiDayCapAccumulator;
        }

        /**
         * @return the dayCount
         */
        public int getDayCount() {
            return dayCount;
        }

        public String toString() {
            return "VGX1Cap [accumulatorRule=" + accumulatorRule + ", lastFarePaidTxnType=" + lastFarePaidTxnType
                    + ", uncappedAccumulator=" + uncappedAccumulator + ", dayCapAccumulator=" + dayCapAccumulator
                    + ", multiDayCapAccumulator=" + multiDayCapAccumulator + ", dayCount=" + dayCount + "]";
        }
    }

    public String toString() {
        return "VGX1 [" + super.toString() + ", capStrategyCode=" + capStrategyCode + ", caps=" + Arrays.toString(caps)
                + ", location=" + location + "]";
    }
}
