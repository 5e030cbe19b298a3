// Stand-in for the Braintree client library (billing service): what a Google Pay payment asks for.
package com.braintreepayments.api;

import com.google.android.gms.wallet.TransactionInfo;

/**
 * The request only stores values: requestPayment in the GooglePayClient stub ignores it, unlike
 * Braintree, which builds the Google Pay request from them.
 */
public class GooglePayRequest {
  private TransactionInfo transactionInfo;
  private boolean billingAddressRequired;
  private String countryCode;
  private int billingAddressFormat;
  private boolean emailRequired;
  private String googleMerchantName;
  private String googleMerchantId;
  private String environment;

  public TransactionInfo getTransactionInfo() {
    return transactionInfo;
  }

  public void setTransactionInfo(TransactionInfo transactionInfo) {
    this.transactionInfo = transactionInfo;
  }

  public boolean isBillingAddressRequired() {
    return billingAddressRequired;
  }

  public void setBillingAddressRequired(boolean billingAddressRequired) {
    this.billingAddressRequired = billingAddressRequired;
  }

  public void setCountryCode(String countryCode) {
    this.countryCode = countryCode;
  }

  public int getBillingAddressFormat() {
    return billingAddressFormat;
  }

  public void setBillingAddressFormat(int billingAddressFormat) {
    this.billingAddressFormat = billingAddressFormat;
  }

  public boolean isEmailRequired() {
    return emailRequired;
  }

  public void setEmailRequired(boolean emailRequired) {
    this.emailRequired = emailRequired;
  }

  public String getGoogleMerchantName() {
    return googleMerchantName;
  }

  public void setGoogleMerchantName(String googleMerchantName) {
    this.googleMerchantName = googleMerchantName;
  }

  public String getGoogleMerchantId() {
    return googleMerchantId;
  }

  public void setGoogleMerchantId(String googleMerchantId) {
    this.googleMerchantId = googleMerchantId;
  }

  public String getEnvironment() {
    return environment;
  }

  public void setEnvironment(String environment) {
    this.environment = environment;
  }
}
