package com.ixmeto.rtd.enabler.types.itso.ipe;

import com.ixmeto.rtd.enabler.common.ByteUtils;
import com.ixmeto.rtd.enabler.types.itso.Amount;
import com.ixmeto.rtd.enabler.types.itso.HalfDayOfWeek;
import com.ixmeto.rtd.enabler.types.itso.IPEDirEntry;
import com.ixmeto.rtd.enabler.types.itso.ITSOCodeResolver;
import com.ixmeto.rtd.enabler.types.itso.LOC1;

import java.util.Calendar;

/**
 * Represents one entitlement.
 */
public abstract class EntitlementIPE extends IPE {

    /**
     * No field is assigned in this class; every getter below only returns what the fields hold.
     */
    protected ITSOCodeResolver.EntitlementTypeCode entitlementCode;
    protected Calendar entitlementExpDate;
    protected boolean roundingFlag;
    protected boolean roundingValueFlag;
    protected HalfDayOfWeek halfDayOfWeek;
    protected int cpicc;
    protected ITSOCodeResolver.ProfileCodeIOP concClass;
    protected Amount deposit;
    protected int holderId;
    protected int secondaryHolderId;
    protected LOC1 validTo;
    protected LOC1 validAtOrFrom;
    protected boolean roundingFlagsEnabled;
    protected byte passbackTime;
    protected short idFlags;
    protected short removeDate;

    /**
     * Throws IndexOutOfBoundsException when src is too short to parse from pos.
     */
    protected EntitlementIPE(IPEDirEntry dirEntry, byte[] src, int pos) throws IndexOutOfBoundsException {
        super(dirEntry, src, pos);
    }

    /**
     * Subclasses decide this; isValidAtOrFromPresent follows the same answer.
     */
    public abstract boolean isHalfDayOfWeekPresent();

    /**
     * Returns a value indicating whether the secondary holder ID is specified
     * in this entitlement
     */
    public boolean isSecondaryHolderIDPresent() {
        // Bit 1 of the header bitmap marks the secondary holder ID as present.
        return ByteUtils.isBitSet(getHeader().getBitMap(), 1);
    }

    /**
     * Returns a value indicating whether the LOC1 valid at/from is specified
     * in this entitlement; it is present whenever the half day of week is.
     */
    public boolean isValidAtOrFromPresent() {
        return isHalfDayOfWeekPresent();
    }

    public short getRemoveDate() {
        return removeDate;
    }

    public int getCPICC() {
        return cpicc;
    }

    /**
     * Returns a bit combination of:
     * <ul>
     * <li>Bit 0: PERSONALISED</li>
     * <li>Bit 1: GENDER (bit for gender MSB)</li>
     * <li>Bit 2: GENDER (bit for gender LSB)</li>
     * <li>Bit 3: URI_INCLUDED</li>
     * <li>Bit 4: COMPANION_ALLOWED</li>
     * <li>Bit 5: PRINT_TICKET</li>
     * <li>Bit 6: DEPOSIT_REFUNDABLE</li>
     * <li>Bit 7: SHELL_DEPOSIT_REFUNDABLE</li>
     * </ul>
     */
    public short getIdFlags() {
        return idFlags;
    }

    public boolean isPersonalised() {
        return ByteUtils.isBitSet(idFlags, 0);
    }

    public ITSOCodeResolver.Gender getGender() {
        // Bits 1 and 2 form an index from 0 to 3, e.g. idFlags 0x04 gives index 2 and 0x06 gives
        // index 3. Gender must have at least four constants, or an index of 3 throws
        // ArrayIndexOutOfBoundsException.
        return ITSOCodeResolver.Gender.values()[(idFlags & 0x06) >> 1];
    }

    public boolean isURIPresent() {
        return ByteUtils.isBitSet(idFlags, 3);
    }

    public boolean isCompanionAllowed() {
        return ByteUtils.isBitSet(idFlags, 4);
    }

    public boolean getPrintTicket() {
        return ByteUtils.isBitSet(idFlags, 5);
    }

    public boolean isDepositRefundable() {
        return ByteUtils.isBitSet(idFlags, 6);
    }

    public boolean isShellDepRefundable() {
        return ByteUtils.isBitSet(idFlags, 7);
    }

    public boolean getAreRoundingFlagsEnabled() {
        return roundingFlagsEnabled;
    }

    public byte getPassbackTime() {
        return passbackTime;
    }

    public int getHolderID() {
        return holderId;
    }

    public boolean isRoundingFlag() {
        return roundingFlag;
    }

    public boolean isRoundingValueFlag() {
        return roundingValueFlag;
    }

    public Calendar getEntitlementExpDate() {
        return entitlementExpDate;
    }

    /**
     * Returns the deposit of this entitlement.
     */
    public Amount getDeposit() {
        return deposit;
    }

    public ITSOCodeResolver.EntitlementTypeCode getEntitlementCode() {
        return entitlementCode;
    }

    public ITSOCodeResolver.ProfileCodeIOP getConcClass() {
        return concClass;
    }

    public int getSecondaryHolderID() {
        return secondaryHolderId;
    }

    public HalfDayOfWeek getHalfDayOfWeek() {
        return halfDayOfWeek;
    }

    public LOC1 getValidAtOrFrom() {
        return validAtOrFrom;
    }

    public LOC1 getValidTo() {
        return validTo;
    }

}
