package com.ixmeto.rtd.enabler.types.request;

import com.ixmeto.rtd.enabler.CardType;
import com.ixmeto.rtd.enabler.types.Outcome;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Deducts stored uses from a stored use product on a card.
 * <p>
 * It is possible to add additional parameters to the request by using {@link #addParam(String, Object)} method.
 *
 */
@Root(name = "DeductStoredUse")
public class DeductStoredUseRequest extends ModifyRequest {
	private static final long serialVersionUID = 1L;
	
	// Embedded object of Product used by this request
	@Element(name = "StoredUseProduct")
	private StoredUseProduct storedUseProduct = new StoredUseProduct();
	
	/**
	 * Empty constructor for {@link DeductStoredUseRequest}.
	 */
	public DeductStoredUseRequest() {}
	
	/**
	 * Base constructor for {@link DeductStoredUseRequest}.
	 * 
	 * @param cardId the card ID
	 * @param cardType the card type
	 * @param identifierId the identifier of the product
	 * @param productName the name of the product (product type)
	 * @param uses the number of stored uses to deduct
	 */
	public DeductStoredUseRequest(String cardId, CardType cardType, String identifierId, String productName, int uses) {
		// Goes through the setters so that constructor and fluent calls fill the same nested
		// fields.
		setCardId(cardId);
		setCardType(cardType);
		setIdentifierId(identifierId);
		setProductName(productName);
		setUses(uses);
	}
	
	public DeductStoredUseRequest setCardId(String cardId) {
		this.cardId = cardId;
		return this;
	}
	
	public DeductStoredUseRequest setCardType(CardType cardType) {
		this.cardType = cardType;
		return this;
	}
	
	public DeductStoredUseRequest setProductName(String productName) {
		this.storedUseProduct.setProductName(productName);
		return this;
	}
	
	public DeductStoredUseRequest addProductParam(String name, Object value) {
		// value must be non-null; it is stored as its toString() text on the nested
		// StoredUseProduct.
		this.storedUseProduct.addParam(name, value.toString());
		return this;
	}
	
	
	@Override
	public ModifyRequest addParam(String name, Object value) {
		// Delegates to addProductParam, which returns the concrete type so calls can be chained.
		return addProductParam(name, value);
	}

	
	public DeductStoredUseRequest setIdentifierId(String identifierId) {
		this.storedUseProduct.identifier = identifierId;
		return this;
	}
	
	public DeductStoredUseRequest setUses(int uses) {
		this.storedUseProduct.storedUses = uses;
		return this;
	}
	
	@Override
	public Outcome validate() {
		Outcome val = super.validate();
		if (val != null) return val;
		if (this.storedUseProduct.getProductName() == null)
			return new Outcome(Outcome.State.START, Outcome.Code.DENIED_PARAMETER_VALIDATION, "Product name null");
		// The checks run in a fixed order: product name, then uses, then identifier. The first
		// missing field decides the message.
		if (this.storedUseProduct.storedUses == null)
			return new Outcome(Outcome.State.START, Outcome.Code.DENIED_PARAMETER_VALIDATION, "Number of stored uses null");
		if (this.storedUseProduct.identifier == null)
			return new Outcome(Outcome.State.START, Outcome.Code.DENIED_PARAMETER_VALIDATION, "Product Identifier null");
		return null;
	}
	
	
	/**
	 * Product carrying the number of stored uses and the product identifier.
	 *
	 */
	static final class StoredUseProduct extends Product{
		private static final long serialVersionUID = 1L;
		
		/**
		 * This is Integer rather than int so an unset count stays null and is rejected by
		 * validate(); an int would default to 0 and pass.
		 */
		@Element(name = "StoredUses")
   		private Integer storedUses = null;   		
		@Element(name = "Identifier")
   		private String identifier = null;
		
   		/**
   		 * The constructor is private, so only the enclosing request creates this product.
   		 */
   		private StoredUseProduct() {}
	}

}
