// Stand-in for the Braintree client library (billing service): what a one-off PayPal payment asks for.
package com.braintreepayments.api;

/**
 * The values are only stored: the PayPalClient stub's tokenizePayPalAccount ignores the request,
 * unlike Braintree.
 */
public class PayPalCheckoutRequest {
  private final String amount;
  private String currencyCode;
  private String intent = "sale";
  private String userAction;
  private boolean shippingAddressRequired;
  private String localeCode;

  public PayPalCheckoutRequest(String amount) {
    this.amount = amount;
  }

  public void setCurrencyCode(String currencyCode) {
    this.currencyCode = currencyCode;
  }

  public void setIntent(String intent) {
    this.intent = intent;
  }

  public void setUserAction(String userAction) {
    this.userAction = userAction;
  }

  public void setShippingAddressRequired(boolean shippingAddressRequired) {
    this.shippingAddressRequired = shippingAddressRequired;
  }

  public void setLocaleCode(String localeCode) {
    this.localeCode = localeCode;
  }
}
