/*
 * Holds a product name and its ordered Param list, plus a map from each param name to its list
 * index, so a repeated name replaces its earlier entry in place.
 */
package com.ixmeto.rtd.enabler.types.request;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root
class Product implements Serializable {

	private static final long serialVersionUID = 1L;
	@Attribute(name = "productId")
	private String productName;

	@ElementList(inline = true)
	private ArrayList<Param> params;
	private Map<String, Integer> paramPosLookup;

	protected Product() {
		productName = null;
		params = new ArrayList<Param>();
		paramPosLookup = new HashMap<String, Integer>();
	}

	protected void addParam(String name, String value) {
		Param param = new Param(name, value);
		Integer existingParamPos;

		// Example: adding a=1, b=2, then a=3 leaves params [a=3, b=2] with a still at index 0; an
		// invalid name throws inside Param before either collection changes.
		if ((existingParamPos = paramPosLookup.get(name)) != null)
			params.set(existingParamPos, param);
		else {
			params.add(param);
			paramPosLookup.put(name, params.size() - 1);
		}
	}

	protected void setProductName(String productName) {
		this.productName = productName;
	}

	protected String getProductName() {
		return productName;
	}
}
