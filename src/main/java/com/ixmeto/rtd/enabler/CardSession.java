package com.ixmeto.rtd.enabler;

import com.ixmeto.rtd.enabler.common.ByteUtils;
import com.ixmeto.rtd.enabler.types.Outcome;
import com.ixmeto.rtd.enabler.types.RTDEException;
import com.ixmeto.rtd.enabler.types.card.APDUHelper;
import com.ixmeto.rtd.enabler.types.card.APDUResponse;

import java.util.logging.Logger;

/**
 * Represents a card session object, can pair a {@link CardType} with some {@link APDUHelper}.
 * Modules that must communicate with the card use an APDUHelper<br>
 * A card session should be usable as long as all following conditions are satisfied:<br>
 *   {@link CardSession#isConnected()} returns true<br>
 *   {@link CardSession#invalidate()} has never been called<br>
 */
public abstract class CardSession {
	
	/**
	 * Indicates that this card session was invalidated and should no longer be used, this is set
	 * to true when invalidate is called and to false when the card is refreshed
	 */
	private boolean invalidated = true;
	/**
	 * APDU helper for this session
	 */
	private final APDUHelper apduHelper;
	/**
	 * Card type for this session
	 */
	private final CardType cardType;
	/**
	 * ReaderId for this session
	 */
	private final String readerId;
	/**
	 * Logger for this class
	 */
	private static final Logger LOGGER = Logger.getLogger(CardSession.class.getName());
	/**
	 * APDUResponse objects
	 */
	private APDUResponse[] pendingResponses = null;
	
	/**
	 * Constructor for card sessions
	 * @param apduHelper APDU helper to use for this session
	 * @param cardType Card type to use for this session
	 * @param readerId ID of the reader for this session
	 */
	public CardSession(APDUHelper apduHelper, CardType cardType,String readerId) {
		// The tag helper is kept for the session's whole life. Every connection check,
		// invalidation and APDU goes through it, so it must not be null.
		this.apduHelper = apduHelper;
		this.cardType = cardType;
		this.readerId = readerId;
	}
	
	/**
	 * Indicate if the card for this session is in the field
	 * @return True if connection has been established and card is still in field, false otherwise
	 */
	public final boolean isConnected() {
		// A disconnected helper also closes the session. Cleanup therefore happens even if no
		// caller ever calls close(), and close() runs again on every check while disconnected.
		if (apduHelper.isConnected()) {
			return true;
		} else {
			//Just to be sure
			close();
			return false;
		}
	}
	
	/**
	 * Invalidates this session
	 */
	protected final void invalidate() {
		// The local flag is set before the helper is told. isInvalidated() reports true from here
		// on, whatever the helper does.
		invalidated = true;
		apduHelper.invalidate();
	}
	
	/**
	 * Indicates that this card session was invalidated
	 * @return True if this session was invalidated, false otherwise
	 */
	public boolean isInvalidated() {
		return invalidated;
	}

	/**
	 * Refresh this card
	 * @throws RTDEException If there was an error in preparing the card
	 */
	public final void refreshCard() throws RTDEException {
		// The flag is cleared only after prepareCard() returns. If it throws, the previous state
		// is kept. Because the field starts true, a new session stays invalidated until its first
		// successful refresh.
		prepareCard();
		invalidated = false;
	}
	
	/**
	 * Prepares the card
	 * @throws RTDEException If there was an error in preparing the card
	 */
	protected abstract void prepareCard() throws RTDEException;

	/**
	 * Returns the command responses gathered by the last call to sendAPDUs
	 * @return A copy of the command responses gathered by the last call to sendAPDUs
	 */
	public final synchronized APDUResponse[] getResponses() {
		// Only call this after sendAPDUs has run at least once, since pendingResponses starts as
		// null. The copy is shallow: callers cannot replace entries, but they share the response
		// objects. Holding the lock means it waits for any running sendAPDUs to finish.
		return pendingResponses.clone();
	}
	
	/**
	 * Returns the card type used by this session
	 * @return The card type used by this session, intended to be used by specific modules only
	 */
	public final CardType getType() {
		return cardType;
	}
	
	/**
	 * Returns the id of the reader used by this session
	 * @return The id of the reader used by this session
	 */
	public final String getReaderId() {
		return readerId;
	}
	
	/**
	 * Closes this card session and performs cleanup, should be called when its clear that nobody
	 * will ever want to use this session again for example if a card or reader that was paired
	 * to this session has been removed or is otherwise no longer available
	 */
	public void close() {
		CardDetector.getInstance().removeCard(this);
	}

	/**
	 * Indicate if this card type is supported by an RTD, if it is subclasses should override
	 * {@link CardSession#getRTDId()}
	 * @return True if this card is supported by an RTD, false otherwise
	 */
	public abstract boolean isSupportedByRTD();

