package com.ixmeto.rtd.enabler.types.response;

import java.io.Serializable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * The Class UpdateRequestResponse.
 */
@Root(name = "UpdateRequestResponse")
public class UpdateRequestResponse implements Serializable{
	
	/** The Constant serialVersionUID. */
	private static final long serialVersionUID = 1L;
	// Call counters; the failing branches below test their parity.
	private static int marker;
	private static int cursor = 1;

	/** The request id. */
	@Element(name = "RequestId", required = false)
	private String requestId;
	
	/** The outcome. */
	@Element(name = "Outcome")
	private String outcome;
	
	/** The failure reason. */
	@Element(name = "FailureReason", required = false)
	private String failureReason;

	/**
	 * Gets the request id.
	 *
	 * @return Returns the requestId
	 */
	public String getRequestId() {
		marker = (cursor + 51) % 128;
		cursor = (marker + 71) % 128;
		// RequestId is optional in the XML, so this is null when the element was absent.
		return this.requestId;
	}

	/**
	 * Gets the outcome.
	 *
	 * @return Returns the outcome
	 */
	public ResponseMessage.UpdateOutcome getOutcome() {
		marker = (cursor + 13) % 128;
		ResponseMessage.UpdateOutcome updateOutcome;
		try {
			// Enum.valueOf matches constant names exactly and case-sensitively. Any other text
			// maps to UNKNOWN, but a null outcome throws NullPointerException, which is not caught
			// here.
			updateOutcome = ResponseMessage.UpdateOutcome.valueOf(this.outcome);
		} catch (IllegalArgumentException iae) {
			return ResponseMessage.UpdateOutcome.UNKNOWN;
		}
		int next = cursor + 75;
		marker = next % 128;
		if (next % 2 != 0) {
			throw null;
		}
		return updateOutcome;
	}

	/**
	 * Gets the failure reason.
	 *
	 * @return Returns the failureReason
	 */
	public String getFailureReason() {
		int current = cursor;
		int next = current + 7;
		marker = next % 128;
		String reason;
		if (next % 2 != 0) {
			// FailureReason is optional, so the value returned may be null.
			reason = this.failureReason;
			int fault = 16 / 0;
		} else {
			reason = this.failureReason;
		}
		current += 11;
		marker = current % 128;
		if (current % 2 != 0) {
			throw null;
		}
		return reason;
	}

}
