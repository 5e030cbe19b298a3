package com.ixmeto.rtd.enabler.types;

import java.io.Serializable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Order;
import org.simpleframework.xml.Root;

/**
 * MessageHeader element.
 */
@Order(elements = { "MessageVersion", "Originator" })
@Root(name = "MessageHeader")
public class MessageHeader implements Serializable
{
	// Kept fixed so that serialized headers stay compatible while the fields are unchanged.
	private static final long serialVersionUID = 1L;

	/**
	 * Version of the XML message format.
	 */
	@Element(name = "MessageVersion")
	private int msgVersion;
	
	/**
	 * Optional originator identifier.
	 */
	@Element(name = "Originator", required = false)
	private String originator;
	
	/**
	 * Initialise a {@link MessageHeader} with given field values.
	 * @param msgVersion the {@link #msgVersion}.
	 */
	public MessageHeader(@Element(name = "MessageVersion") int msgVersion)
	{
		// This form is for headers with no Originator element, leaving originator null.
		this.msgVersion = msgVersion;
	}
	
	/**
	 * Initialise a {@link MessageHeader} with given field values.
	 * @param msgVersion the {@link #msgVersion}.
	 * @param originator the {@link #originator}.
	 */
	public MessageHeader(@Element(name = "MessageVersion") int msgVersion,
						 @Element(name = "Originator") String originator)
	{
		// The parameter annotations must match the field element names so the XML deserializer can
		// construct through this constructor.
		this.msgVersion = msgVersion;
		this.originator = originator;
	}
	
	/**
	 * @return the message version information.
	 */
	public int getMsgVersion()
	{
		return msgVersion;
	}

	/**
	 * @return the optional originator information. Otherwise null.
	 */
	public String getOriginator()
	{
		return originator;
	}
}
