/*
 * Parses a VGX extension of reference 3 from a byte buffer. After the shared VGX header it reads a
 * last-validation timestamp, a LOC1 location, an eight-character booking reference and a
 * caller-given number of Reservation blocks, laid out back to back. Each Reservation reports how
 * many bytes it consumed, so the outer constructor can step to the next one. When parsing ends,
 * totalLength spans the header, the fields and all reservations; VRDG rounds that up to a
 * four-byte boundary to find the next item in the buffer.
 */
package com.ixmeto.rtd.enabler.types.itso.vrdg;

import com.ixmeto.rtd.enabler.common.ByteUtils;
import com.ixmeto.rtd.enabler.common.CalendarUtils;
import com.ixmeto.rtd.enabler.types.itso.ITSOCodeResolver;
import com.ixmeto.rtd.enabler.types.itso.LOC1;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class VGX3 extends VGX implements Serializable {

    private Calendar dtsLastValidation;
    private LOC1 locLastValidation = null;
    private String bookingRef;
    private Reservation[] reservations = null;

    /**
     * numReservations is not read from this buffer; VRDG takes it from the newest VRType24 record.
     * The declared exception results if the buffer ends before every field is read.
     */
    protected VGX3(int numReservations, int offset, byte[] buffer) throws IndexOutOfBoundsException {

        super(offset, buffer);

        int position;

        // Fields start after the bytes the VGX header consumed, which totalLength holds at this
        // point.
        position = offset + totalLength;
        // The timestamp occupies three bytes, hence the fixed step on the next line.
        dtsLastValidation = CalendarUtils.byteArrayToDTS(buffer, position);
        position += 3;

        locLastValidation = new LOC1(position, buffer);
        // LOC1 has a variable length, so the step is the number of bytes it actually consumed
        // rather than a constant.
        position += locLastValidation.getFullLOC1().length;

        // The eight bytes are decoded with the platform default charset and trimmed, so
        // surrounding spaces are dropped but the position still advances by the full eight.
        bookingRef = new String(buffer, position, 8).trim();
        position = position + 8;

        List<Reservation> tmpAL = new ArrayList<Reservation>();

        // Each reservation starts where the previous one ended; when numReservations is zero or
        // negative the loop does not run and the array is empty.
        for (int i = 0; i < numReservations; i++) {
            Reservation r = new Reservation(position, buffer);
            tmpAL.add(r);

            position += r.getLength();
        }

        reservations = new Reservation[tmpAL.size()];
        reservations = tmpAL.toArray(reservations);

        // Replaces the header-only length with the full span; for example, a record starting at
        // offset 40 whose last reservation ends at 97 gives 57.
        totalLength = (position - offset);
    }

    public Calendar getDtsLastValidation() {
        return dtsLastValidation;
    }

    public LOC1 getLocLastValidation() {
        return locLastValidation;
    }

    public String getBookingRef() {
        return bookingRef;
    }

    public Reservation[] getReservations() {
        // Returns a shallow copy, so callers cannot replace entries in the stored array, but the
        // Reservation objects themselves are shared.
        return this.reservations.clone();
    }

    @Override
    public String toString() {
        return "VGX3 [" +
            super.toString()
            + "dtsLastValidation=" + CalendarUtils.getRTDSFormattedDateWithTime(dtsLastValidation)
            + ", locLastValidation=" + locLastValidation
            + ", bookingRef=" + bookingRef
            + ", reservations=" + Arrays.toString(reservations)
            + "]";
    }

    /**
     * One reserved leg, laid out as a 3-byte departure timestamp, a 6-byte service ID, an origin
     * LOC1, a destination LOC1, a 2-byte coach, a 3-byte seat, a 4-byte accommodation attribute,
     * one packed code byte and one flag byte.
     */
    public static class Reservation implements Serializable {

        private final Calendar dtsLegDeparture;
        private final String legServiceID;
        private final LOC1 legOrigin;
        private final LOC1 legDestination;
        private final String coach;
        private final String seatNum;
        private final String accomAttribute;
        private final ITSOCodeResolver.SeatPositionCode seatDirection;
        private final ITSOCodeResolver.BerthPosition berthPosition;
        private final byte reservationType;
        private final boolean cabinShared;
        private final int length;

        protected Reservation(int offset, byte[] buffer) throws IndexOutOfBoundsException {

            int position = offset;

            // Reads at offset, which equals position at this point.
            this.dtsLegDeparture = CalendarUtils.byteArrayToDTS(buffer, offset);
            position += 3;

            // Unlike bookingRef, this and the other fixed text fields are not trimmed, so any
            // padding stays in the string.
            this.legServiceID = new String(buffer, position, 6);
            position += 6;

            this.legOrigin = new LOC1(position, buffer);
            position += this.legOrigin.getFullLOC1().length;

            this.legDestination = new LOC1(position, buffer);
            position += this.legDestination.getFullLOC1().length;

            this.coach = new String(buffer, position, 2);
            position += 2;

            this.seatNum = new String(buffer, position, 3);
            position += 3;

            this.accomAttribute = new String(buffer, position, 4);
            position += 4;

            // The packed byte splits 2/2/4 bits. For 0x9A, seat direction is (0x80 >>> 6) = 2,
            // berth position is (0x10 >>> 4) = 1 and reservation type is 0x0A = 10. The two-bit
            // codes index the enum values, so the declaration order of those enums must match the
            // codes.
            this.seatDirection = ITSOCodeResolver.SeatPositionCode.values()[(buffer[position] & 0xc0) >>> 6];

            this.berthPosition = ITSOCodeResolver.BerthPosition.values()[(buffer[position] & 0x30) >>> 4];

            this.reservationType = (byte) (buffer[position] & 0x0f);
            position++;

            // Only the bit that ByteUtils.isBitSet reports as bit 7 is read from this byte; the
            // rest of the byte is skipped.
            this.cabinShared = ByteUtils.isBitSet(buffer[position], 7);
            position++;

            // This is 20 fixed bytes plus the two LOC1 lengths; for example, two 4-byte locations
            // give 28.
            this.length = (position - offset);
        }

        public Calendar getDtsLegDeparture() {
            return dtsLegDeparture;
        }

        public String getLegServiceID() {
            return legServiceID;
        }

        public LOC1 getLegOrigin() {
            return legOrigin;
        }

        public LOC1 getLegDestination() {
            return legDestination;
        }

        public String getCoach() {
            return coach;
        }

        public String getSeatNum() {
            return seatNum;
        }

        public String getAccomAttribute() {
            return accomAttribute;
        }

        public ITSOCodeResolver.SeatPositionCode getSeatDirection() {
            return seatDirection;
        }

        public ITSOCodeResolver.BerthPosition getBerthPosition() {
            return berthPosition;
        }

        public byte getReservationType() {
            return reservationType;
        }

        public boolean isCabinShared() {
            return cabinShared;
        }

        protected final int getLength() {
            return length;
        }

        @Override
        public String toString() {
            return "Reservation [dtsLegDeparture="
                + CalendarUtils.getRTDSFormattedDateWithTime(dtsLegDeparture)
                + ", legServiceID=" + legServiceID
                + ", legOrigin=" + legOrigin
                + ", legDestination=" + legDestination
                + ", coach=" + coach
                + ", seatNum=" + seatNum
                + ", accomAttribute=" + accomAttribute
                + ", seatDirection=" + seatDirection
                + ", berthPosition=" + berthPosition
                + ", reservationType=" + reservationType
                + ", cabinShared=" + cabinShared
                + "]";
        }
    }
}
