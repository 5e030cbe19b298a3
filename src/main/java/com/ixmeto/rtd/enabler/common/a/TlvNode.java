package com.ixmeto.rtd.enabler.common.a;

import java.util.List;

/**
 * A tag-length-value node.
 */
public interface TlvNode
{
	byte getTag();

	byte[] getData();

	/**
	 * @throws IllegalArgumentException if the value is not of the given length
	 */
	void assertLength(int length);

	/**
	 * @return the value, which must be one byte long
	 */
	byte asByte();

	/**
	 * @return the value parsed as nested nodes
	 */
	List<TlvNode> asBlocks();
}
