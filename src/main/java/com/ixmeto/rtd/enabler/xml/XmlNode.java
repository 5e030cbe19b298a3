package com.ixmeto.rtd.enabler.xml;

/**
 * A named node of the card XML: a field with a value, or a block of nested fields.
 */
public interface XmlNode {

	String getName();

	void setName(String name);

	void setValue(String value);

	void addField(XmlNode field);
}
