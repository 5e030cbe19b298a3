package com.ixmeto.rtd.enabler.types.card;

import com.ixmeto.rtd.enabler.common.ByteUtils;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Response returned from an APDU command transmission to a card.
 */
public class APDUResponse implements Serializable
{		
    /**
     * Standard success result. Success: Command correctly processed
     */
    public static final SWBytes RESP_OK = new SWBytes((byte) (0x90), (byte) 0x00);
	
	/**
	 * The status words attached to the response.
	 */
	public final SWBytes swBytes;
	
	/**
	 * The data bytes contained in this response, possibly empty.
	 */
	public final byte[] bytes;

	/**
	 * Constructor that should be used when constructing from a specific {@link SWBytes}. The byte array that is passed in holds
	 * just the data bytes.
	 * 
	 * @param bytes The byte array containing the data bytes.
	 * @param swBytes The {@link SWBytes} to use.
	 */
	public APDUResponse(byte[] bytes,
						SWBytes swBytes)
	{
		// Both the data and the status words are copied, so later changes to the caller's array
		// cannot alter this response.
		this.bytes = bytes.clone();
		this.swBytes = new SWBytes(swBytes.sw1, swBytes.sw2);			
	}
	
	/**
	 * Constructor that should <b>ONLY</b> be used when the passed byte array contains both data and {@link SWBytes}. In this case
	 * both {@link #swBytes} and {@link #bytes} are extracted from it.
	 * 
	 * @param bytes The byte array containing both data and sw bytes.
	 */
	public APDUResponse(byte[] bytes)
	{		
		// The last two bytes are the status words. For example, 01 02 90 00 gives data 01 02 and
		// SW 90 00.
		swBytes = new SWBytes(bytes);

		// An input of exactly two bytes has no data part, so data is left empty rather than null.
		if (bytes.length > 2)
		{
			this.bytes = Arrays.copyOf(bytes, bytes.length - 2);
		}
		else
		{
			this.bytes = new byte[0];
		}
	}

	/**
	 * @return the full set of bytes received.
	 */
	public byte[] getFullResponse()
	{
		// Rebuilds the input of the one-argument constructor: the data followed by SW1 and SW2.
		byte[] fullBytes = Arrays.copyOf(bytes, bytes.length + 2);
		fullBytes[bytes.length] = swBytes.sw1;
		fullBytes[bytes.length + 1] = swBytes.sw2;
		
		return fullBytes;
	}

	@Override
	public String toString()
	{
		return new StringBuilder().append("APDUResponse [swBytes=").append(swBytes).append(", bytes=").append(ByteUtils.byteArrayToString(bytes)).append("]").toString();
	}

	/**
	 * Container class for the SW bytes received with an Response received back from a card following an APDU command transmit.
	 */
	public static class SWBytes implements Serializable
	{
		public final byte sw1;
		public final byte sw2;

		public SWBytes(byte sw1,
					   byte sw2)
		{
			this.sw1 = sw1;
			this.sw2 = sw2;
		}
		
		public SWBytes(byte[] bytes)
		{
			// Input that is null or shorter than two bytes gives SW 00 00, which never equals
			// RESP_OK.
			if (bytes != null && bytes.length >= 2)
			{
				this.sw1 = bytes[bytes.length - 2];
				this.sw2 = bytes[bytes.length - 1];
			}
			else
			{
				// Set defaults.
				this.sw1 = 0;
				this.sw2 = 0;
			}
		}

		@Override
		public String toString()
		{
			return ByteUtils.byteArrayToString(new byte[] { sw1, sw2 });
		}

		@Override
		public int hashCode()
		{
			final int prime = 31;
			int result = 1;
			// Bytes are sign-extended here, as in equals, so equal status words always hash alike.
			result = prime * result + sw1;
			result = prime * result + sw2;
			return result;
		}

		@Override
		public boolean equals(Object obj)
		{
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (!(obj instanceof SWBytes))
				return false;
			SWBytes other = (SWBytes) obj;
			if (sw1 != other.sw1)
				return false;
			if (sw2 != other.sw2)
				return false;
			return true;
		}		
	}
}
