package com.ixmeto.rtd.enabler;

import com.ixmeto.rtd.enabler.callback.IDetectCardCallback;
import com.ixmeto.rtd.enabler.common.OtherUtils;
import com.ixmeto.rtd.enabler.types.Outcome;
import com.ixmeto.rtd.enabler.types.RTDEException;
import com.ixmeto.rtd.enabler.types.card.itso.ITSOCard;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Logger;

/**
 * Keeps track of the connected cards and notifies the detection callback when cards are added, removed or fail.
 */
abstract class CardDetector {

    /** Synchronised listener used when a card is detected */
    private final AtomicReference<IDetectCardCallback> callback = new AtomicReference<>();

    /** The card in active state.. */
    private final AtomicReference<CardSession> activeCard = new AtomicReference<>();

    /** Cards connected to the system */
    private final List<CardSession> cards = Collections.synchronizedList(new ArrayList<CardSession>());

    /** Java logger */
    private final Logger log = Logger.getLogger(CardDetector.class.getName());


    /**
     * Shared detector; both static accessors lock on the class, so replacing it and reading it
     * never interleave. removeCard reads the field without that lock, as setInstance holds it while
     * it resets the old detector.
     */
    private static volatile CardDetector instance;


    /**
     * Default constructor, hidden from calling code.
     */
    protected CardDetector() {

    }

    /**
     * Return singleton instance of CardDetector.
     *
     * @return instance of CardDetector
     */
    protected static synchronized CardDetector getInstance() {
        // Reads the field once so the null check and the return use the same value; fails until
        // setInstance has been called.
        CardDetector instance = CardDetector.instance;
        if (instance == null) {
            throw new IllegalStateException("Card factory not initialised");
        }
        return instance;
    }

    /**
     * @param detector New instance of card detector
     */
    static synchronized void setInstance(CardDetector detector) {
        // The old detector is reset before the field is reassigned, so the removeCard calls inside
        // reset still resolve getInstance to the old detector and its callback.
        if (CardDetector.instance != null) {
            CardDetector.instance.reset();
        }
        CardDetector.instance = detector;
    }

    /**
     * Reset state of card detector.
     */
    synchronized void reset() {
        // Disconnect all the cards we have open
        for (CardSession card : new ArrayList<>(cards)) {
            removeCard(card);
        }
        cards.clear();
        activeCard.set(null);
        callback.set(null);
    }

    /**
     * Sets the callback to the specified instance.
     *
     * @param callback {@link IDetectCardCallback}
     */
    final synchronized void setCallback(IDetectCardCallback callback) {
        this.callback.set(callback);
    }

    /**
     * This method should be called by subclasses when a card is removed.
     *
     * @param card The card that was disconnected
     */
    final synchronized void removeCard(CardSession card) {
        // Clears the active card only if it is this card; removing a different card leaves the
        // active one in place.
        activeCard.compareAndSet(card, null);
        // Logging and notification happen only when the card was in the list, so a repeated
        // removal is silent.
        if (cards.remove(card)) {
            log.info("removed " + card + " (reader \"" + card.getReaderId() + "\") from " + this);

            // The callback is taken from the singleton, not from this instance.
            CardDetector detector = CardDetector.instance;
            IDetectCardCallback callback = detector.callback.get();
            if (card instanceof ITSOCard && callback != null) {
                callback.onCardRemoved(((ITSOCard) card).getCardInformation());
            }
        }
    }

    /**
     * This method should be called by subclasses when a card is added.
     *
     * @param card The card that was connected
     */
    protected final synchronized void addCard(CardSession card) {
        cards.add(card);
        log.info("added " + card + " (reader \"" + card.getReaderId() + "\") to " + this);

        IDetectCardCallback callback = this.callback.get();
        if (callback != null) {
            callback.onCardDetected(((ITSOCard) card).getCardInformation());
        }
    }

    /**
     * This method should be called by subclasses when an error occurs.
     *
     * @param e The error that occurred
     */
    final synchronized void onError(RTDEException e) {
        log.severe("Error while connecting with card");
        log.severe(OtherUtils.getStackTrace(e));
        IDetectCardCallback callback = this.callback.get();
        if (callback != null) {
            callback.onCardDetectionError(e.getOutcome().getCode());
        }

    }

    /**
     * Returns the current active card
     *
     * @return {@link CardSession}
     * @throws RTDEException - If an exception occurred when refreshing the card
     */
    final synchronized CardSession getActiveCard() throws RTDEException {
        // Null covers both no active card and an active card that is no longer connected.
        CardSession ret = activeCard.get();
        if (ret != null && ret.isConnected()) {
            if (ret.isInvalidated()) {
                try {
                    // An invalidated card is re-read before use. A not-present outcome is
                    // swallowed and the card is still returned; any other outcome propagates.
                    ret.refreshCard();
                } catch (RTDEException e) {
                    if (e.getOutcome().getCode() != Outcome.Code.ERROR_CM_NOT_PRESENT) {
                        throw e;
                    }
                }
            }

            return ret;
        }
        return null;
    }

    /**
     * Set the current detection card to the given.
     *
     * @param detectedCard The card that has been detected
     */
    protected final synchronized void setActiveCard(CardSession detectedCard) {
        activeCard.set(detectedCard);
        log.fine("Detected card set to " + detectedCard);
    }



    /**
     * Make a copy of the card list for safe concurrent modification.
     *
     * @return Card list
     */
    private List<CardSession> snapshotCards() {
        // Copying a synchronised list needs its own lock held; the copy lets callers iterate
        // without holding it.
        synchronized (cards) {
            return new ArrayList<>(cards);
        }
    }

    /**
     * Gets the connected card list filtering depending on the filter flag and the reader ids entered.
     *
     * @param searchInEntered Flag indicating whether this method should search the reader ids indicated in readerIds or search those that are not in the list
     * @param readerIds       Reader name id's to search for
     * @return The {@link List} of connected card detectors.
     */
    protected final List<CardSession> getConnectedCards(boolean searchInEntered, String... readerIds) {
        // Example: cards on readers "A" and "B" with readerIds {"A"} give only the "A" card when
        // searchInEntered is true, and only the "B" card when it is false. With no ids, true gives
        // an empty list and false gives every connected card.
        List<CardSession> ret = new ArrayList<>();
        List<String> readerIdsList = Arrays.asList(readerIds);
        for (CardSession card : snapshotCards()) {

            // Disconnected cards are never returned, whatever the filter.
            if (!card.isConnected()) {
                continue;
            }

            if ((searchInEntered && readerIdsList.contains(card.getReaderId()))
                    || (!searchInEntered && !readerIdsList.contains(card.getReaderId()))) {
                ret.add(card);
            }
        }
        return ret;
    }

    /**
     * Gets the connected card list filtering depending on the filter flag and the reader ids entered and the card type.
     *
     * @param cardType        type of card to search for
     * @param searchInEntered Flag indicating whether this method should search the reader ids indicated in readerIds or search those that are not in the list
     * @param readerIds       Reader name id's to search for
     * @param <T>             Expected return card classs
     * @return The {@link List} of connected card detectors.
     */
    protected final <T extends CardSession> List<T> getCardsOfType(Class<T> cardType, boolean searchInEntered, String... readerIds) {
        List<CardSession> connectedCards = getConnectedCards(searchInEntered, readerIds);

        // Keeps the order of the connected list; cards not of cardType are dropped.
        List<T> filteredCards = new ArrayList<>(connectedCards.size());
        for (CardSession detection : connectedCards) {
            if (cardType.isInstance(detection)) {
                filteredCards.add(cardType.cast(detection));
            }
        }
        return filteredCards;
    }
}
