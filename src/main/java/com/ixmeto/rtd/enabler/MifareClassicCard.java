/*
 * Wraps an Android MifareClassic tag technology, obtained through getTagTechnology, and exposes
 * raw APDU exchange, key A sector authentication and block reads through MifareClassicHelper. Each
 * operation converts TagLostException into an RTDEException with ERROR_CM_NOT_PRESENT and any
 * other IOException into ERROR_CM_IO, so callers handle one exception type and can tell card
 * removal apart from transmission failures.
 */
package com.ixmeto.rtd.enabler;

import android.nfc.TagLostException;
import android.nfc.tech.MifareClassic;

import com.ixmeto.rtd.enabler.common.ByteUtils;
import com.ixmeto.rtd.enabler.types.Outcome;
import com.ixmeto.rtd.enabler.types.RTDEException;
import com.ixmeto.rtd.enabler.types.card.APDUResponse;
import com.ixmeto.rtd.enabler.types.card.MifareClassicHelper;

import java.io.IOException;

/**
 * Class designed to open a Mifare Classic card for communication.
 */
final class MifareClassicCard extends TagCardHelper<MifareClassic> implements MifareClassicHelper {

    /**
     * Initialise card connection.
     *
     * @param classic Connection technology
     */
    public MifareClassicCard(MifareClassic classic) {
        super(classic);
    }

    @Override
    public final APDUResponse sendAPDU(byte[] apdu) throws RTDEException {
        // Empty input is rejected before any radio exchange, and with an unchecked exception
        // rather than an RTDEException.
        if (apdu == null || apdu.length == 0) {
            throw new IllegalArgumentException("APDU cannot be null or 0-length");
        }

        logger.finest("NFC->CM: " + ByteUtils.byteArrayToString(apdu));
        try {
            // The full reply from transceive becomes the APDUResponse, whose data and status word
            // bytes are logged separately.
            APDUResponse apduResponse = new APDUResponse(getTagTechnology().transceive(apdu));
            logger.finest("NFC<-CM: " + ByteUtils.byteArrayToString(apduResponse.bytes) + "," + apduResponse.swBytes);
            return apduResponse;
        } catch (TagLostException e) {
            throw new RTDEException(new Outcome(null, Outcome.Code.ERROR_CM_NOT_PRESENT), "Card removed while sending APDUs", e);
        } catch (IOException e) {
            throw new RTDEException(new Outcome(null, Outcome.Code.ERROR_CM_IO), "Exception while sending APDUs", e);
        }
    }

    @Override
    public final void authenticateSectorWithKeyA(byte[] key, int blockNo) throws RTDEException {
        // Android authenticates by sector, so the block number is mapped first; for example, block
        // 6 on a 1K card lies in sector 1, which holds blocks 4 to 7.
        int sectorNo = getTagTechnology().blockToSector(blockNo);
        try {
            // A false result, such as a wrong key, is reported as ERROR_CM_UNSUPPORTED rather than
            // as an I/O code.
            if (!getTagTechnology().authenticateSectorWithKeyA(sectorNo, key)) {
                throw new RTDEException(new Outcome(null, Outcome.Code.ERROR_CM_UNSUPPORTED), "Failed to authenticate sector " + sectorNo);
            }
        } catch (TagLostException e) {
            throw new RTDEException(new Outcome(null, Outcome.Code.ERROR_CM_NOT_PRESENT), "Card removed while trying to authenticate sector " + sectorNo, e);
        } catch (IOException e) {
            throw new RTDEException(new Outcome(null, Outcome.Code.ERROR_CM_IO), "IO Exception while trying to authenticate sector " + sectorNo, e);
        }
    }

    @Override
    public final byte[] readBlock(int blockNo) throws RTDEException {
        try {
            return getTagTechnology().readBlock(blockNo);
        } catch (TagLostException e) {
            throw new RTDEException(new Outcome(null, Outcome.Code.ERROR_CM_NOT_PRESENT), "Mifare 4K card removed while trying to read block " + blockNo, e);
        } catch (IOException e) {
            throw new RTDEException(new Outcome(null, Outcome.Code.ERROR_CM_IO), "IO Exception while trying to read block " + blockNo, e);
        }
    }
}
