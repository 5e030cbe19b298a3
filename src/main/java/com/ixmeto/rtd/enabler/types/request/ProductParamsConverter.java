/*
 * Maps each Param to an XML element whose tag is the param name and whose text is its value, and
 * reads such an element back into a Param. The Object-typed read and write hand off to typed
 * overloads, and write casts, so a non-Param value throws ClassCastException.
 */
package com.ixmeto.rtd.enabler.types.request;

import org.simpleframework.xml.convert.Converter;
import org.simpleframework.xml.stream.InputNode;
import org.simpleframework.xml.stream.OutputNode;

@SuppressWarnings("unused")
class ProductParamsConverter implements Converter {
	
	@Override
	public Object read(InputNode input) throws Exception {
		
		return readParam(input);
	}

	@Override
	public void write(OutputNode node, Object value) throws Exception {
		write(node, (Param) value);
	}

	public Param readParam(InputNode input) throws Exception {
		
		return new Param(input.getName(), input.getValue());
	}

	public void write(OutputNode node, Param param) throws Exception {
		node.setName(param.name);
		node.setValue(param.value);
	}
}
