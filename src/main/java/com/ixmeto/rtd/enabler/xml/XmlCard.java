package com.ixmeto.rtd.enabler.xml;

import com.ixmeto.rtd.enabler.types.card.CardInformation;
import com.ixmeto.rtd.enabler.types.itso.Product;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.ElementListUnion;
import org.simpleframework.xml.Root;

/**
 * The root of the card XML: the fields of the card information, then one element per product.
 */
@Root(name = "card")
public class XmlCard {

	/** The card fields. */
	@ElementListUnion({ @ElementList(inline = true, type = XmlField.class),
			@ElementList(inline = true, type = XmlBlock.class) })
	private List<XmlNode> fields = new ArrayList<XmlNode>();

	/** The products. */
	@ElementList(inline = true, required = false)
	private List<XmlProduct> products = new ArrayList<XmlProduct>();

	public XmlCard(CardInformation cardInformation, List<Product> products) throws Exception {
		Tlv.populate(cardInformation, this.fields);
		for (Product product : products) {
			this.products.add(new XmlProduct(product));
		}
	}
}
