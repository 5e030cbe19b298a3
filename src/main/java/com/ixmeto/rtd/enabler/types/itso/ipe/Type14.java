/*
 * Decodes a type 14 entitlement IPE from the joined block bytes. The constructor walks one cursor
 * through the fixed fields, then through the optional ones whose presence comes from header bitmap
 * bits, and finally hands the cursor to parseFields for the IIN, instance ID and seal. The
 * presence checks read the header built through the superclass constructor, so they already hold
 * while parsing runs. toString prints the same fields in parse order and shows optional ones only
 * when their flags are set.
 */
package com.ixmeto.rtd.enabler.types.itso.ipe;

import com.ixmeto.rtd.enabler.common.ByteUtils;
import com.ixmeto.rtd.enabler.common.CalendarUtils;
import com.ixmeto.rtd.enabler.types.itso.Amount;
import com.ixmeto.rtd.enabler.types.itso.HalfDayOfWeek;
import com.ixmeto.rtd.enabler.types.itso.IPEDirEntry;
import com.ixmeto.rtd.enabler.types.itso.ITSOCodeResolver;
import com.ixmeto.rtd.enabler.types.itso.LOC1;

public class Type14 extends EntitlementIPE {

    Type14(final IPEDirEntry dirEntry, final byte[] decodedIpeData) {
        super(dirEntry, decodedIpeData, 0);

        // Fixed layout from here: removal date at offset 2, CPICC at 3-4, flags at 5, the
        // rounding/passback byte at 6 and the holder ID at 7-10.
        int currentPos = 2;

        // process extended IPE, starting with removal date
        removeDate = ByteUtils.b2s(decodedIpeData[currentPos++]);

        // process CPCC
        cpicc = ((decodedIpeData[currentPos++] & 0xFF) << 8) | (decodedIpeData[currentPos++] & 0xFF);

        // process length code
        idFlags = ByteUtils.b2s(decodedIpeData[currentPos++]);

        // process rounding flags presence
        roundingFlagsEnabled = ByteUtils.isBitSet(decodedIpeData[currentPos], 7);

        // process passback time
        passbackTime = (byte) (decodedIpeData[currentPos++] & 0x3F);

        // process holder ID
        holderId = (decodedIpeData[currentPos++] & 0xFF) << 24;
        holderId |= (decodedIpeData[currentPos++] & 0xFF) << 16;
        holderId |= (decodedIpeData[currentPos++] & 0xFF) << 8;
        holderId |= (decodedIpeData[currentPos++] & 0xFF);

        // process rounding flags
        if (roundingFlagsEnabled) {
            // The rounding flags share byte 11 with the top of the expiry date, so the cursor is
            // not moved here.
            roundingFlag = ByteUtils.isBitSet(decodedIpeData[currentPos], 7);
            roundingValueFlag = ByteUtils.isBitSet(decodedIpeData[currentPos], 6);
        }

        // process entitlement expiry date
        int entExpDate = (decodedIpeData[currentPos++] & 0x3F) << 8;
        entExpDate |= (decodedIpeData[currentPos++] & 0xFF);
        entitlementExpDate = CalendarUtils.createITSODate(entExpDate);

        // process deposit amount/currency (5 bytes)
        final byte scale = (byte) (decodedIpeData[currentPos] & 0x0F);
        final byte currencyCodeRef = (byte) ((decodedIpeData[currentPos + 1] & 0xF0) >> 4);
        final short amount1 = (short) ((decodedIpeData[currentPos + 1] & 0x0F) << 8 | (decodedIpeData[currentPos + 2] & 0xFF));
        final short amount2 = (short) (((decodedIpeData[currentPos + 3] & 0xFF) << 8) | (decodedIpeData[currentPos + 4] & 0xFF));
        deposit = new Amount(currencyCodeRef, amount1, scale, amount2);
        currentPos += 5;

        // process entitlement code
        entitlementCode = ITSOCodeResolver.EntitlementTypeCode.values()[ByteUtils.b2s(decodedIpeData[currentPos++])];

        // process concession class
        concClass = ITSOCodeResolver.ProfileCodeIOP.values()[ByteUtils.b2s(decodedIpeData[currentPos++])];

        if (isSecondaryHolderIDPresent()) {
            // process secondary holder ID
            secondaryHolderId = (decodedIpeData[currentPos++] & 0xFF) << 24;
            secondaryHolderId |= (decodedIpeData[currentPos++] & 0xFF) << 16;
            secondaryHolderId |= (decodedIpeData[currentPos++] & 0xFF) << 8;
            secondaryHolderId |= (decodedIpeData[currentPos++] & 0xFF);
        }

        // process half day of week map
        if (isHalfDayOfWeekPresent()) {
            // validAtOrFrom is read only inside this branch, straight after the two-byte map. The
            // cursor then advances by the encoded LOC1 length that LOC1 itself reports.
            int halfDOW = (decodedIpeData[currentPos++] & 0xFF) << 8;
            halfDOW |= (decodedIpeData[currentPos++] & 0xFF);
            halfDayOfWeek = new HalfDayOfWeek(halfDOW);

            validAtOrFrom = new LOC1(currentPos, decodedIpeData);
            currentPos += validAtOrFrom.getFullLOC1().length;
        }

        // process validTo
        if (isValidToPresent()) {
            validTo = new LOC1(currentPos, decodedIpeData);
            currentPos += validTo.getFullLOC1().length;
        }

        // The IIN, instance ID and seal come after every variable field, so this must be the last
        // step.
        parseFields(decodedIpeData, currentPos);
    }

