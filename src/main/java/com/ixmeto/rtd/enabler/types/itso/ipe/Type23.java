/*
 * Decodes the bytes of an ITSO Type 23 product entry into typed fields and exposes them through
 * getters and a readable toString. The constructor walks the array with a running index, reading
 * fixed fields in order and then the optional blocks: additional fields, route code, origin and
 * destination. Each optional block is read only when the header bitmap and format revision say it
 * is present. The same presence methods drive toString, so what is printed matches what was
 * parsed, and any bytes left after the known fields go to parseFields.
 */
package com.ixmeto.rtd.enabler.types.itso.ipe;

import com.ixmeto.rtd.enabler.common.ByteUtils;
import com.ixmeto.rtd.enabler.common.CalendarUtils;
import com.ixmeto.rtd.enabler.types.itso.Amount;
import com.ixmeto.rtd.enabler.types.itso.IPEDirEntry;
import com.ixmeto.rtd.enabler.types.itso.ITSOCodeResolver;
import com.ixmeto.rtd.enabler.types.itso.LOC1;
import com.ixmeto.rtd.enabler.types.itso.vrdg.VRType23;

import java.util.Calendar;

/**
 * Provides accessor methods for extracting data from
 * ITSO IPEs of Type23
 * 
 */
public class Type23 extends IPE {

    // date the product is to be removed
    private short removeDate;  
    
    // product retailer, 16 bits
    private int productRetailer;

    // flag bits
    private short flags; 

    // 6-bit passback time
    private byte passbackTime; 

    // normal 14-bit ITSO format date 
    private Calendar issueDate;

    // 5-bit validity code
    private byte validityCode; 

    // expiry time of day, in minutes
    private short expiryTime;  

    // accommodation class
    private ITSOCodeResolver.AccomodationClassCode classCode; 

    /**
     * Counts of adults, children and concessions, each taken from a single byte of the record.
     */
    private short numAdults; 
    
    private short numChildren; 
    
    private short numConcession; 

    // amount paid for the ticket
    private Amount amountPaid;

    // photocard number, 4 bytes
    private String photocardNumber;

    private short promotionCode;

    // Concessionary Pass Issuer Cost Centre
    private int cpicc;

    /**
     * This field and the three below come from the additional-fields block; when bit 3 of the
     * bitmap is clear they keep their defaults (0 or null).
     */
    private byte mode; 

    private short maxTransfers;

    private short timeLimit; 
    
    private Amount valRideJourney;

    // route code, 5 bytes as a string
    private String routeCode;

    // from station
    private LOC1 origin;

    // to station
    private LOC1 destination;

