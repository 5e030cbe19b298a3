package com.ixmeto.rtd.enabler.xml;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.ElementListUnion;
import org.simpleframework.xml.Root;

/**
 * A named block holding nested fields and blocks.
 */
@Root(name = "block")
public final class XmlBlock implements XmlNode {

	/** The name. */
	@Attribute(name = "name")
	private String name;

	/** The fields. */
	@ElementListUnion({ @ElementList(inline = true, type = XmlField.class),
			@ElementList(inline = true, type = XmlBlock.class) })
	private List<XmlNode> fields = new ArrayList<XmlNode>();

	public XmlBlock(String name) {
		this.name = name;
	}

	@Override
	public final String getName() {
		return this.name;
	}

	@Override
	public final void setName(String name) {
		this.name = name;
	}

	/**
	 * A block holds fields, not a value, so this always throws.
	 */
	@Override
	public final void setValue(String value) {
		throw new UnsupportedOperationException("Block does not support setValue method");
	}

	@Override
	public final void addField(XmlNode field) {
		this.fields.add(field);
	}
}
