package com.ixmeto.rtd.enabler.common.a;

import com.ixmeto.rtd.enabler.xml.Tlv;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link ITlvParser} implementation assuming that input byte array contains TLV content: {@link Tlv}s to be parsed.
 */
public final class TlvParser implements ITlvParser
{
	/**
	 * Parse TLV data into a list of {@link TlvNode}s.
	 * 
	 * @param tlvData
	 *            the TLV data to parse.
	 * @param offset
	 *            the index at which to parse.
	 * @return parsed {@link TlvNode}s as a <code>List</code>.
	 * @throws ArrayIndexOutOfBoundsException
	 *             if <code>tlvData</code> doesn't represent valid TLV data.
	 */
	@Override
	public final List<TlvNode> parse(byte[] tlvData, int offset)
	{
		// Each entry is one tag byte, one length byte, then that many value bytes. For example, 01
		// 02 AA BB gives tag 0x01 and value AA BB, and offset advances by 4.
		List<TlvNode> tlvs = new ArrayList<TlvNode>();

		// If offset is already at or past the end, an empty list is returned. Truncated data
		// throws from the array access or the copy.
		while (offset < tlvData.length)
		{
			byte tag = tlvData[offset++];
			int length = tlvData[offset++] & 0xFF;
			byte[] value = new byte[length];
			System.arraycopy(tlvData, offset, value, 0, length);
			offset += length;
			tlvs.add(new Tlv(this, tag, value));
		}

		return tlvs;
	}
}
