package com.ixmeto.rtd.enabler.types.request;

import com.ixmeto.rtd.enabler.types.Outcome;

import java.util.Arrays;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Cancels queued requests identified by Request ID.
 * 
 */
@Root(name = "Cancel")
public class CancelRequest implements Request {
	private static final long serialVersionUID = 1L;
	
	@ElementList(entry = "RequestId", inline = true)
	List<String> requestIds = null;
	
	/**
	 * Base constructor for {@link CancelRequest}.
	 * 
	 * @param requestIds the IDs of the requests to cancel
	 */
    public CancelRequest(String... requestIds) {
    	// Arrays.asList returns a fixed-size list backed by the caller's array, so add or remove
    	// throws. A call with no arguments gives an empty list.
    	this.requestIds = Arrays.asList(requestIds);
	}

	@Override
	public Outcome validate() {
		// A null anywhere in the list is rejected, but an empty list passes.
		if (this.requestIds == null || this.requestIds.contains(null))
			return new Outcome(Outcome.State.START, Outcome.Code.DENIED_PARAMETER_VALIDATION, "Request ID null");
		return null;
	}

}
