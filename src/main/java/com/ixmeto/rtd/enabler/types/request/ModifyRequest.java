package com.ixmeto.rtd.enabler.types.request;

import com.ixmeto.rtd.enabler.CardType;
import com.ixmeto.rtd.enabler.types.Outcome;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Order;

/**
 * This object represents common attributes that every request that modifies a card has.
 *
 */
@Order(elements = { "RequestId", "CardId", "CardType" })
public abstract class ModifyRequest implements Request {
	private static final long serialVersionUID = 1L;

	// The Order annotation writes RequestId, CardId and CardType first, in that order. validate()
	// never checks requestId.
	@Element(name = "RequestId")
	private String requestId;
	
	@Element(name = "CardId")
	protected String cardId = null; 	
	
	/**
	 * CardType of card stored in interface
	 */
	@Element(name = "CardType")
	protected CardType cardType = CardType.ITSO; 

	protected ModifyRequest() {
	}

	/**
	 * Sets the Request ID that uniquely identifies this request.
	 * 
	 * @param requestId Request ID that uniquely identifies this request
	 */
	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	/**
	 * @return Request ID that uniquely identifies this request
	 */
	public String getRequestId() {
		return requestId;
	}
	
	/**
	 * @return CardType of card stored in interface
	 */
	public CardType getCardType() {
		return this.cardType;
	}
	
	/**
	 * @return the card ID
	 */
	public String getCardId() {
		return this.cardId;
	}

	public abstract ModifyRequest addParam(String name, Object value);
	
	@Override
	public Outcome validate() {
		// Subclasses call this first and return its result if it is not null. Card type is checked
		// before card ID, and null means valid.
		if (cardType == null) 
			return new Outcome(Outcome.State.START, Outcome.Code.DENIED_PARAMETER_VALIDATION, "Card type null");
		if (cardId == null)
			return new Outcome(Outcome.State.START, Outcome.Code.DENIED_PARAMETER_VALIDATION, "Card ID null");
		return null;
	}
	
}
