/*
 * Base class for XML response messages. The Simple XML library fills the private fields from child
 * elements, and the getters return them. The date-time, download outcome and failure reason
 * strings are converted again on each call. Only RequestId and Outcome are required; any other
 * element that is absent leaves its field null.
 */
package com.ixmeto.rtd.enabler.types.response;

import com.ixmeto.rtd.enabler.common.CalendarUtils;

import java.io.Serializable;
import java.text.ParseException;
import java.util.Calendar;

import org.simpleframework.xml.Element;

/**
 * The Class BaseResponse.
 */
public abstract class BaseResponse implements Serializable {
  private static final long serialVersionUID = 1L;

  @Element(name = "RequestId")
  private String requestId;

  @Element(name = "RequestOriginator", required = false)
  private String requestOriginator;

  @Element(name = "Outcome")
  private ResponseMessage.RequestOutcome outcome;

  @Element(name = "DateTime", required = false)
  private String dts;

  @Element(name = "CreatingIsamId", required = false)
  private String creatingIsamId;

  @Element(name = "CreatingIsamSeqNum", required = false)
  private String creatingIsamSeqNum;

  @Element(name = "LastDownloadOutcome", required = false)
  private String downloadOutcome;

  @Element(name = "LastDownloadFailureReason", required = false)
  private String reason;

  @Element(name = "ProductId", required = false)
  private String productId;

  public String getRequestOriginator() {
    return requestOriginator;
  }

  public String getRequestId() {
    return requestId;
  }

  public String getProductId() {
    return productId;
  }

  public String getCreatingIsamId() {
    return creatingIsamId;
  }

  public String getCreatingIsamSeqNum() {
    return creatingIsamSeqNum;
  }

  /**
   * Parses the raw DateTime text on every call. If the text cannot be parsed, it prints the stack
   * trace and returns null, so callers must handle a null result.
   */
  public Calendar getDateTime() {
    try {
      return CalendarUtils.parseRTDDateWithTime(dts);
    } catch (ParseException e) {
      e.printStackTrace();
    }
    return null;
  }

  public ResponseMessage.RequestOutcome getOutcome() {
    return outcome;
  }

  public ResponseMessage.LastDownloadOutcome getLastDownloadOutcome() {
    try {
      // valueOf throws for a null field (element absent) or for a name with no exact,
      // case-sensitive enum match. Both cases end in UNKNOWN, so this getter and the next never
      // return null.
      return ResponseMessage.LastDownloadOutcome.valueOf(downloadOutcome);
    } catch (Exception e) {
      return ResponseMessage.LastDownloadOutcome.UNKNOWN;
    }
  }

  public ResponseMessage.DownloadFailureReason getLastDownloadFailureReason() {
    try {
      return ResponseMessage.DownloadFailureReason.valueOf(reason);
    } catch (Exception e) {
      return ResponseMessage.DownloadFailureReason.UNKNOWN;
    }
  }
}
