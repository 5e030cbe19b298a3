/*
 * Builds the Status request, which names an earlier request either by request ID or by ITSO card
 * ID, in REQUEST or DOWNLOAD mode. The constructor fills one ID field plus the mode attribute, and
 * validate reports whichever of these is missing.
 */
package com.ixmeto.rtd.enabler.types.request;

import com.ixmeto.rtd.enabler.CardType;
import com.ixmeto.rtd.enabler.QueryMode;
import com.ixmeto.rtd.enabler.types.Outcome;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "Status")
public class QueryRequest implements Request {

	private static final long serialVersionUID = 1L;

	@Element(name = "RequestId", required = false)
	String requestId = null;
	@Element(name = "CardId", required = false)
	String cardId = null;
	@Element(name = "CardType", required = false)
	String cardType = null;
	@Attribute(name = "mode", required = false)
	private String mode;
	
	public QueryRequest(QueryMode queryMode, String queryId) {
		
		// Example: ITSO_SHELL_ID_DOWNLOAD_IMAGE with "123" sets cardId to "123", cardType to the
		// ITSO name and mode to "DOWNLOAD", and leaves requestId null.
		switch(queryMode) {
		case REQUEST_ID:
			requestId = queryId;
			this.mode = "REQUEST";
			break;
		case REQUEST_ID_DOWNLOAD_IMAGE:
			requestId = queryId;
			this.mode = "DOWNLOAD";
			break;
		case ITSO_SHELL_ID_REQUEST:
			cardId = queryId;
			cardType = CardType.ITSO.toString();
			this.mode = "REQUEST";
			break;
		case ITSO_SHELL_ID_DOWNLOAD_IMAGE:
			cardId = queryId;
			cardType = CardType.ITSO.toString();
			this.mode = "DOWNLOAD";
			break;
		default:
			throw new IllegalArgumentException(queryMode + " not currently supported");
		}
	}
	
	@Override
	public Outcome validate() {
		// Returns null when the request is valid; because the constructor always sets mode, a
		// request built through it fails only when queryId was null.
		if (requestId == null && cardId == null) {
			return new Outcome(Outcome.State.START, Outcome.Code.DENIED_PARAMETER_VALIDATION, "Query ID null");
		} else if (mode == null) {
			return new Outcome(Outcome.State.START, Outcome.Code.DENIED_PARAMETER_VALIDATION, "Query mode null");
		} else {
			return null;
		}
	}
}