    /**
     * A record shorter than the fields it claims to hold ends in an
     * ArrayIndexOutOfBoundsException, which is a subtype of the declared exception.
     */
    Type23(IPEDirEntry dirEntry, byte[] bArray) throws IndexOutOfBoundsException {
    
        super(dirEntry, bArray, 0);

        short temp;  
        byte b;
        
        // Parsing starts at offset 2; this constructor never reads the first two bytes.
        int index = 2;
            
        removeDate = ByteUtils.b2s(bArray[index++]);  
        
        // Big-endian unsigned 16-bit value; masking with 0xFF stops sign extension, so bytes
        // 0x12,0x34 give 0x1234 = 4660.
        productRetailer = (bArray[index++] & 0xFF) << 8; 
        productRetailer |= (bArray[index++] & 0xFF); 
         
        flags = ByteUtils.b2s(bArray[index++]); 
         
         // 6 bits passback time unsigned
        passbackTime = (byte) (bArray[index++] & 0x3F); 

        // first 6 bits of index + byte
        temp = (short) ((bArray[index++] & 0x3F) << 8); 
        temp |= (bArray[index++] & 0xFF); 
        // The 14-bit date is the low 6 bits of the first byte above the whole second byte, so
        // 0x41,0x02 gives 0x0102 = 258.
        issueDate = CalendarUtils.createITSODate(temp); 
         
        // One byte holds two fields: the top 5 bits are the validity code and the low 3 bits are
        // the high part of the expiry time. For b = 0xAB the validity code is 21, and with a next
        // byte of 0x2C the expiry is 3*256+44 = 812 minutes.
        b = bArray[index++];
       
        // validity code bits 3-7
        validityCode = (byte) ((b & 0xF8) >>> 3); 
 
        // first 3 bits index + byte 
        expiryTime = (short) ((b & 7) << 8); 
        expiryTime |= (bArray[index++] & 0xFF);  
          
        // The low 3 bits pick an enum constant by ordinal, giving values 0 to 7.
        classCode = ITSOCodeResolver.AccomodationClassCode.values()[7 & bArray[index++]];
        
        numAdults = ByteUtils.b2s(bArray[index++]); 
        
        numChildren = ByteUtils.b2s(bArray[index++]);
        
        numConcession = ByteUtils.b2s(bArray[index++]); 
        
        // first 4 bits of next byte
        byte PaidFlags = (byte) (bArray[index++] & 0xF); 
         
        // The supplement is 4 bytes wide in format revision 2 and 2 bytes wide otherwise, so the
        // offsets of all later fields depend on the revision.
        int amountCreditsSuppliment = 0;
         
        if (super.getHeader().getFormatRevision() == 2) {  
            amountCreditsSuppliment = bArray[index++] << 24;
            amountCreditsSuppliment |= ((bArray[index++] & 0xFF)) << 16;
            amountCreditsSuppliment |= ((bArray[index++] & 0xFF)) << 8;
            amountCreditsSuppliment |= (bArray[index++] & 0xFF);

        } else {
             
            // The high byte is not masked, so it sign-extends and the 2-byte value reads as
            // signed: 0xFF,0xFE gives -2.
            amountCreditsSuppliment |= bArray[index++] << 8;
            amountCreditsSuppliment |= (bArray[index++] & 0xFF);
        } 

        // The upper nibble is the pounds and the lower nibble is the top of a 12-bit value, so
        // 0x31,0x2C gives pounds 3 and value 0x12C = 300.
        b = bArray[index++];

        // first 4 bits
        temp = (short) ((b & 0xF) << 8); 
         
        temp |= (bArray[index++] & 0xFF);  
 
        // upper 4 bits
        byte PaidPounds = (byte) ((b & 0xF0) >>> 4); 
         
        amountPaid = new Amount(PaidPounds, temp, PaidFlags, amountCreditsSuppliment); 

        photocardNumber = ByteUtils.byteArrayToString(bArray, index, 4);

        // byteArrayToString does not move the index, so the 4 photocard bytes are skipped here by
        // hand.
        index+=4;

        promotionCode = ByteUtils.b2s(bArray[index++]);
        
        // Another big-endian unsigned 16-bit value, built the same way as productRetailer.
        cpicc = (bArray[index++] & 0xFF) << 8;
         
        cpicc |= (bArray[index++] & 0xFF);       
         
        // The block is read at fixed offsets from index without moving it, and index then advances
        // by the block's full 6 bytes.
        if (getAreAdditionalFieldsPresent()) { 
            
            mode = (byte) (bArray[index] & 0xF); 
             
            maxTransfers = ByteUtils.b2s(bArray[index+1]);

            timeLimit = ByteUtils.b2s(bArray[index+2]);
             
            // Byte index+3 is not masked, so a value of 0x80 or more makes temp a negative short.
            temp = (short) (bArray[index + 3] << 8);
            temp |= (bArray[index + 4] & 0xFF);
             
            // first 4 bits in index+5
            byte PoundsPassFor = (byte) (0xF & bArray[index+5]);
             
            valRideJourney = new Amount((byte)0, PoundsPassFor, temp);
            
            // Only the low nibble of byte index+5 is used, but the whole byte is consumed.
            index += 6;
        } 

        // Route code exists only in format revision 2 and is 5 raw bytes; it comes before origin
        // and destination in the layout.
        if (isRouteCodePresent()) {
            routeCode = ByteUtils.byteArrayToString(bArray, index, 5); // group of 5 bytes, not a LOC1
            index+=5;
        } 

        if (isOriginPresent()) {   
            origin = new LOC1(index, bArray); 
            // Each LOC1 can differ in length, so the index advances by the size of the parsed LOC1
            // rather than by a constant.
            index += (origin.getFullLOC1()).length; 
        }

        if (isDestinationPresent()) { 
            destination = new LOC1(index, bArray); 
            index += (destination.getFullLOC1()).length; 
        }
 
        // The offset reached here must sit exactly after every block present, or the later fields
        // are read from the wrong bytes.
        parseFields(bArray, index);
    }

    /**
     * The cast throws ClassCastException if the newest VR is not a VRType23.
     */
    @Override
    public VRType23 getNewestVR() {
        return (VRType23) super.getNewestVR();
    }

    /**
     * Bit 1 of the header bitmap; in revision 2 it also controls origin and route code, so all
     * three are present or absent together.
     */
    public boolean isDestinationPresent() {
        return ByteUtils.isBitSet(super.getHeader().getBitMap(), 1);
    }

    /**
     * Revision 2 ties origin to the destination bit; other revisions use bitmap bit 2.
     */
    public boolean isOriginPresent() {
        if (super.getHeader().getFormatRevision() == 2) {
            return isDestinationPresent();
        }
        return ByteUtils.isBitSet(super.getHeader().getBitMap(), 2);
    }

    public boolean isRouteCodePresent() {
        if (super.getHeader().getFormatRevision() == 2) {
            return isDestinationPresent();
        }
        return false;
    }
    
    /**
     * Bit 3 gates the 6-byte block read in the constructor.
     */
    public boolean getAreAdditionalFieldsPresent() {
        return ByteUtils.isBitSet(super.getHeader().getBitMap(), 3); 
    } 

    public short getRemoveDate() {
        return removeDate;
    } 

