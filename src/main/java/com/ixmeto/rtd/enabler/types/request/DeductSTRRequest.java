package com.ixmeto.rtd.enabler.types.request;

import com.ixmeto.rtd.enabler.CardType;
import com.ixmeto.rtd.enabler.types.Outcome;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Deducts STR value from a card.
 * <p>
 * It is possible to add additional parameters to the request by using {@link #addParam(String, Object)} method.
 *
 */
@Root(name = "DeductSTRValue")
public class DeductSTRRequest extends ModifyRequest {
	private static final long serialVersionUID = 1L;

	// Embedded object of Product used by this request
	@Element(name = "STR")
	private Product productDetails = new Product();
	
	// Flag whether value has been set
	private boolean valueSet = false;
	
	/**
	 * Empty constructor for {@link DeductSTRRequest}.
	 */
	public DeductSTRRequest() {
	}

	/**
	 * Base constructor for {@link DeductSTRRequest}.
	 * 
	 * @param cardId the card ID
	 * @param cardType the card type
	 * @param productName the name of the STR product
	 * @param value the STR value to be deducted
	 */
	public DeductSTRRequest(String cardId, CardType cardType, String productName, int value) {
		this.cardId = cardId;
		this.cardType = cardType;
		this.productDetails.setProductName(productName);
		this.setValue(value);
	}

	@Override
	public ModifyRequest addParam(String name, Object value) {
		return addProductParam(name, value);
	}

	public DeductSTRRequest setCardId(String cardId) {
		this.cardId = cardId;
		return this;
	}

	public DeductSTRRequest setCardType(CardType cardType) {
		this.cardType = cardType;
		return this;
	}

	public DeductSTRRequest setProductName(String productName) {
		this.productDetails.setProductName(productName);
		return this;
	}

	/**
	 * Sets the value of the STR product that is going to be written on a card.
	 * 
	 * @param value the STR value to be deducted
	 */
	public DeductSTRRequest setValue(int value) {
		// The value lives only as a "Value" parameter inside productDetails, so this flag is what
		// lets validate() tell whether a value was given.
		valueSet = true;
		return addProductParam("Value", value);
	}

	public DeductSTRRequest addProductParam(String name, Object value) {
		// value must be non-null; it is stored as its toString() text, so an int 5 becomes "5".
		this.productDetails.addParam(name, value.toString());
		return this;
	}
	
	@Override
	public Outcome validate() {
		Outcome val = super.validate();
		if (val != null) return val;
		if (productDetails.getProductName() == null)
			return new Outcome(Outcome.State.START, Outcome.Code.DENIED_PARAMETER_VALIDATION, "Product name null");
		// Only setValue sets the flag, so a "Value" passed through addParam does not satisfy this
		// check.
		if (valueSet == false)
			return new Outcome(Outcome.State.START, Outcome.Code.DENIED_PARAMETER_VALIDATION, "Value null");
		return null;
	}

}
