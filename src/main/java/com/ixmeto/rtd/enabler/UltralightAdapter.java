/*
 * Adapts an Android MifareUltralight tag to UltralightHelper. readPages and sendAPDU both work on
 * the tag technology given to TagCardHelper. Each turns TagLostException into an
 * ERROR_CM_NOT_PRESENT RTDEException and any other IOException into ERROR_CM_IO. NfcEnabler
 * connects the tag, creates one adapter per Ultralight tag and hands it to ITSOCardCMD4.
 */
package com.ixmeto.rtd.enabler;

import android.nfc.TagLostException;
import android.nfc.tech.MifareUltralight;

import com.ixmeto.rtd.enabler.common.ByteUtils;
import com.ixmeto.rtd.enabler.types.Outcome;
import com.ixmeto.rtd.enabler.types.RTDEException;
import com.ixmeto.rtd.enabler.types.card.APDUResponse;
import com.ixmeto.rtd.enabler.types.card.UltralightHelper;

import java.io.IOException;

/**
 * A straight-forward adapter between the Android {@link MifareUltralight} class and the
 * {@link UltralightHelper} interface used by the RTDE.
 */

final class UltralightAdapter extends TagCardHelper<MifareUltralight> implements UltralightHelper {
    private static int counter = 0;
    private static int state = 1;

    public UltralightAdapter(MifareUltralight ultralight) {
        super(ultralight);
    }

    /**
     * Returns the 16 bytes (four pages) that MifareUltralight.readPages gives for pageOffset; the
     * offset is put in each error message so a failed read can be traced to its page.
     */
    @Override
    public final byte[] readPages(int pageOffset) throws RTDEException {
        int next = counter + 123;
        state = next % 128;
        byte[] pages;
        try {
            if (next % 2 == 0) {
                getTagTechnology().readPages(pageOffset);
                throw null;
            }
            pages = getTagTechnology().readPages(pageOffset);
        } catch (TagLostException e) {
            throw new RTDEException(new Outcome(null, Outcome.Code.ERROR_CM_NOT_PRESENT), "Card removed while reading page " + pageOffset, e);
        } catch (IOException e2) {
            throw new RTDEException(new Outcome(null, Outcome.Code.ERROR_CM_IO), "Failed to read page " + pageOffset, e2);
        }
        state = (counter + 17) % 128;
        return pages;
    }

    /**
     * Rejects null and empty APDUs with IllegalArgumentException before touching the tag;
     * otherwise it transceives the bytes and wraps the raw reply in APDUResponse, logging both
     * directions at FINEST.
     */
    @Override
    public final APDUResponse sendAPDU(byte[] apdu) throws RTDEException {
        counter = (state + 85) % 128;
        if (apdu != null) {
            counter = (state + 65) % 128;
            if (apdu.length != 0) {
                try {
                    logger.finest("NFC->CM: " + ByteUtils.byteArrayToString(apdu));
                    APDUResponse response = new APDUResponse(getTagTechnology().transceive(apdu));
                    logger.finest("NFC<-CM: " + ByteUtils.byteArrayToString(response.bytes) + "," + response.swBytes);
                    return response;
                } catch (TagLostException e) {
                    throw new RTDEException(new Outcome(null, Outcome.Code.ERROR_CM_NOT_PRESENT), "Card removed while sending APDUs", e);
                } catch (IOException e2) {
                    throw new RTDEException(new Outcome(null, Outcome.Code.ERROR_CM_IO), "Exception while sending APDUs", e2);
                }
            }
        }
        throw new IllegalArgumentException("APDU cannot be null or 0-length");
    }
}
