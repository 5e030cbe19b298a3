/*
 * Holds one name/value pair that is written into request XML, with both strings fixed at
 * construction. Both strings are checked before either field is assigned, so no Param exists with
 * a null string or an angle bracket in it.
 */
package com.ixmeto.rtd.enabler.types.request;

import java.io.Serializable;

@SuppressWarnings("unused")
class Param implements Serializable {
	

	private static final long serialVersionUID = 1L;
	
	public final String name;
	public final String value;
	
	/**
	 * @throws IllegalArgumentException if either name or value is null or contains '>' or '<'
	 */
	public Param(String name, String value) {
		validateString(name);
		validateString(value);
		
		this.name = name;
		this.value = value;
	}
	
	private static void validateString(String s) {
		if (s == null)
			throw new IllegalArgumentException("String is null");
		
		for (int i = 0; i < s.length(); i++) {
			char c;
			
			if ((c = s.charAt(i)) == '>' || c == '<')
				throw new IllegalArgumentException("String \"" + s + "\" has unsupported character '" + c + "'");
		}
	}

}
