/*
 * Holds a 16-bit mask of day halves and answers, one bit per getter, whether each half is set,
 * using ByteUtils.isBitSet. Bit indexes run downward from 15 in day order Monday to Sunday, each
 * day taking two bits with the first half on the higher index and the second half on the lower
 * one, and indexes 1 and 0 cover special days. The value is fixed at construction.
 */
package com.ixmeto.rtd.enabler.types.itso;

import com.ixmeto.rtd.enabler.common.ByteUtils;

import java.io.Serializable;

public class HalfDayOfWeek implements Serializable
{

    private final int bits;

    /**
     * Bits beyond index 15 are kept but no getter reads them.
     */
    public HalfDayOfWeek( int bits )
    {
        this.bits = bits;
    }

    public boolean isMondayFirst()
    {
        return ByteUtils.isBitSet( this.bits, 15 );
    }

    public boolean isMondaySecond()
    {
        return ByteUtils.isBitSet( this.bits, 14 );
    }

    public boolean isTuesdayFirst()
    {
        return ByteUtils.isBitSet( this.bits, 13 );
    }

    public boolean isTuesdaySecond()
    {
        return ByteUtils.isBitSet( this.bits, 12 );
    }

    public boolean isWednesdayFirst()
    {
        return ByteUtils.isBitSet( this.bits, 11 );
    }

    public boolean isWednesdaySecond()
    {
        return ByteUtils.isBitSet( this.bits, 10 );
    }

    public boolean isThursdayFirst()
    {
        return ByteUtils.isBitSet( this.bits, 9 );
    }

    public boolean isThursdaySecond()
    {
        return ByteUtils.isBitSet( this.bits, 8 );
    }

    public boolean isFridayFirst()
    {
        return ByteUtils.isBitSet( this.bits, 7 );
    }

    public boolean isFridaySecond()
    {
        return ByteUtils.isBitSet( this.bits, 6 );
    }

    public boolean isSaturdayFirst()
    {
        return ByteUtils.isBitSet( this.bits, 5 );
    }

    public boolean isSaturdaySecond()
    {
        return ByteUtils.isBitSet( this.bits, 4 );
    }

    public boolean isSundayFirst()
    {
        return ByteUtils.isBitSet( this.bits, 3 );
    }

    public boolean isSundaySecond()
    {
        return ByteUtils.isBitSet( this.bits, 2 );
    }

    /**
     * Special days take the two lowest indexes, after Sunday's pair at 3 and 2.
     */
    public boolean isSpecialDaysFirst()
    {
        return ByteUtils.isBitSet( this.bits, 1 );
    }

    public boolean isSpecialDaysSecond()
    {
        return ByteUtils.isBitSet( this.bits, 0 );
    }

}
