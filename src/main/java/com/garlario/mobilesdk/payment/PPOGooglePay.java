/*
 * Builds a Google Pay payment data request from merchant settings and a payment, shows the Google
 * Pay sheet, and turns the returned PaymentData into a PPOGooglePayPayment. The constructor stores
 * the merchant id, name, card networks and shipping countries, creates the PaymentsClient and
 * fills a map from ISO3 country codes to locales. pay converts the amount to cents and maps the
 * billing country to its two-letter code. It then assembles the request through
 * getPaymentDataRequest, which nests the base request, card method, tokenization, transaction,
 * merchant and shipping objects. The static buildGooglePayPayment parses the PaymentData that
 * comes back.
 */
package com.garlario.mobilesdk.payment;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.wallet.AutoResolveHelper;
import com.google.android.gms.wallet.PaymentData;
import com.google.android.gms.wallet.PaymentDataRequest;
import com.google.android.gms.wallet.PaymentsClient;
import com.google.android.gms.wallet.Wallet;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A class used for single step transactions Google Pay
 */
@SuppressWarnings("nls")
public class PPOGooglePay {

  public static final int PAYMENTS_ENVIRONMENT = 3;
  /**
   * Request code that AutoResolveHelper hands back, with the Google Pay result, to the activity's
   * onActivityResult.
   */
  public static final int LOAD_PAYMENT_DATA_REQUEST_CODE = 53;

  /**
   * Scale between major units and cents, used by pay to turn amounts into cents and by
   * centsToString to turn them back.
   */
  public static final BigDecimal CENTS_IN_A_UNIT = new BigDecimal(100d);

  private String merchantId;
  private String merchantName;
  private JSONArray allowedNetworks;
  /**
   * Kept as a list and turned into a fresh JSONArray each time a request is built.
   */
  private List<String> shippingSupportedCountries;

  private PaymentsClient paymentsClient;
  private Context context;
  /**
   * Keys are upper-case ISO3 codes such as GBR, and values are locales whose getCountry gives the
   * two-letter code such as GB; the constructor fills it once.
   */
  private HashMap<String, Locale> localeMap;

  /**
   * @param merchantId - id the your merchant account
   * @param merchantName - the name of your merchant account
   * @param allowedNetworks - an array of google pay compatible card networks
   * @param shippingSupportedCountries - a list of countries supported for shipping
   * @param context - typically just pass the activity
   */
  public PPOGooglePay(String merchantId, String merchantName, List<String> allowedNetworks,
      List<String> shippingSupportedCountries, Context context) {
    this.context = context;
    this.merchantId = merchantId;
    this.merchantName = merchantName;
    this.allowedNetworks = new JSONArray(allowedNetworks);
    this.shippingSupportedCountries = shippingSupportedCountries;
    // The context must be an Activity, since it is cast here and again in pay; any other Context
    // throws ClassCastException.
    paymentsClient = createPaymentsClient((Activity) this.context);
    initCountryCodeMapping();
  }

  /**
   * Asks Google Pay to tokenize the card for the pay360 gateway under this merchant id, so the
   * returned token is bound to that gateway account.
   */
  private JSONObject getGatewayTokenizationSpecification() throws JSONException {
    return new JSONObject() {{
      put("type", "PAYMENT_GATEWAY");
      put("parameters", new JSONObject() {{
        put("gateway", "pay360");
        put("gatewayMerchantId", merchantId);
      }});
    }};
  }

  private static JSONArray getAllowedCardAuthMethods() {
    return new JSONArray()
        .put("PAN_ONLY");
  }

  /**
   * Version 2.0 here matches the "2.0" that buildGooglePayPayment sets on each parsed payment.
   */
  private JSONObject getBaseRequest() throws JSONException {
    return new JSONObject()
        .put("apiVersion", 2)
        .put("apiVersionMinor", 0);
  }

  private PaymentsClient createPaymentsClient(Activity activity) {
    Wallet.WalletOptions walletOptions =
        new Wallet.WalletOptions.Builder().setEnvironment(PAYMENTS_ENVIRONMENT).build();
    return Wallet.getPaymentsClient(activity, walletOptions);
  }

  private JSONObject getBaseCardPaymentMethod() throws JSONException {
    JSONObject cardPaymentMethod = new JSONObject();
    cardPaymentMethod.put("type", "CARD");

    JSONObject parameters = new JSONObject();
    parameters.put("allowedAuthMethods", getAllowedCardAuthMethods());
    parameters.put("allowedCardNetworks", getAllowedCardNetworks());
    // A full billing address is requested because buildGooglePayPayment rejects responses whose
    // billing address lacks a name.
    parameters.put("billingAddressRequired", true);

    JSONObject billingAddressParameters = new JSONObject();
    billingAddressParameters.put("format", "FULL");

    parameters.put("billingAddressParameters", billingAddressParameters);

    cardPaymentMethod.put("parameters", parameters);

    return cardPaymentMethod;
  }

  private JSONObject getCardPaymentMethod() throws JSONException {
    JSONObject cardPaymentMethod = getBaseCardPaymentMethod();
    cardPaymentMethod.put("tokenizationSpecification", getGatewayTokenizationSpecification());
    return cardPaymentMethod;
  }

  private static JSONObject getTransactionInfo(String price, String countryCode, String currency)
      throws JSONException {
    JSONObject transactionInfo = new JSONObject();
    // The price arrives already formatted by centsToString, e.g. "10.50", and is marked FINAL.
    transactionInfo.put("totalPrice", price);
    transactionInfo.put("totalPriceStatus", "FINAL");
    transactionInfo.put("countryCode", countryCode);
    transactionInfo.put("currencyCode", currency);
    transactionInfo.put("checkoutOption", "COMPLETE_IMMEDIATE_PURCHASE");
    return transactionInfo;
  }

