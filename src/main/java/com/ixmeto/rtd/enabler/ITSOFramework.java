package com.ixmeto.rtd.enabler;

import com.ixmeto.rtd.enabler.callback.IDetectCardCallback;
import com.ixmeto.rtd.enabler.callback.IITSOFrameworkCallback;
import com.ixmeto.rtd.enabler.types.Outcome;
import com.ixmeto.rtd.enabler.types.RTDEException;
import com.ixmeto.rtd.enabler.types.card.CardInformation;
import com.ixmeto.rtd.enabler.types.card.itso.ITSOCard;
import com.ixmeto.rtd.enabler.types.itso.DirEntry;
import com.ixmeto.rtd.enabler.types.itso.IPEDirEntry;
import com.ixmeto.rtd.enabler.types.itso.Product;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Logger;

/**
 * Detects ITSO cards and reads their products. A detected card that passes the reader filter of
 * detectCard becomes the active card, the one getProducts reads.
 */
public class ITSOFramework implements IITSOFramework {

    private static final Logger log = Logger.getLogger(ITSOFramework.class.getName());

    /** Reader filter of the last detectCard, with the semantics of CardDetector.getConnectedCards */
    private volatile boolean searchInEntered = false;
    private volatile String[] readerIds = new String[0];

    protected ITSOFramework() {
    }

    /**
     * The instance comes from ConfigManager.
     */
    public static IITSOFramework getInstance() {
        return ConfigManager.getInstance().getITSOFrameworkInstance();
    }

    /**
     * Reports cards detected from now on in the readers the filter selects: those in listOfIds when
     * searchInConnectedReaders is true, the others when it is false. Each reported card becomes the
     * active card.
     * @throws IllegalStateException if the enabler is not initialised
     */
    @Override
    public void detectCard(final IDetectCardCallback callback, final boolean searchInConnectedReaders, final String[] listOfIds) {
        final CardDetector detector = CardDetector.getInstance();
        this.searchInEntered = searchInConnectedReaders;
        this.readerIds = listOfIds.clone();
        final List<String> ids = Arrays.asList(this.readerIds);
        detector.setCallback(new IDetectCardCallback() {
            @Override
            public void onCardDetected() {
                if (callback != null) {
                    callback.onCardDetected();
                }
            }

            @Override
            public void onCardDetected(CardInformation cardInformation) {
                String readerId = cardInformation.getReaderId();
                if (ids.contains(readerId) != searchInConnectedReaders) {
                    return;
                }
                List<ITSOCard> cards = detector.getCardsOfType(ITSOCard.class, true, readerId);
                if (!cards.isEmpty()) {
                    detector.setActiveCard(cards.get(cards.size() - 1));
                }
                if (callback != null) {
                    callback.onCardDetected(cardInformation);
                }
            }

            @Override
            public void onCardRemoved(CardInformation cardInformation) {
                if (callback != null) {
                    callback.onCardRemoved(cardInformation);
                }
            }

            @Override
            public void onCardDetectionError(Outcome.Code code) {
                if (callback != null) {
                    callback.onCardDetectionError(code);
                }
            }
        });
    }

    /**
     * Reads the given directory entries from the active card and reports the products through
     * onReadComplete, or the outcome code through onReadError.
     */
    @Override
    public void getProducts(IITSOFrameworkCallback callback, DirEntry... installedApps) {
        try {
            ITSOCard card = getActiveCard();
            List<Product> products = new ArrayList<Product>();
            for (DirEntry entry : installedApps) {
                products.add(card.readProduct(entry.getIndex()));
            }
            callback.onReadComplete(products);
        } catch (RTDEException e) {
            log.warning("Failed to read products: " + e.getLocalizedMessage());
            callback.onReadError(e.getOutcome().getCode());
        }
    }

    /**
     * Reads the products of the active card whose directory entry has its PTYP in productIDs, its
     * OID in providerIDs and its TYP in scopeIDs. A null array matches every value.
     */
    @Override
    public void searchProducts(IITSOFrameworkCallback callback, int[] productIDs, int[] providerIDs, int[] scopeIDs) {
        List<DirEntry> entries = new ArrayList<DirEntry>();
        try {
            for (DirEntry entry : getActiveCard().getCardInformation().getIPEHeaderList()) {
                if (entry instanceof IPEDirEntry) {
                    IPEDirEntry ipe = (IPEDirEntry) entry;
                    if (matches(productIDs, ipe.getPTYP()) && matches(providerIDs, ipe.getOID())
                            && matches(scopeIDs, ipe.getTYP())) {
                        entries.add(entry);
                    }
                }
            }
        } catch (RTDEException e) {
            callback.onReadError(e.getOutcome().getCode());
            return;
        }
        getProducts(callback, entries.toArray(new DirEntry[0]));
    }

    private static boolean matches(int[] ids, int value) {
        if (ids == null) {
            return true;
        }
        for (int id : ids) {
            if (id == value) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return the active card, re-read if it was invalidated
     * @throws RTDEException ERROR_CM_MULTIPLE_PRESENT if several cards pass the reader filter,
     *                       ERROR_CM_NOT_PRESENT if there is no active card
     */
    private ITSOCard getActiveCard() throws RTDEException {
        CardDetector detector = CardDetector.getInstance();
        if (detector.getCardsOfType(ITSOCard.class, searchInEntered, readerIds).size() > 1) {
            throw new RTDEException(new Outcome(null, Outcome.Code.ERROR_CM_MULTIPLE_PRESENT), "Several cards present");
        }
        CardSession card = detector.getActiveCard();
        if (!(card instanceof ITSOCard)) {
            throw new RTDEException(new Outcome(null, Outcome.Code.ERROR_CM_NOT_PRESENT), "No card present");
        }
        return (ITSOCard) card;
    }
}
