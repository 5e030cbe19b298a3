package com.ixmeto.rtd.enabler.types.response;

import com.ixmeto.rtd.enabler.CardType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * The Class PendingRequests.
 */
@Root(name = "PendingRequests")
public class PendingRequests implements Serializable {
  /**
   * Changing this value breaks deserialization of earlier serialized instances.
   */
  private static final long serialVersionUID = 1L;

  /**
   * Inline lists have no wrapper element. Each child is routed to a list by its entry name, so
   * these names must match the XML tags exactly. A list whose element is absent stays empty.
   */
  @ElementList(entry = "STRResponse", type = STRResponse.class, required = false, inline = true)
  private List<STRResponse> strResps = new ArrayList<>();
  @ElementList(entry = "LoadProductResponse", type = LoadProductResponse.class, required = false,
      inline = true)
  private List<LoadProductResponse> loadResps = new ArrayList<>();
  @ElementList(entry = "DeleteProductResponse", type = DeleteProductResponse.class, required = false,
      inline = true)
  private List<DeleteProductResponse> deleteResps = new ArrayList<>();
  @ElementList(entry = "StoredUseResponse", type = StoredUseResponse.class, required = false,
      inline = true)
  private List<StoredUseResponse> storedUseResps = new ArrayList<>();
  @ElementList(entry = "UpdatePassExpiryDateResponse", type = UpdatePassExpiryDateResponse.class,
      required = false, inline = true)
  private List<UpdatePassExpiryDateResponse> passExpiryResps = new ArrayList<>();

  /**
   * RequestId and CardId are both optional; getId decides which one identifies the request.
   */
  @Element(name = "RequestId", required = false)
  private String requestId;

  @Element(name = "CardId", required = false)
  private String cardId;

  @Element(name = "CardType", required = false)
  private CardType cardType;

  /**
   * The general request id to identify this request. If a request id wasn't part of the request
   * then this is a card id.
   *
   * @return the request id
   */
  public String getId() {
    // An empty RequestId counts as absent, so the card id is used instead; the result is null when
    // neither is present.
    if (requestId != null && !requestId.equals("")) {
      return requestId;
    }
    return cardId;
  }

  /**
   * Returns the cardType of the card this request is intended for.
   *
   * @return the cardType
   */
  public CardType getCardType() {
    return cardType;
  }

  /**
   * Should normally only be one of these.
   *
   * @return the list of the load product response messages included
   */
  public List<LoadProductResponse> getLoadProductResponses() {
    // Read-only view over the parsed list, not a copy; callers cannot add or remove entries.
    return Collections.unmodifiableList(loadResps);
  }

  public LoadProductResponse getLoadProductResponse() {
    // Returns only the first entry, or null when the list is empty; further entries are reachable
    // only through the list getter.
    if (loadResps.size() > 0) {
      return loadResps.get(0);
    } else {
      return null;
    }
  }

  /**
   * Should normally only be one of these.
   *
   * @return the list of the delete product response messages included
   */
  public List<DeleteProductResponse> getDeleteProductResponses() {
    // Read-only view, as for load product responses.
    return Collections.unmodifiableList(deleteResps);
  }

  public DeleteProductResponse getDeleteProductResponse() {
    // First entry only, or null when empty.
    if (deleteResps.size() > 0) {
      return deleteResps.get(0);
    } else {
      return null;
    }
  }

  /**
   * Should normally only be one of these.
   *
   * @return the list of the STR response messages included
   */
  public List<STRResponse> getSTRResponses() {
    // Read-only view, as for load product responses.
    return Collections.unmodifiableList(strResps);
  }

  public STRResponse getSTRResponse() {
    // First entry only, or null when empty.
    if (strResps.size() > 0) {
      return strResps.get(0);
    } else {
      return null;
    }
  }

  /**
   * Should normally only be one of these.
   *
   * @return the list of the STU response messages included
   */
  public List<StoredUseResponse> getStoredUseResponses() {
    // Read-only view, as for load product responses.
    return Collections.unmodifiableList(storedUseResps);
  }

  public StoredUseResponse getStoredUseResponse() {
    // First entry only, or null when empty.
    if (storedUseResps.size() > 0) {
      return storedUseResps.get(0);
    } else {
      return null;
    }
  }

  /**
   * Should normally only be one of these.
   *
   * @return the list of the UPED response messages included
   */
  public List<UpdatePassExpiryDateResponse> getUpdatePassExpiryDateResponses() {
    // Read-only view, as for load product responses.
    return Collections.unmodifiableList(passExpiryResps);
  }

  public UpdatePassExpiryDateResponse getUpdatePassExpiryDateResponse() {
    // First entry only, or null when empty.
    if (passExpiryResps.size() > 0) {
      return passExpiryResps.get(0);
    } else {
      return null;
    }
  }
}
