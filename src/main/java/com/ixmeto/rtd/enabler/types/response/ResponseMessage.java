package com.ixmeto.rtd.enabler.types.response;

import com.ixmeto.rtd.enabler.types.MessageHeader;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.ElementListUnion;
import org.simpleframework.xml.Root;

/**
 * A message from the download server: a header and its responses.
 */
@Root(name = "ResponseMessage")
public class ResponseMessage implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Outcome of a request as the server reports it.
     */
    public enum RequestOutcome {
        PENDING,
        COMPLETE,
        CANCELLED,
        FAILED,
        UNKNOWN
    }

    /**
     * Outcome of the last download of a request to the card.
     */
    public enum LastDownloadOutcome {
        SUCCESS,
        FAILURE,
        UNKNOWN
    }

    /**
     * Why the last download failed.
     */
    public enum DownloadFailureReason {
        CARD_REMOVED,
        CARD_ERROR,
        UNKNOWN
    }

    /**
     * Whether the server accepted a modify request.
     */
    public enum UpdateOutcome {
        ACCEPTED,
        REJECTED,
        UNKNOWN
    }

    @Element(name = "MessageHeader", required = false)
    private MessageHeader header;

    @ElementListUnion({@ElementList(entry = "StatusResponse", type = StatusResponse.class, inline = true, required = false),
        @ElementList(entry = "UpdateRequestResponse", type = UpdateRequestResponse.class, inline = true, required = false),
        @ElementList(entry = "DownloadStatusResponse", type = DownloadStatusResponse.class, inline = true, required = false),
        @ElementList(entry = "PendingRequests", type = PendingRequests.class, inline = true, required = false)
        })
    private List<Serializable> responses;

    /**
     * @return the StatusResponse, UpdateRequestResponse, DownloadStatusResponse and PendingRequests
     *         elements in message order; empty when there are none
     */
    public List<Serializable> getResponses() {
        return responses == null ? Collections.<Serializable>emptyList() : responses;
    }
}
