package com.ixmeto.rtd.enabler.types.request;

import com.ixmeto.rtd.enabler.CardType;
import com.ixmeto.rtd.enabler.types.Outcome;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

/**
 * Loads product on a card.
 * <p>
 * It is possible to add additional parameters to the request by using {@link #addParam(String, Object)} method.
 *
 */
@Root(name = "LoadProduct")
public class LoadProductRequest extends ModifyRequest {
	private static final long serialVersionUID = 1L;

	// Embedded object of Product used by this request
	@Element(name = "Product")
	@Namespace(reference = "http://www.vendor.example/2011/11/ipebuilder/product")
	private Product productDetails = new Product();
	
	/**
	 * Empty constructor for {@link LoadProductRequest}.
	 */
	public LoadProductRequest() {
	}

	/**
	 * Base constructor for {@link LoadProductRequest}.
	 * 
	 * @param cardId the card ID
	 * @param cardType the card type
	 * @param productName the name of the product (product type)
	 */
	public LoadProductRequest(String cardId, CardType cardType, String productName) {
		this.cardId = cardId;
		this.cardType = cardType;
		this.productDetails.setProductName(productName);
	}

	@Override
	public ModifyRequest addParam(String name, Object value) {
		// Delegates to addProductParam, which returns LoadProductRequest so calls can be chained.
		return addProductParam(name, value);
	}

	public LoadProductRequest setCardId(String cardId) {
		this.cardId = cardId;
		return this;
	}

	public LoadProductRequest setCardType(CardType cardType) {
		this.cardType = cardType;
		return this;
	}

	public LoadProductRequest setProductName(String productName) {
		this.productDetails.setProductName(productName);
		return this;
	}

	public LoadProductRequest addProductParam(String name, Object value) {
		// value must be non-null; it is stored as its toString() text on productDetails.
		this.productDetails.addParam(name, value.toString());
		return this;
	}
	
	@Override
	public Outcome validate() {
		Outcome val = super.validate();
		if (val != null) return val;
		// Only the product name is required here; added parameters are not checked.
		if (productDetails.getProductName() == null)
			return new Outcome(Outcome.State.START, Outcome.Code.DENIED_PARAMETER_VALIDATION, "Product name null");
		return null;
	}

}
