/*
 * Decodes a Type 16 entitlement IPE from a byte array starting at a caller-given index. The
 * constructor first reads fields at fixed offsets from that index, such as dates, holder IDs,
 * deposit amounts and code lookups. It then walks a running offset through the optional fields,
 * whose presence is given by header bitmap bits, and hands the final offset to parseFields. The
 * same bitmap tests drive both parsing and toString, so a field is printed only when it was read.
 */
package com.ixmeto.rtd.enabler.types.itso.ipe;

import com.ixmeto.rtd.enabler.common.ByteUtils;
import com.ixmeto.rtd.enabler.common.CalendarUtils;
import com.ixmeto.rtd.enabler.types.itso.Amount;
import com.ixmeto.rtd.enabler.types.itso.HalfDayOfWeek;
import com.ixmeto.rtd.enabler.types.itso.IPEDirEntry;
import com.ixmeto.rtd.enabler.types.itso.ITSOCodeResolver;
import com.ixmeto.rtd.enabler.types.itso.LOC1;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class Type16 extends EntitlementIPE
{
    /**
     * Stays 0 unless overwritten by byte 11 in the constructor.
     */
    private short language = 0;
    /**
     * Null when the encoded birth date is all zeros or cannot be parsed.
     */
    private Calendar dateOfBirth;
    private Amount shellDeposit;
    private String forename;
    private String surname;

    public Type16(IPEDirEntry ipeDirEntry, byte[] data, int index) throws IndexOutOfBoundsException
    {
        super(ipeDirEntry, data, index);

        removeDate = ByteUtils.b2s(data[index + 2]);
        cpicc = ((data[index + 3] & 0xFF) << 8) | (data[index + 4] & 0xFF);
        idFlags = ByteUtils.b2s(data[index + 5]);
        // Byte 6 is shared: bit 7 switches on the rounding flags read later from byte 16, and the
        // low six bits hold the passback time.
        roundingFlagsEnabled = ByteUtils.isBitSet(data[index + 6], 7);

        passbackTime = (byte) (data[index + 6] & 0x3F);

        try
        {
            // The four bytes are rendered as a string and parsed as yyyyMMdd; the all-zero string
            // means no birth date, so dateOfBirth stays null.
            String dob = ByteUtils.byteArrayToString(data, index + 7, 4);

            if (!dob.equals("00000000"))
            {
                dateOfBirth = Calendar.getInstance();
                dateOfBirth.setTime(new SimpleDateFormat("yyyyMMdd").parse(dob));
            }
        } catch (ParseException e)
        {
            e.printStackTrace();
            dateOfBirth = null;
        }

        language = ByteUtils.b2s(data[index + 11]);
        // Big-endian 32-bit value; a top byte of 0x80 or more makes it negative, which toString
        // still shows as unsigned hex.
        holderId = ((data[index + 12] & 0xFF) << 24) | ((data[index + 13] & 0xFF) << 16) | ((data[index + 14] & 0xFF) << 8) | (data[index + 15] & 0xFF);

        // The top two bits of byte 16 are flags only when rounding is enabled; the 14-bit date
        // below masks them off either way.
        if (roundingFlagsEnabled)
        {
            roundingFlag = ByteUtils.isBitSet(data[index + 16], 7);
            roundingValueFlag = ByteUtils.isBitSet(data[index + 16], 6);
        }

        // Example: bytes 0x41 0x02 give (0x01 << 8) | 0x02 = 258, passed to createITSODate.
        entitlementExpDate = CalendarUtils.createITSODate(((data[index + 16] & 0x3F) << 8) | (data[index + 17] & 0xFF));

        // Each amount is a 12-bit value from the low nibble plus the next byte, with the exponent
        // in the high nibble; bytes 0x2A 0x05 give exponent 2 and value 0xA05 = 2565.
        short value = (short) (((data[index + 18] & 0xF) << 8) | (data[index + 19] & 0xFF));
        short shellValue = (short) (((data[index + 20] & 0xF) << 8) | (data[index + 21] & 0xFF));
        byte exponent = (byte) ((data[index + 18] & 0xF0) >> 4);
        byte shellExponent = (byte) ((data[index + 20] & 0xF0) >> 4);

        // deposit and shell deposit share this byte, one nibble each
        byte currencyNibble = (byte) ((data[index + 22] & 0xF0) >> 4);
        byte shellCurrencyNibble = (byte) (data[index + 22] & 0xF);

        // The high byte is not masked, but the short cast drops the sign-extended upper bits, so
        // the 16-bit code comes out the same.
        short currencyCode = (short) ((data[index + 23] << 8) | (data[index + 24] & 0xFF));
        short shellCurrencyCode = (short) ((data[index + 25] << 8) | (data[index + 26] & 0xFF));

        shellDeposit = new Amount(shellExponent, shellValue, shellCurrencyNibble, shellCurrencyCode);
        deposit = new Amount(exponent, value, currencyNibble, currencyCode);

        // The byte is used as an enum ordinal, so a value past the last constant throws
        // ArrayIndexOutOfBoundsException, an IndexOutOfBoundsException.
        entitlementCode = ITSOCodeResolver.EntitlementTypeCode.values()[ByteUtils.b2s(data[index + 27])];

        concClass = ITSOCodeResolver.ProfileCodeIOP.values()[ByteUtils.b2s(data[index + 28])];

        // the remaining fields are optional, so their offsets depend on the bitmap
        int startIndex = index + 29;

        // Each optional block advances startIndex by its own size, so the blocks must be read in
        // this order for later offsets to line up.
        if (isSecondaryHolderIDPresent())
        {
            secondaryHolderId = ((data[startIndex] & 0xFF) << 24) | ((data[startIndex + 1] & 0xFF) << 16) | ((data[startIndex + 2] & 0xFF) << 8) | (data[startIndex + 3] & 0xFF);
            startIndex += 4;
        }

        if (isNamePresent())
        {
            // Forename and surname are each a one-byte length followed by that many bytes, decoded
            // with the platform default charset; a length of 0 gives an empty string.
            short nameLength = ByteUtils.b2s(data[startIndex]);

            forename = new String(data, startIndex + 1, nameLength);
            startIndex += 1 + nameLength;

            nameLength = ByteUtils.b2s(data[startIndex]);
            surname = new String(data, startIndex + 1, nameLength);
            startIndex += 1 + nameLength;
        }

        if (isHalfDayOfWeekPresent())
        {
            // The half-day map is two bytes, followed by a validAtOrFrom LOC1 whose size is taken
            // from the parsed LOC1 itself, so the following offset varies.
            halfDayOfWeek = new HalfDayOfWeek(((data[startIndex] & 0xFF) << 8) | (data[startIndex + 1] & 0xFF));

            startIndex += 2;

            validAtOrFrom = new LOC1(startIndex, data);

            startIndex += (validAtOrFrom.getFullLOC1().length);
        }

        if (isValidToPresent())
        {
            validTo = new LOC1(startIndex, data);
            startIndex += (validTo.getFullLOC1().length);
        }

        // parseFields receives the offset just past the last optional field present, and the
        // trailing fields are read from there.
        parseFields(data, startIndex);
    }

    /**
     * Presence tests read bits 2, 3 and 4 of the header bitmap; the constructor and toString both
     * rely on them.
     */
    public boolean isNamePresent()
    {
        return ByteUtils.isBitSet(super.getHeader().getBitMap(), 2);
    }

    @Override
    public boolean isHalfDayOfWeekPresent()
    {
        return ByteUtils.isBitSet(super.getHeader().getBitMap(), 3);
    }

    public boolean isValidToPresent()
    {
        return ByteUtils.isBitSet(super.getHeader().getBitMap(), 4);
    }

    public Calendar getDateOfBirth()
    {
        return dateOfBirth;
    }

    public short getLanguage()
    {
        return language;
    }

    public Amount getShellDeposit()
    {
        return shellDeposit;
    }

    public String getForename()
    {
        return forename;
    }

    public String getSurname()
    {
        return surname;
    }

    /**
     * Extends the superclass text with the fixed fields, then adds each optional field only when
     * its presence test passes, and ends with "]".
     */
    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder(super.toString());

        sb.append(", removeDate=");
        sb.append(removeDate);
        sb.append(", concPassIssuerCostCentre=");
        sb.append(cpicc);
        sb.append(", isPersonalised=");
        sb.append(isPersonalised());
        sb.append(", gender=");
        sb.append(getGender());
        sb.append(", isURIPresent=");
        sb.append(isURIPresent());
        sb.append(", isCompanionAllowed=");
        sb.append(isCompanionAllowed());
        sb.append(", printTicket=");
        sb.append(getPrintTicket());
        sb.append(", isDepositRefundable=");
        sb.append(isDepositRefundable());
        sb.append(", isShellDepRefundable=");
        sb.append(isShellDepRefundable());
        sb.append(", passbackTime=");
        sb.append(passbackTime);
        sb.append(", dob=");
        sb.append(dateOfBirth);
        sb.append(", language=");
        sb.append(language);
        sb.append(", holderID=0x");
        sb.append(Integer.toHexString(holderId));

        if (roundingFlagsEnabled)
        {
            sb.append(", roundingFlag=");
            sb.append(roundingFlag);
            sb.append(", roundingValueFlag=");
            sb.append(roundingValueFlag);
        }

        sb.append(", entitlementExpDate=");
        // The expiry date goes through the RTDS formatter rather than Calendar.toString, unlike
        // dob, which is appended raw.
        sb.append(CalendarUtils.getRTDSFormattedDateWithTime(entitlementExpDate));

        sb.append(", deposit=");
        sb.append(deposit);
        sb.append(", shellDeposit=");
        sb.append(shellDeposit);
        sb.append(", entitlementCode=");
        sb.append(entitlementCode);
        sb.append(", concClass=");
        sb.append(concClass);

        // Printed as hex, like holderID, so negative values show their unsigned bit pattern.
        if (isSecondaryHolderIDPresent())
        {
            sb.append(", secondaryHolderID=0x");
            sb.append(Integer.toHexString(secondaryHolderId));
        }

        if (isNamePresent())
        {
            sb.append(", name=");
            sb.append(forename);
            sb.append(" ");
            sb.append(surname);
        }

        if (isHalfDayOfWeekPresent())
        {
            sb.append(", halfDayOfWeekMap=");
            sb.append(halfDayOfWeek);
        }

        if (isValidAtOrFromPresent())
        {
            sb.append(", validAtOrFrom=");
            sb.append(validAtOrFrom);
        }

        if (isValidToPresent())
        {
            sb.append(", validTo=");
            sb.append(validTo);
        }

        if (isIINPresent())
        {
            sb.append(", IIN=");
            sb.append(iin);
        }

        sb.append(", instanceID=");
        sb.append(instanceID);
        sb.append(", seal=0x");
        sb.append(ByteUtils.byteArrayToString(seal));
        sb.append(", VRDGs=");
        sb.append(getVRDGs());
        sb.append("]");

        return sb.toString();
    }
}
