/*
 * Builds a ValidateProduct request that names a product type for a card and carries an inline list
 * of Param entries. Values come from the constructor or from chaining setters that each return
 * this, and validate adds a product-name check after the parent's checks.
 */
package com.ixmeto.rtd.enabler.types.request;

import com.ixmeto.rtd.enabler.CardType;
import com.ixmeto.rtd.enabler.types.Outcome;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "ValidateProduct")
class ValidateProductRequest extends ModifyRequest {

	private static final long serialVersionUID = 1L;

	@ElementList(inline = true)
	private List<Param> params;

	@Element(name = "ProductType")
	private String productName;

	/**
	 * This form leaves productName null, so validate reports it until it is set.
	 */
	public ValidateProductRequest() {
		params = new ArrayList<Param>();
	}

	public ValidateProductRequest(String cardId, CardType cardType,
			String productName) {
		params = new ArrayList<Param>();

		this.cardId = cardId;
		this.cardType = cardType;
		this.productName = productName;
	}

	public ValidateProductRequest setCardId(String cardId) {
		this.cardId = cardId;
		return this;
	}

	public ValidateProductRequest setCardType(CardType cardType) {
		this.cardType = cardType;
		return this;
	}

	public ValidateProductRequest setProductName(String productName) {
		this.productName = productName;
		return this;
	}

	public ValidateProductRequest addParamValue(String paramName, Object paramValue) {
		// Appends without looking up the name, so a repeated name yields two elements, unlike
		// Product.addParam; a null paramValue throws NullPointerException at toString.
		params.add(new Param(paramName, paramValue.toString()));
		return this;
	}

	@Override
	public ModifyRequest addParam(String paramName, Object paramValue) {
		return addParamValue(paramName, paramValue);
	}

	public Outcome validate() {
		Outcome superValidation;

		if ((superValidation = super.validate()) != null)
			return superValidation;
		else if (productName == null)
			return new Outcome(Outcome.State.START, Outcome.Code.DENIED_PARAMETER_VALIDATION, "Product name null");
		else
			return null;
	}
}
