/*
 * Turns NFC tag discoveries into cards registered with the CardDetector singleton. initialise(...)
 * builds the enabler around a detector from NfcDetector.getInstance() and installs it with
 * setInstance(...). When autoDetect is set, it registers lifecycle callbacks so detection follows
 * activity resume and pause. The detector's tag callback builds an Intent carrying READER_NAME_KEY
 * and EXTRA_TAG and passes it to handleTagIntent(Intent). That method closes the reader's current
 * cards, picks a supported tag technology, connects, identifies the ITSO card type and adds the
 * card, sending RTDEExceptions to onError(...); an optional static IsoDepDetectionHook runs on
 * ISO-DEP tags first.
 */
package com.ixmeto.rtd.enabler;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.TagLostException;
import android.nfc.tech.IsoDep;
import android.nfc.tech.MifareClassic;
import android.nfc.tech.MifareUltralight;
import android.nfc.tech.TagTechnology;

import com.ixmeto.rtd.enabler.types.Outcome;
import com.ixmeto.rtd.enabler.types.RTDEException;
import com.ixmeto.rtd.enabler.types.card.APDUHelper;
import com.ixmeto.rtd.enabler.types.card.itso.ITSOCardCMD1;
import com.ixmeto.rtd.enabler.types.card.itso.ITSOCardCMD2;
import com.ixmeto.rtd.enabler.types.card.itso.ITSOCardCMD3;
import com.ixmeto.rtd.enabler.types.card.itso.ITSOCardCMD4;
import com.ixmeto.rtd.enabler.types.card.itso.ITSOCardCMD7;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

/**
 * Responsible for processing {@link NfcAdapter} callback {@link android.content.Intent}s and
 * creating the components necessary to handle a discovered tag.
 */
final class NfcEnabler extends CardDetector {
    private static int counter = 0;
    private static int detectionState = 1;
    /**
     * Optional hook run by preDetect(IsoDep) on ISO-DEP tags; while it is null the step is
     * skipped, and being static it is shared by every enabler.
     */
    private static IsoDepDetectionHook detectionHook = null;

    private static final Logger log = Logger.getLogger(NfcEnabler.class.getName());

    /**
     * Intent extra key read by handleTagIntent(Intent) for the reader name. Deriving it from the class name
     * gives "com.ixmeto.rtd.enabler.NfcEnabler.readername".
     */
    public static final String READER_NAME_KEY = NfcEnabler.class.getName() + ".readername";

    static {
        counter = (detectionState + 109) % 128;
    }

    /**
     * Each enabler gets its own ReaderModeDetector from NfcDetector.getInstance(); being final,
     * the same object that registered the lifecycle callbacks is the one that later unregisters
     * them.
     */
    private final NfcDetector detector;
    private final Application application;
    /**
     * Tells reset() whether there are lifecycle callbacks from initialise(...) to unregister.
     */
    private boolean autoDetect;

    private NfcEnabler(Application application, boolean autoDetect) {
        this.detector = NfcDetector.getInstance();
        this.application = application;
        this.autoDetect = autoDetect;
    }

    /**
     * Builds an enabler and hands it to setInstance(enabler). With autoDetect set, activity lifecycle
     * callbacks are registered, so detection then follows each activity's resume and pause.
     */
    public static void initialise(Application application, boolean autoDetect) {
        final NfcEnabler enabler = new NfcEnabler(application, autoDetect);
        setInstance(enabler);
        if (autoDetect) {
            detectionState = (counter + 61) % 128;
            // Registers a LifecycleListener on the application; a repeated call on the same
            // detector only logs that it is already registered.
            enabler.detector.startAutoDetection(application);
            detectionState = (counter + 85) % 128;
        }
    }

    /**
     * Unregisters the lifecycle callbacks before CardDetector.reset() runs, so a later activity
     * resume no longer re-enables detection; autoDetect stays set, so a second reset() only logs
     * that callbacks are already gone.
     */
    @Override
    public final void reset() {
        detectionState = (counter + 95) % 128;
        if (autoDetect) {
            int next = detectionState + 97;
            counter = next % 128;
            if (next % 2 != 0) {
                this.detector.stopAutoDetection(this.application);
                throw null;
            }
            this.detector.stopAutoDetection(this.application);
        }
        super.reset();
    }

