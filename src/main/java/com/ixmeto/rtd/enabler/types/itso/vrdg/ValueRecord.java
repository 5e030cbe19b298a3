/*
 * Decodes the ten-byte header shared by the value record subtypes, which call this constructor
 * first and then read their own fields from offset 10 onward. Bytes 0 and 1 pack an event type and
 * a sequence number, followed by a date-time stamp, a four-byte ISAM ID and an action sequence
 * number.
 */
package com.ixmeto.rtd.enabler.types.itso.vrdg;

import com.ixmeto.rtd.enabler.common.ByteUtils;
import com.ixmeto.rtd.enabler.common.CalendarUtils;
import com.ixmeto.rtd.enabler.types.itso.ITSOCodeResolver;

import java.io.Serializable;
import java.util.Calendar;

public abstract class ValueRecord  implements Serializable
{
    private short txnSeqNum;
    private String isamId;
    private short actionSeqNum;
    private ITSOCodeResolver.EventTypeCode txnType;
    private Calendar dts;

    public ValueRecord( int offset, byte[] bytes ) throws IndexOutOfBoundsException
    {
        txnSeqNum = 0;
        isamId = null;
        actionSeqNum = 0;
        ITSOCodeResolver.EventTypeCode[] eventTypeCodes = ITSOCodeResolver.EventTypeCode.values();
        byte b = bytes[offset];
        // The high nibble of byte 0 indexes the enum constants by declaration order, so a nibble
        // not below the number of constants throws ArrayIndexOutOfBoundsException.
        txnType = eventTypeCodes[(b & 0xf0) >>> 4];
        // Twelve bits: the low nibble of byte 0 sits above byte 1; e.g. 0x3A then 0x05 give type
        // index 3 and sequence 0xA05 = 2565.
        txnSeqNum = (short)(bytes[offset + 1] & 0xff | (b & 0xf) << 8);
        dts = CalendarUtils.byteArrayToDTS(bytes, offset + 2);
        isamId = ByteUtils.byteArrayToString(bytes, offset + 5, 4);
        actionSeqNum = ByteUtils.b2s(bytes[offset + 9]);
    }

    public ITSOCodeResolver.EventTypeCode getTxnType()
    {
        return txnType;
    }

    public short getTXNSeqNum()
    {
        return txnSeqNum;
    }

    public Calendar getDTS()
    {
        return dts;
    }

    public String getISAMID()
    {
        return isamId;
    }

    public short getActionSeqNum()
    {
        return actionSeqNum;
    }

    public String toString()
    {
        StringBuilder returnString = new StringBuilder();
        returnString.append(", TxnType=").append(txnType);
        returnString.append(", TxnSeqNum=").append(txnSeqNum);
        returnString.append(", DTS=").append(CalendarUtils.getRTDSFormattedDateWithTime(dts));
        returnString.append(", ISAM ID=0x").append(isamId);
        returnString.append(", ActionSeqNum=").append(actionSeqNum);
        return returnString.toString();
    }
}