    @Override
    public boolean isHalfDayOfWeekPresent() {
        // Uses header bitmap bit 2. Bit 3 marks validTo and bit 0 marks the IIN.
        return ByteUtils.isBitSet(super.getHeader().getBitMap(), 2);
    }

    public boolean isValidToPresent() {
        return ByteUtils.isBitSet(super.getHeader().getBitMap(), 3);
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder(super.toString());

        sb.append(", removeDate=");
        sb.append(removeDate);

        sb.append(", cpcc=");
        sb.append(cpicc);

        sb.append("isPersonalised=");
        sb.append(isPersonalised());
        
        sb.append("gender=");
        sb.append(getGender());
        
        sb.append("isURIPresent=");
        sb.append(isURIPresent());
        
        sb.append("isCompanionAllowed=");
        sb.append(isCompanionAllowed());
        
        sb.append("printTicket=");
        sb.append(getPrintTicket());
        
        sb.append("isDepositRefundable=");
        sb.append(isDepositRefundable());
        
        sb.append("isShellDepRefundable=");
        sb.append(isShellDepRefundable());

        sb.append(", passbackTime=");
        sb.append(passbackTime);

        sb.append(", holderID=0x");
        sb.append(Integer.toHexString(holderId));

        // Optional parts are printed only when their presence flag is set.
        if (roundingFlagsEnabled) {
            sb.append(", roundingFlag=");
            sb.append(roundingFlag);
            
            sb.append(", roundingValueFlag=");
            sb.append(roundingValueFlag);
        }

        sb.append(", entitlementExpDate=");
        sb.append(CalendarUtils.getRTDSFormattedDateWithTime(entitlementExpDate));

        sb.append(", deposit=");
        sb.append(deposit);

        sb.append(", entitlementCode=");
        sb.append(entitlementCode);

        sb.append(", concClass=");
        sb.append(concClass);

        if (isSecondaryHolderIDPresent()) {
            sb.append(", secondaryHolderID=0x");
            sb.append(Integer.toHexString(secondaryHolderId));
        }

        if (isHalfDayOfWeekPresent()) {
            sb.append(", halfDayOfWeekMap=");
            sb.append(halfDayOfWeek);
        }

        if (isValidAtOrFromPresent()) {
            sb.append(", validAtOrFrom=");
            sb.append(validAtOrFrom);
        }

        if (isValidToPresent()) {
            sb.append(", validTo=");
            sb.append(validTo);
        }

        if (isIINPresent()) {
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