    public int getProductRetailer() {
        return productRetailer;
    }

    public short getFlags() {
        return flags;
    }

    /**
     * Flag bit positions follow ByteUtils.isBitSet numbering: bit 1 means used, bit 5 print
     * ticket, bit 6 print receipt.
     */
    public boolean isUsed() {
        return ByteUtils.isBitSet(flags, 1);
    }

    public boolean getPrintTicket() {
        return ByteUtils.isBitSet(flags, 5);
    } 

    public boolean getPrintReceipt() {
        return ByteUtils.isBitSet (flags, 6);
    }

    public byte getPassbackTime() {
        return passbackTime;
    } 

    public Calendar getIssueDate() {
        return issueDate;
    }

    public byte getValidityCode() {
        return validityCode;
    }

    /**
     * Minutes after midnight from an 11-bit field, so the range is 0 to 2047; toString splits it
     * by 60.
     */
    public short getExpiryTime() {
        return expiryTime;
    }

    public ITSOCodeResolver.AccomodationClassCode getClassCode() {
        return classCode;
    }

    public short getNumAdults() {
        return numAdults;
    }

    public short getNumChildren() {
        return numChildren;
    }

    public short getNumConcession() {
        return numConcession;
    }

    public Amount getAmountPaid() {
        return amountPaid;
    }

    public String getPhotocardNumber() {
        return photocardNumber;
    }

    public short getPromotionCode() {
        return promotionCode;
    }

    public int getCPICC() {
        return cpicc;
    }

    public byte getMode() {
        return mode;
    }

    public short getMaxTransfers() {
        return maxTransfers;
    }

    public short getTimeLimit() {
        return timeLimit;
    }

    public Amount getValRideJourney() {
        return valRideJourney;
    }

    public String getRouteCode() {
        return routeCode;
    }

    public LOC1 getOrigin() {
        return origin;
    }

    public LOC1 getDestination() {
        return destination;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder(super.toString());
        builder.append(", removeDate=");
        builder.append(removeDate); 
        builder.append(", productRetailer=");
        builder.append(productRetailer);
        builder.append(", isUsed=");
        builder.append(isUsed());
        builder.append(", printTicket=");
        builder.append(getPrintTicket());
        builder.append(", printReceipt=");
        builder.append(getPrintReceipt());
        builder.append(", passbackTime=");
        builder.append(passbackTime);
        builder.append(", issueDate=");
        builder.append(CalendarUtils.getRTDSFormattedDateWithTime(issueDate));
        builder.append(", validityCode=0x");
        builder.append(Integer.toHexString(validityCode));
        builder.append(", expiryTime=");
        builder.append(expiryTime);
        // Builds the expiry moment from the directory entry's expiry date with the hour and minute
        // replaced by expiryTime, so 812 minutes prints as 13:32 on that date.
        Calendar expiry = CalendarUtils.createITSOBaseDate();
        expiry.clear();
        expiry.setTime(getIPEDirEntry().getExpiryDate().getTime());
        expiry.set(Calendar.HOUR_OF_DAY, expiryTime / 60);
        expiry.set(Calendar.MINUTE, expiryTime % 60);
        builder.append(", ExpiryDateWithTime=");
        builder.append(CalendarUtils.getRTDSFormattedDateWithTime(expiry));
        builder.append(", classCode=");
        builder.append(classCode);
        builder.append(", adults=");
        builder.append(numAdults);
        builder.append(", children=");
        builder.append(numChildren);
        builder.append(", concession=");
        builder.append(numConcession);
        builder.append(", amountPaid=");
        builder.append(amountPaid);
        builder.append(", photocardNumber=0x");
        builder.append(photocardNumber);
        builder.append(", promotionCode=0x");
        builder.append(Integer.toHexString(promotionCode));
        builder.append(", concPassIssuerCostCentre=");
        builder.append(cpicc);
        builder.append(", mode=");
        builder.append(mode);
        builder.append(", maxTransfers=");
        builder.append(maxTransfers);
        builder.append(", timeLimit=");
        builder.append(timeLimit);
        builder.append(", valRideJourney=");
        builder.append(valRideJourney);

        // Optional fields are printed under the same presence checks the constructor used, so
        // unparsed null fields are left out.
        if (isRouteCodePresent()) {
            builder.append(", routeCode=0x");
            builder.append(routeCode);
        }
        if (isOriginPresent()) {
            builder.append(", origin=");
            builder.append(origin);
        }
        if (isDestinationPresent()) {
            builder.append(", destination=");
            builder.append(destination);
        }
        // iin, instanceID and seal are not declared in this class; IIN is appended only when
        // isIINPresent reports it.
        if (isIINPresent()) {
            builder.append(", IIN=").append(iin);
        }

       return builder.append(", instanceID=").append(instanceID) 
                .append(", seal=0x")
                .append(ByteUtils.byteArrayToString(seal))
                .append(", VRDGs=").append(getVRDGs())
                .append("]")
                .toString();
    }
}
