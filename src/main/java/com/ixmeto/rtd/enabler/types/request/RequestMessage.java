/*
 * Wraps a message header and a list of requests in a namespaced RequestMessage root and serializes
 * it with the Simple framework. generateXML binds the Param converter on a shared registry, then
 * writes through a strategy that reads that registry.
 */
package com.ixmeto.rtd.enabler.types.request;

import com.ixmeto.rtd.enabler.types.MessageHeader;

import java.io.Serializable;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.ElementListUnion;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.convert.Registry;
import org.simpleframework.xml.convert.RegistryStrategy;
import org.simpleframework.xml.core.Persister;

@Root(name = "RequestMessage")
@Namespace(reference = "http://vendor.example/2011/10/rtds/thirdpartytoisas")
public class RequestMessage implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	private static final Registry registry = new Registry();
	/**
	 * Shared across calls; any converter bound in registry applies to every later write through
	 * this serializer.
	 */
	private static final Serializer serializer = new Persister(new RegistryStrategy(registry));
	
	@Element(name = "MessageHeader")
	private MessageHeader header;
	/**
	 * Each request is written inline, in list order, as the element named for its concrete class;
	 * for example, a QueryRequest becomes a Status element.
	 */
	@ElementListUnion({@ElementList(entry = "LoadProduct", type = LoadProductRequest.class, inline = true),
		@ElementList(entry = "AddSTRValue", type = AddSTRRequest.class, inline = true),
		@ElementList(entry = "DeductSTRValue", type = DeductSTRRequest.class, inline = true),
		@ElementList(entry = "AddStoredUse", type = AddStoredUseRequest.class, inline = true),
		@ElementList(entry = "DeductStoredUse", type = DeductStoredUseRequest.class, inline = true),
		@ElementList(entry = "UpdatePassExpiryDate", type = UpdatePassExpiryDateRequest.class, inline = true),
		@ElementList(entry = "ValidateProduct", type = ValidateProductRequest.class, inline = true),
		@ElementList(entry = "Cancel", type = CancelRequest.class, inline = true),
		@ElementList(entry = "Status", type = QueryRequest.class, inline = true),
		@ElementList(entry = "DeleteProduct", type = DeleteProductRequest.class, inline = true),
		@ElementList(entry = "ActivateStoredUse", type = ActivateStoredUseRequest.class, inline = true)
		})
	private List<Request> reqs;

	protected RequestMessage(int messageNumber, String sender, Request... reqs) {
		this.header = new MessageHeader(messageNumber, sender);
		// Fixed-size view over the varargs array.
		this.reqs = Arrays.asList(reqs);
	}
	
	public static String generateXML(int messageNumber, String messageSender, Request... requests) {
	
		StringWriter out = new StringWriter();
		
		try {
			// Runs on every call before the write, so each Param is written through
			// ProductParamsConverter as an element named after the param.
			registry.bind(Param.class, ProductParamsConverter.class);
			serializer.write(new RequestMessage(messageNumber, messageSender, requests), out);
		} catch (Exception e) {
			throw new RuntimeException("Exception while generating XML for request", e);
		}
		
		return out.toString();
	}
	
	public String toString() {
		StringWriter xml = new StringWriter();
	
		// Uses a plain Persister without the registry, so Params are not written through the
		// converter; on failure the stack trace is printed and whatever was already written is
		// returned.
		try{
			(new Persister()).write(this, xml);	
		}catch(Exception e) {
			e.printStackTrace();
		}
		return xml.toString();
	}
}
