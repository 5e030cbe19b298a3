/*
 * Decodes an extended record after the base header: a big-endian 16-bit cap strategy code, four
 * 11-byte cap records, then four pairs of a LOC1 location and a 3-byte timestamp. One running
 * index walks the buffer in that order, and each location's size comes from its encoded bytes. At
 * the end, totalLength is widened to cover all of it. The arrays are filled in step, so
 * locations[i] and timeStamps[i] belong to the same pair.
 */
package com.ixmeto.rtd.enabler.types.itso.vrdg;

import com.ixmeto.rtd.enabler.common.CalendarUtils;
import com.ixmeto.rtd.enabler.types.itso.ITSOCodeResolver;
import com.ixmeto.rtd.enabler.types.itso.LOC1;

import java.io.Serializable;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.Calendar;

public class VGX2 extends VGX implements Serializable {

    private final int capStrategyCode;
    private final VGX2Cap[] caps = new VGX2Cap[4];
    private final LOC1[] locations = new LOC1[4];
    private final Calendar[] timeStamps = new Calendar[4];

    protected VGX2(int idxStart, byte[] buf) throws IndexOutOfBoundsException {
        super(idxStart, buf);
        // Starts after the two or three bytes consumed by the VGX header.
        int innerIndex = idxStart + super.getTotalLength();
        int b1 = buf[innerIndex] & 0xFF;
        innerIndex++;
        int b2 = buf[innerIndex] & 0xFF;
        innerIndex++;
        capStrategyCode = (b1 << 8) | b2;
        for (int i = 0; i < 4; i++)
        {
            caps[i] = new VGX2Cap(innerIndex, buf);
            // each cap record is 11 bytes long
            innerIndex += 11;
        }
        // Locations and timestamps are interleaved, so each LOC1 must be decoded before its
        // timestamp's offset is known.
        for (int i = 0; i < 4; i++)
        {
            locations[i] = new LOC1(innerIndex, buf);
            innerIndex += locations[i].getFullLOC1().length;
            // The timestamp occupies the 3 bytes directly after its location;
            // CalendarUtils.byteArrayToDTS reads them from innerIndex.
            timeStamps[i] = CalendarUtils.byteArrayToDTS(buf , innerIndex);
            innerIndex += 3;
        }
        // Replaces the header-only length from VGX with the size of the whole record.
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
    public VGX2Cap[] getCaps() {
        // Returns a shallow copy, so callers cannot reshape this array but share its VGX2Cap
        // objects; the getters below copy the same way.
        return caps.clone();
    }

    /**
     * @return the locations
     */
    public LOC1[] getLocations() {
        return locations.clone();
    }

    /**
     * @return the timeStamps
     */
    public Calendar[] getTimeStamps() {
        return timeStamps.clone();
    }

    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("VGX2 [" + super.toString()).append(", capStrategyCode=").append(capStrategyCode).append(", caps=")
                .append(Arrays.toString(caps)).append(", locations=").append(Arrays.toString(locations)).append(", timeStamps=[");

        // Every timestamp but the last is followed by a separator, and the last is appended with
        // the closing bracket; this relies on the array always holding four entries.
        for (int i=0; i < timeStamps.length-1; i++ )
            builder.append(CalendarUtils.getRTDSFormattedDateWithTime(timeStamps[i])).append(", ");
        return builder.append(CalendarUtils.getRTDSFormattedDateWithTime(timeStamps[timeStamps.length-1])).append("]").toString();
    }

    /**
     * One 11-byte cap record: rule, last fare and event type packed into three bytes, then four
     * big-endian 16-bit counters.
     */
    public static class VGX2Cap implements Serializable {

        private byte accumulatorRule;
        private int lastFarePaid;
        private ITSOCodeResolver.EventTypeCode lastFarePaidTxnType;
        private int uncappedAccumulator = 0;
        private int dayCapAccumulator = 0;
        private int multiDayCapAccumulator = 0;
        private int dayCount = 0;

        protected VGX2Cap(int idxStart, byte[] buf) throws IndexOutOfBoundsException {
            int tempByte = buf[idxStart];
            int accRule = tempByte & 0xF0;
            accRule >>>= 4;
            accumulatorRule = (byte) accRule;
            // Example: bytes 0x21 0x23 0x45 give rule 2, last fare 0x1234 (4660) built from the
            // first byte's low nibble, the whole second byte and the third byte's high nibble, and
            // event type 5.
            int value = (tempByte & 0x0F) << 12;
            // As in VGX1Cap, each post-increment read takes the byte after the current index, so
            // the reads cover offsets 1 to 10.
            value |= (buf[idxStart++ + 1] & 0xFF) << 4;
            tempByte = buf[idxStart++ + 1] & 0xFF;
            value |= (tempByte & 0xF0) >>> 4;
            lastFarePaid = value;
            int eventTypeCodeAsInt = tempByte & 0x0F;
            // A low nibble with no matching enum constant throws ArrayIndexOutOfBoundsException.
            lastFarePaidTxnType = ITSOCodeResolver.EventTypeCode.values()[eventTypeCodeAsInt];
            value = buf[idxStart++ + 1] & 0xFF;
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
         * @return the lastFarePaid
         */
        public int getLastFarePaid() {
            return lastFarePaid;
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
            // The currency format follows the JVM's default locale, and the fare is divided by
            // 100, so 4660 prints as 46.60 with that locale's symbol.
            NumberFormat format = NumberFormat.getCurrencyInstance();
            return "VGX2Cap [accumulatorRule=" + accumulatorRule + ", lastFarePaid=" + format.format((lastFarePaid/100.00))
                    + ", lastFarePaidTxnType=" + lastFarePaidTxnType + ", uncappedAccumulator=" + uncappedAccumulator
                    + ", dayCapAccumulator=" + dayCapAccumulator + ", multiDayCapAccumulator=" + multiDayCapAccumulator
                    + ", dayCount=" + dayCount + "]";
        }
    }
}
