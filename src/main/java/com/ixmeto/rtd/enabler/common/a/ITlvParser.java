package com.ixmeto.rtd.enabler.common.a;

import java.util.List;

/**
 * Parses bytes into {@link TlvNode}s.
 */
public interface ITlvParser
{
	/**
	 * @param data the bytes to parse
	 * @param offset the index at which to start
	 * @return the parsed nodes
	 */
	List<TlvNode> parse(byte[] data, int offset);
}
