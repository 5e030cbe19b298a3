package com.ixmeto.rtd.enabler.types.request;

import com.ixmeto.rtd.enabler.CardType;
import com.ixmeto.rtd.enabler.types.Outcome;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Activates stored use product on a card.
 * <p>
 * It is possible to add additional parameters to the request by using {@link #addParam(String, Object)} method.
 *
 */
@Root(name = "ActivateStoredUse")
public class ActivateStoredUseRequest extends ModifyRequest {
	private static final long serialVersionUID = 1L;
	
	// Embedded object of Product used by this request
	@Element(name = "StoredUseActivation")
	private StoredUseActivation storedUseActivation = new StoredUseActivation();
	
	/**
	 * Base constructor for {@link ActivateStoredUseRequest}.
	 * 
	 * @param cardId the card ID
	 * @param cardType the card type
	 * @param identifierId the identifier of the product
	 * @param productName the name of the product (product type)
	 */
	public ActivateStoredUseRequest(String cardId, CardType cardType, String identifierId, String productName) {
		setCardId(cardId);
		setCardType(cardType);
		setIdentifierId(identifierId);
		setProductName(productName);
	}
	
	@Override
	public ModifyRequest addParam(String name, Object value) {
		// value must be non-null, because it is stored as its toString() text (5 becomes "5") on
		// the embedded StoredUseActivation rather than on this request.
		this.storedUseActivation.addParam(name, value.toString());
		return this;
	}
	
	public ActivateStoredUseRequest setProductName(String productName) {
		this.storedUseActivation.setProductName(productName);
		return this;
	}
	
	
	public ActivateStoredUseRequest setIdentifierId(String identifierId) {
		// Written straight into the nested product; validate() rejects the request while it is
		// still null.
		storedUseActivation.identifier = identifierId;
		return this;
	}
	
	public ActivateStoredUseRequest setCardId(String cardId) {
		this.cardId = cardId;
		return this;
	}
	
	public ActivateStoredUseRequest setCardType(CardType cardType) {
		this.cardType = cardType;
		return this;
	}
	
	@Override
	public Outcome validate() {
		// Card type and card ID are checked first, so their message is returned when several
		// fields are missing.
		Outcome val = super.validate();
		if (val != null) return val;
		if (this.storedUseActivation.getProductName() == null)
			return new Outcome(Outcome.State.START, Outcome.Code.DENIED_PARAMETER_VALIDATION, "Product name null");

		if (this.storedUseActivation.identifier == null)
			return new Outcome(Outcome.State.START, Outcome.Code.DENIED_PARAMETER_VALIDATION, "Product Identifier null");
		// A null result means the request passed validation.
		return null;
	}
	
	/**
	 * Product carrying the identifier of the stored use product to activate.
	 *
	 */
	static final class StoredUseActivation extends Product{
		private static final long serialVersionUID = 1L;
		
		@Element(name = "Identifier")
		private String identifier = null;
		
   		private StoredUseActivation() {}
	}
}
