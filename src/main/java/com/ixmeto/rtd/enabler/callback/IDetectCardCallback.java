/*
 * Detection comes in two onCardDetected forms, one without and one with CardInformation; errors
 * carry only an Outcome.Code.
 */
package com.ixmeto.rtd.enabler.callback;

import com.ixmeto.rtd.enabler.types.Outcome;
import com.ixmeto.rtd.enabler.types.card.CardInformation;

/**
 * Receives card detection events.
 */
public interface IDetectCardCallback {

    void onCardDetected();

    void onCardDetected(CardInformation cardInformation);

    void onCardRemoved(CardInformation cardInformation);

    void onCardDetectionError(Outcome.Code code);
}
