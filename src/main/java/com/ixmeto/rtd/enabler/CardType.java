package com.ixmeto.rtd.enabler;

/**
 * Type of card a request or a card session refers to.
 */
public enum CardType {
    ITSO
}