    /**
     * Manual switch for one activity: the ReaderModeDetector turns on NFC-A reader mode with NDEF
     * checking skipped and a 1000 ms presence-check delay, or logs a warning when the device has
     * no NFC adapter.
     */
    public final void enableDetection(Activity activity) {
        detectionState = (counter + 57) % 128;
        this.detector.enableDetection(activity);
        counter = (detectionState + 39) % 128;
    }

    /**
     * Counterpart of enableDetection(Activity): turns reader mode off for the activity, or logs a
     * warning when there is no adapter.
     */
    public final void disableDetection(Activity activity) {
        counter = (detectionState + 111) % 128;
        this.detector.disableDetection(activity);
        detectionState = (counter + 125) % 128;
    }

    /**
     * Handles one tag-discovered Intent. Being static synchronized, Intents are handled one at a
     * time. Every RTDEException is reported through onError(e) and never thrown. The Intent must
     * carry extras and EXTRA_TAG, or a NullPointerException escapes.
     */
    protected synchronized static void handleTagIntent(Intent intent) {
        String readerName;
        Iterator iterator;
        readerName = intent.getExtras().getString(READER_NAME_KEY);
        // Asks the CardDetector singleton for the connected cards of this one reader name only.
        List cards = CardDetector.getInstance().getConnectedCards(true, new String[]{readerName});
        // The loop walks a copy, so anything close() does to the returned list cannot disturb the
        // iteration.
        iterator = new ArrayList<>(cards).iterator();
        try {
            // Close the cards returned for this reader before handling the new tag
            while (iterator.hasNext()) {
                counter = (detectionState + 45) % 128;
                ((CardSession) iterator.next()).close();
            }
            Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
            String[] techList = tag.getTechList();
            int length = techList.length;
            TagTechnology tech = null;
            // Takes the first tech-list entry that is MifareClassic, IsoDep or MifareUltralight,
            // in the order the tag reports them; for {NfcA, MifareClassic, NdefFormatable}, NfcA
            // is skipped and MifareClassic is chosen.
            for (int index = 0; index < length; index++) {
                detectionState = (counter + 111) % 128;
                String techName = techList[index];
                if (techName.equals(MifareClassic.class.getName())) {
                    tech = MifareClassic.get(tag);
                } else if (techName.equals(IsoDep.class.getName())) {
                    tech = IsoDep.get(tag);
                } else if (techName.equals(MifareUltralight.class.getName())) {
                    counter = (detectionState + 67) % 128;
                    tech = MifareUltralight.get(tag);
                    detectionState = (counter + 71) % 128;
                }
                if (tech != null) {
                    break;
                }
            }
            // No entry matched, e.g. a tag offering only NfcA and Ndef, so it is reported as
            // ERROR_CM_UNSUPPORTED without connecting.
            if (tech == null) {
                Outcome oc = new Outcome(null, Outcome.Code.ERROR_CM_UNSUPPORTED);
                throw new RTDEException(oc, "Unsupported tag type");
            }
            try {
                tech.connect();
                if (tech instanceof IsoDep) {
                    IsoDep isoDep = (IsoDep) tech;
                    // The reply to the fixed test command is ignored; only a failed exchange
                    // matters, surfacing as NOT_PRESENT or IO below.
                    isoDep.transceive(APDUHelper.TEST_COMMAND);
                    preDetect(isoDep);
                    // Try CMD2 first, then CMD7; card removal and I/O errors end the attempt
                    try {
                        // The card type is probed by construction: CMD2 is tried first, and
                        // success adds the card and ends handling.
                        CardDetector.getInstance().addCard(new ITSOCardCMD2(new AndroidAPDUHelper(isoDep), readerName));
                        return;
                    } catch (RTDEException e) {
                        // A removed card or I/O failure means the tag is unusable, so CMD7 is not
                        // tried and the error goes to onError(...) through the outer catch; any
                        // other code only means the card is not CMD2.
                        if (e.getOutcome().getCode() == Outcome.Code.ERROR_CM_NOT_PRESENT || e.getOutcome().getCode() == Outcome.Code.ERROR_CM_IO) {
                            throw e;
                        }
                        log.info("Card not CMD2: " + e);
                        try {
                            // If CMD7 also fails with a non-fatal code, control falls through to
                            // the "Failed to determine card type" error.
                            CardDetector.getInstance().addCard(new ITSOCardCMD7(new AndroidAPDUHelper(isoDep), readerName));
                            return;
                        } catch (RTDEException e2) {
                            if (e2.getOutcome().getCode() == Outcome.Code.ERROR_CM_NOT_PRESENT || e2.getOutcome().getCode() == Outcome.Code.ERROR_CM_IO) {
                                throw e2;
                            }
                            log.info("Card not CMD7: " + e2);
                        }
                    }
                } else if (tech instanceof MifareClassic) {
                    counter = (detectionState + 55) % 128;
                    MifareClassic classic = (MifareClassic) tech;
                    // The card type follows the memory size: SIZE_1K gives ITSOCardCMD1, SIZE_4K
                    // gives ITSOCardCMD3, and any other size, such as SIZE_2K, is unsupported.
                    int size = classic.getSize();
                    if (size != MifareClassic.SIZE_1K) {
                        if (size == MifareClassic.SIZE_4K) {
                            CardDetector.getInstance().addCard(new ITSOCardCMD3(new MifareClassicCard(classic), readerName));
                            return;
                        } else {
                            Outcome oc = new Outcome(null, Outcome.Code.ERROR_CM_UNSUPPORTED);
                            throw new RTDEException(oc, "Unsupported Mifare Classic of size " + classic.getSize());
                        }
                    } else {
                        CardDetector.getInstance().addCard(new ITSOCardCMD1(new MifareClassicCard(classic), readerName));
                        return;
                    }
                } else if (tech instanceof MifareUltralight) {
                    CardDetector.getInstance().addCard(new ITSOCardCMD4(new UltralightAdapter((MifareUltralight) tech), readerName));
                    int next = counter + 121;
                    detectionState = next % 128;
                    if (next % 2 != 0) {
                        return;
                    }
                    throw null;
                }
                // Reached only when an ISO-DEP tag matched neither CMD2 nor CMD7.
                Outcome oc = new Outcome(null, Outcome.Code.ERROR_CM_UNSUPPORTED);
                throw new RTDEException(oc, "Failed to determine card type");
            } catch (TagLostException e3) {
                throw new RTDEException(new Outcome(null, Outcome.Code.ERROR_CM_NOT_PRESENT), "Card removed while trying to carry out low level connect", e3);
            } catch (IOException e4) {
                throw new RTDEException(new Outcome(null, Outcome.Code.ERROR_CM_IO), "Exception while carrying out low level connect", e4);
            }
        } catch (RTDEException e5) {
            CardDetector.getInstance().onError(e5);
        }
    }

    /**
     * Hands the connected IsoDep to the installed hook before card identification; returns without
     * doing anything when no hook is set.
     */
    private static void preDetect(IsoDep isoDep) {
        int current = counter;
        int next = current + 83;
        detectionState = next % 128;
        if (next % 2 == 0) {
            IsoDepDetectionHook hook = detectionHook;
            int trap = 39 / 0;
            if (hook == null) {
                return;
            }
        } else if (detectionHook == null) {
            return;
        }
        current += 85;
        detectionState = current % 128;
        if (current % 2 == 0) {
            detectionHook.performPreDetection(isoDep);
            int trap = 35 / 0;
        } else {
            detectionHook.performPreDetection(isoDep);
        }
    }

    /**
     * Installs the hook, or removes it with null; because it is static, it applies to every later
     * handleTagIntent(Intent) call.
     */
    static void setDetectionHook(IsoDepDetectionHook hook) {
        counter = (detectionState + 55) % 128;
        detectionHook = hook;
        detectionState = (counter + 91) % 128;
    }
}
