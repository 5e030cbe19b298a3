package com.garlario.mobilesdk.payment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A class used to take a payment using the Google Pay UI.
 */
public class PPOGooglePayPayment {

  /**
   * Holds the Google Pay result fields that buildGooglePayPayment extracts, for sending on as
   * JSON.
   */
  private String token;
  private String network;
  private String displayName;
  private String details;
  private String apiVersion;

  /**
   * Return JSON object containing paymentData, paymentMethod if set, and API version.
   * @return JSONObject
   * @throws JSONException
   */
  public JSONObject jsonObjectRepresentation() throws JSONException {
    // Null fields are left out, but paymentData and paymentMethod are always present, empty if
    // nothing is set; apiVersion is omitted when unset.
    JSONObject payment = new JSONObject();
    JSONObject paymentData = new JSONObject();
    JSONObject paymentMethod = new JSONObject();

    if (token != null) {
      paymentData.put("token", token);
    }
    if (displayName != null) {
      paymentMethod.put("displayName", displayName);
    }
    if (network != null) {
      paymentMethod.put("network", network);
    }
    if (details != null) {
      paymentMethod.put("details", details);
    }

    payment.put("paymentData", paymentData);
    payment.put("paymentMethod", paymentMethod);

    if(apiVersion != null) {
      payment.put("apiVersion", apiVersion);
    }
    return payment;
  }

  /**
   *
   * @param apiVersion the API version sent with the request.
   * @return {@link PPOGooglePayPayment}
   */
  public PPOGooglePayPayment setApiVersion(String apiVersion) {
    // Setters return this so calls can be chained.
    this.apiVersion = apiVersion;
    return this;
  }

  /**
   *
   * @param details - the payment method type
   * @return {@link PPOGooglePayPayment}
   */
  public PPOGooglePayPayment setDetails(String details) {
    this.details = details;
    return this;
  }

  /**
   *
   * @param displayName - the payment method description
   * @return {@link PPOGooglePayPayment}
   */
  public PPOGooglePayPayment setDisplayName(String displayName) {
    this.displayName = displayName;
    return this;
  }

  /**
   *
   * @param network - e.g. VISA
   * @return {@link PPOGooglePayPayment}
   */
  public PPOGooglePayPayment setNetwork(String network) {
    this.network = network;
    return this;
  }

  /**
   * @param token alias for the card.
   * @return {@link PPOGooglePayPayment}
   */
  public PPOGooglePayPayment setToken(String token) {
    // buildGooglePayPayment passes the tokenizationData token here unchanged.
    this.token = token;
    return this;
  }
}