	/**
	 * Generate a start message for this card session and given frequency
	 * @param frequency The frequency in hits per second for the RTD
	 * @return The start message for this card session
	 * @throws RTDEException If given card session is not RTD ready
	 */
	public final String generateStartMessage(int frequency) throws RTDEException {
		// "ANY" is passed as both the variable id and the recipe id.
		return generateStartMessage(frequency,"ANY","ANY");
	}
	/**
	 * Generate a start message for this card session and given frequency
	 * @param frequency The frequency in hits per second for the RTD
	 * @param variables The variable id for the RTD
	 * @param recipes The recipe id for the RTD
	 * @return The start message for this card session
	 * @throws RTDEException If given card session is not RTD ready
	 */
	public String generateStartMessage(int frequency, String variables, String recipes) throws RTDEException {
		// Support is checked before connection, so an unsupported card reports
		// ERROR_RTD_CARD_NOT_SUPPORTED even if it was removed. The connection check may close the
		// session.
		if (!isSupportedByRTD()) {
			throw new RTDEException(new Outcome(null, Outcome.Code.ERROR_RTD_CARD_NOT_SUPPORTED),"Card not supported by RTD");
		}
		StringBuilder builder = new StringBuilder("START,");
		if(!isConnected())
		{
			throw new RTDEException(new Outcome(null, Outcome.Code.ERROR_CM_NOT_PRESENT),
					"Can't create start message, card removed");
		}
		// Example: frequency 5 with no ids gives "START,5,<card type>,ANY,ANY,", with a trailing
		// comma. The card type is appended in its string form.
		builder.append(frequency).append(",").append(getType()).append(",").append(variables)
			   .append(",").append(recipes).append(",");
		return builder.toString();
	}
	
	/**
	 * Returns the RTD ID for this card session. A session is only required to return an RTD ID
	 * if {@link CardSession#isSupportedByRTD()} is true. CardSessions supporting RTD
	 * MUST override this method.<br>
	 * This class provides an implementation which throws an {@link IllegalStateException}
	 * @return The RTD ID for this card session
	 */
	public String getRTDId() {
		// This base version never returns. The two messages tell "unsupported" apart from
		// "supported but not overridden".
		if (!isSupportedByRTD()) {
			throw new IllegalStateException("Can't get RTD ID, " + getClass() + " not supported by RTD");
		}
		throw new IllegalStateException(getClass() + " supports RTD but hasn't overriden getRTDId() method");
	}
	
	//////////////////////////// APDU processing methods ////////////////////////
	
	/**
	 * Sends an APDU and synchronously waits for a response,
	 * Note: this method does NOT validate the response status bytes
	 * @param apduArray APDU to send
	 * @return The response to the sent APDU
	 * @throws RTDEException If there was any error
	 */
	public synchronized APDUResponse sendAPDU(byte[] apduArray) throws RTDEException {
		return apduHelper.sendAPDU(apduArray);
	}
	
	/**
	 * Process some APDUs synchronously and returns their responses
	 * @param apduArrays APDUs to send
	 * @return An array of apduRespObjs for the given APDUs
	 * @throws RTDEException If there was any error
	 */
	public final synchronized APDUResponse[] sendAPDUs(byte[]... apduArrays) throws RTDEException {
		// The stored array is replaced before sending. If a send throws part way, the exception
		// propagates and pendingResponses keeps nulls for the unsent entries. An empty input sends
		// nothing and stores an empty array.
		pendingResponses = new APDUResponse[apduArrays.length];
		LOGGER.info("Processing " + apduArrays.length + " APDU(s)...");
		for (int i = 0; i < apduArrays.length; i++) {
			// This goes through the overridable sendAPDU, so a subclass override applies to each
			// APDU. Status bytes are not checked here.
			pendingResponses[i] = sendAPDU(apduArrays[i]);
		}
		LOGGER.info("Finished sending APDU(s)");
		// A copy is returned rather than the stored array.
		return getResponses();
	}
	
	/**
	 * Process some APDUs synchronously and returns their responses
	 * @param apdus APDUs to send
	 * @return An array of apduRespObjs for the given APDUs
	 * @throws RTDEException If there was any error
	 */
	public final synchronized APDUResponse[] sendAPDUs(String... apdus) throws RTDEException {
		// All strings are converted before the first APDU is sent. Calling the byte[] overload
		// takes the same monitor again, which Java allows.
		byte[][] apduArrays = new byte[apdus.length][];
		int index = 0;
		for (String apdu : apdus) {
			apduArrays[index++] = ByteUtils.stringToByteArray(apdu);
		}
		return sendAPDUs(apduArrays);
	}
	
	
	/**
	 * Validate the status bytes of each given response
	 * @param apduRespObjs APDUs responses to validate, may be null
	 * @return True if status bytes for each given response are valid, false otherwise
	 */
	public final boolean validateResponses(APDUResponse... apduRespObjs) {
		// A null array is invalid. An empty array passes, because no response fails.
		if (apduRespObjs == null) {
			return false;
		}
		for (APDUResponse apduRespObj : apduRespObjs) {
			// Checking stops at the first invalid response.
			if (!validateResponse(apduRespObj)) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Validate the status bytes of a given response
	 * @param apduRespObj The APDU response to validate
	 * @return True if the status bytes are valid, false otherwise
	 */
	public boolean validateResponse(APDUResponse apduRespObj) {
		// Only an exact RESP_OK status is valid; any other status word fails.
		return APDUResponse.RESP_OK.equals(apduRespObj.swBytes);
	}
}
