/*
 * Sends command APDUs to an IsoDep tag, wraps each reply as an APDUResponse, and maps tag loss and
 * other I/O failures to RTDEException outcomes. Each sendAPDU call first compares the command with
 * one fixed byte sequence. A match starts a background thread that fires empty transceives, and
 * any other command interrupts that thread. The thread reference is set or cleared only from the
 * synchronized sendAPDU path.
 */
package com.ixmeto.rtd.enabler;

import android.nfc.TagLostException;
import android.nfc.tech.IsoDep;

import com.ixmeto.rtd.enabler.common.ByteUtils;
import com.ixmeto.rtd.enabler.types.Outcome;
import com.ixmeto.rtd.enabler.types.RTDEException;
import com.ixmeto.rtd.enabler.types.card.APDUHelper;
import com.ixmeto.rtd.enabler.types.card.APDUResponse;

import java.io.IOException;
import java.util.Arrays;

class AndroidAPDUHelper extends TagCardHelper<IsoDep> implements APDUHelper {

    /**
     * Compared by content with each outgoing command in sendAPDU, then sent to the tag like any
     * other command.
     */
    private final byte[] suppressApdu = { (byte) 0x90, (byte) 0x0A, (byte) 0x00, (byte) 0x00, (byte) 0x01, (byte) 0x01, (byte) 0x00 };

    private Thread keepAliveThread = null;

    private void startSuppressPresenceCheck() {
        // Devices that report this system feature never get the background thread, but the
        // matching command is still transmitted.
        if (AndroidConfigManager.appContext.getPackageManager().hasSystemFeature("com.nxp.mifare")) {
            return;
        }

        logger.fine("StartSupressPresenceCheck");

        // The previous loop is interrupted before its reference is replaced, so a repeated
        // matching command restarts the 100 rounds instead of adding a second reference.
        if (keepAliveThread != null) {
            keepAliveThread.interrupt();
        }

        // Keeps the tag busy with empty transceives for up to 100 rounds of 100 ms
        keepAliveThread = new Thread() {
            public void run() {
                for (int i = 0; i < 100; i++) {

                    if (isInterrupted()) {
                        break;
                    }

                    try {
                        try {
                            logger.finest("Firing Empty Transceive: " + i);

                            getTagTechnology().transceive(new byte[]{});

                        } catch (Exception ex) {
                        }

                        Thread.sleep(100);

                    } catch (InterruptedException iex) {
                        break;
                    }
                }
            }
        };

        keepAliveThread.start();
    }

    private void stopSuppressPresenceCheck() {
        if (keepAliveThread != null) {

            logger.finest("StopSupressPresenceCheck");

            keepAliveThread.interrupt();
            keepAliveThread = null;
        }
    }

    public AndroidAPDUHelper(IsoDep tech) {
        super(tech);
    }

    @Override
    public synchronized APDUResponse sendAPDU(byte[] apdu) throws RTDEException {
        try {

            if (Arrays.equals(apdu, this.suppressApdu)) {
                startSuppressPresenceCheck();
            } else {
                stopSuppressPresenceCheck();
            }


            // This check runs after the start/stop step, so a null or empty command still stops a
            // running loop before the unchecked exception leaves the method.
            if (apdu == null || apdu.length == 0) {
                throw new IllegalArgumentException("APDU cannot be null or 0-length");
            }

            logger.finest("NFC->CM: " + ByteUtils.byteArrayToString(apdu));

            APDUResponse resp = new APDUResponse(getTagTechnology().transceive(apdu));

            logger.finest("NFC<-CM: " + ByteUtils.byteArrayToString(resp.bytes) + "," + resp.swBytes);

            return resp;

        } catch (TagLostException e) {
            throw new RTDEException(new Outcome(null, Outcome.Code.ERROR_CM_NOT_PRESENT), "Card removed while sending APDUs", e);

        } catch (IOException e) {
            throw new RTDEException(new Outcome(null, Outcome.Code.ERROR_CM_IO), "Exception while sending APDUs", e);
        }
    }
}
