// Stand-in for the Braintree client library (billing service): an address handed back with a nonce.
package com.braintreepayments.api;

import java.io.Serializable;

public class PostalAddress implements Serializable {
  private final String recipientName;
  private final String streetAddress;
  private final String locality;
  private final String postalCode;
  private final String region;
  private final String countryCodeAlpha2;

  public PostalAddress(String recipientName, String streetAddress, String locality, String postalCode,
      String region, String countryCodeAlpha2) {
    this.recipientName = recipientName;
    this.streetAddress = streetAddress;
    this.locality = locality;
    this.postalCode = postalCode;
    this.region = region;
    this.countryCodeAlpha2 = countryCodeAlpha2;
  }

  public String getRecipientName() {
    return recipientName;
  }

  public String getStreetAddress() {
    return streetAddress;
  }

  public String getLocality() {
    return locality;
  }

  public String getPostalCode() {
    return postalCode;
  }

  public String getRegion() {
    return region;
  }

  public String getCountryCodeAlpha2() {
    return countryCodeAlpha2;
  }
}