  /**
   * Extracts the PPOGooglePayPayment from the PaymentData
   * @param paymentData
   * @return PPOGooglePayPayment
   */
  public static PPOGooglePayPayment buildGooglePayPayment(PaymentData paymentData) {
    String json = paymentData.toJson();
    // Null when the PaymentData has no JSON; any missing key below also ends in null through the
    // catch, so callers must check for null.
    if (json == null) {
      return null;
    }
    try {

      JSONObject data = new JSONObject(json);

      JSONObject paymentMethodData = data.getJSONObject("paymentMethodData");
      JSONObject tokenData = paymentMethodData.getJSONObject("tokenizationData");
      String token = tokenData.getString("token");
      JSONObject info = paymentMethodData.getJSONObject("info");
      // The billing address name must be present, otherwise no payment is built
      info.getJSONObject("billingAddress").getString("name");
      String network = info.getString("cardNetwork");
      String displayName = paymentMethodData.getString("description");
      String details = paymentMethodData.getString("type");

      PPOGooglePayPayment payment = new PPOGooglePayPayment();
      payment.setToken(token);
      payment.setDisplayName(displayName);
      payment.setNetwork(network);
      payment.setDetails(details);
      payment.setApiVersion("2.0");
      return payment;
    } catch (JSONException e) {
      return null;
    }

  }

  /**
   * Used to present a Google Pay dialog
   * @param ppoPayment - convenience object that contains required data
   */
  public void pay(PPOPayment ppoPayment) throws IllegalArgumentException{

    // The amount passes through double and is rounded to the nearest cent, e.g. 10.5 gives 1050,
    // which getPaymentDataRequest turns back into "10.50".
    long amountInCents =
        Math.round(ppoPayment.getTransaction().getAmount().doubleValue() * CENTS_IN_A_UNIT.longValue());

    String currency = ppoPayment.getTransaction().getCurrency();

    String countryCode;
    try {
      // The billing country must be an upper-case ISO3 code, e.g. GBR maps to GB. An unknown code
      // gives null here, and the resulting NullPointerException is rethrown as
      // IllegalArgumentException, as is a missing billing address.
      countryCode = localeMap.get(ppoPayment.getBillingAddress().getCountryCode()).getCountry();
    } catch (Exception e) {
      throw new IllegalArgumentException("Invalid country code.");
    }

    // get throws NoSuchElementException if building the JSON failed and the Optional is empty.
    JSONObject json = getPaymentDataRequest(amountInCents, countryCode, currency).get();
    PaymentDataRequest request = PaymentDataRequest.fromJson(json.toString());

    if (request != null) {
      // Opens the Google Pay sheet; the outcome reaches the activity's onActivityResult under
      // LOAD_PAYMENT_DATA_REQUEST_CODE, and buildGooglePayPayment can parse its PaymentData.
      AutoResolveHelper
          .resolveTask(paymentsClient.loadPaymentData(request), (Activity) context, LOAD_PAYMENT_DATA_REQUEST_CODE);
    }

  }

  private JSONObject getMerchantInfo() throws JSONException {
    return new JSONObject().put("merchantName", merchantName);
  }

  private JSONArray getAllowedCardNetworks() {
    return this.allowedNetworks;
  }

  /**
   * Prepares the payment data request
   * @param amountInCents - value in cents
   * @param countryCode
   * @param currency
   * @return Optional<JSONObject>
   */
  public Optional<JSONObject> getPaymentDataRequest(long amountInCents, String countryCode,
      String currency) {
    String amount = centsToString(amountInCents);
    try {
      JSONObject paymentDataRequest = getBaseRequest();
      paymentDataRequest.put("allowedPaymentMethods", new JSONArray().put(getCardPaymentMethod()));
      paymentDataRequest.put("transactionInfo", getTransactionInfo(amount, countryCode, currency));
      paymentDataRequest.put("merchantInfo", getMerchantInfo());
      // A shipping address is always requested, limited to the configured countries and without a
      // phone number.
      paymentDataRequest.put("shippingAddressRequired", true);
      JSONObject shippingAddressParameters = new JSONObject();
      shippingAddressParameters.put("phoneNumberRequired", false);
      shippingAddressParameters.put("allowedCountryCodes", new JSONArray(shippingSupportedCountries));
      paymentDataRequest.put("shippingAddressParameters", shippingAddressParameters);
      return Optional.of(paymentDataRequest);
    } catch (JSONException e) {
      return Optional.empty();
    }
  }

  public String centsToString(long cents) {
    // Divides by 100 to two places, e.g. 1050 gives "10.50" and 5 gives "0.05"; a whole number of
    // cents divides exactly, so rounding never alters a digit.
    return new BigDecimal(cents).divide(CENTS_IN_A_UNIT, 2, RoundingMode.HALF_EVEN)
        .setScale(2, RoundingMode.HALF_EVEN).toString();
  }

  // Maps upper-case ISO3 country codes to their locales
  private void initCountryCodeMapping() {
    String[] isoCountries = Locale.getISOCountries();
    localeMap = new HashMap<String, Locale>(isoCountries.length);
    for (String iso : isoCountries) {
      Locale locale = new Locale("", iso);
      // Each two-letter region maps through getISO3Country to an upper-cased key, the form pay
      // looks up.
      localeMap.put(locale.getISO3Country().toUpperCase(), locale);
    }
  }
}
