/*
 * Wraps a day-of-week bit field and answers one day per query by testing a fixed bit position with
 * ByteUtils.isBitSet. Monday through Sunday use positions 7 down to 1.
 */
package com.ixmeto.rtd.enabler.types.itso;

import com.ixmeto.rtd.enabler.common.ByteUtils;

import java.io.Serializable;

public class DayOfWeek implements Serializable {
    private final short days;

    public DayOfWeek(short days) {
        this.days = days;
    }

    public boolean isMonday() {
        return ByteUtils.isBitSet(days, 7);
    }

    public boolean isTuesday() {
        return ByteUtils.isBitSet(days, 6);
    }

    public boolean isWednesday() {
        return ByteUtils.isBitSet(days, 5);
    }

    public boolean isThursday() {
        return ByteUtils.isBitSet(days, 4);
    }

    public boolean isFriday() {
        return ByteUtils.isBitSet(days, 3);
    }

    public boolean isSaturday() {
        return ByteUtils.isBitSet(days, 2);
    }

    public boolean isSunday() {
        return ByteUtils.isBitSet(days, 1);
    }

    /**
     * Position 0 does not name a weekday. It flags special days.
     */
    public boolean isSpecialDays() {
        return ByteUtils.isBitSet(days, 0);
    }
}
