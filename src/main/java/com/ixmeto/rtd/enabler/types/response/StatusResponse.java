/*
 * Maps a StatusResponse root element to its request id and outcome. Both elements are required, so
 * a document missing either one fails to deserialize instead of leaving a null field.
 */
package com.ixmeto.rtd.enabler.types.response;

import java.io.Serializable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "StatusResponse")
public class StatusResponse implements Serializable {
    private static final long serialVersionUID = 1L;

    @Element(name = "RequestId")
    private String requestId;

    @Element(name = "Outcome")
    private ResponseMessage.RequestOutcome outcome;

    public String getRequestId() {
        return requestId;
    }

    public ResponseMessage.RequestOutcome getOutcome() {
        return outcome;
    }
}
