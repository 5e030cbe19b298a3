/*
 * Builds payment requests for guest card, verify, stored-token and Google Pay flows from objects
 * supplied through chained setters, posts them, and turns the replies into delegate callbacks.
 * Each process method takes a URL from the credentials, a JSON body from createPaymentBody and
 * token/providerId headers, then registers this object as the HTTP callback.
 * responseReceivedWithSuccess maps the request type back to a payment type, reports FAILED
 * outcomes, stores the returned transaction ID, and then either starts a 3DS challenge or builds a
 * PPOPaymentResponse. After a successful challenge, resumePayment posts to a transaction-specific
 * URL under the same request type, so its reply passes through the same handler. Credentials and a
 * transaction must be set before any process call that can reach a non-failed reply.
 */
package com.garlario.mobilesdk.payment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.wallet.AutoResolveHelper;
import com.google.android.gms.wallet.PaymentData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as both the HTTP callback and the 3DS callback, so network replies and challenge results
 * for this payment come back to this same instance.
 */
public class PPOPayment implements PPOHttpRequestDelegate, PPOThreeDSDelegate {

    /**
     * Serialized into the request body, then given the server's transaction ID after each
     * non-failed reply; resumePayment reads that ID to build its URL.
     */
    private PPOTransaction transaction;
    private PPOCredentials credentials;
    private PPOCard card;
    private PPOGooglePayPayment googlePayPayment;
    private PPOCustomer customer;
    private PPOPaymentType paymentType;
    /**
     * Sent as the providerId header on every request, including the resume call after 3DS.
     */
    private String providerId;
    private Context context;
    /**
     * Package-private rather than private; receives the success and failure reports for every
     * flow.
     */
    PPOPaymentDelegate delegate;
    /**
     * Added to the body only for guest payments.
     */
    private PPOFinancialService financialService;

    private PPOBillingAddress billingAddress;
    /**
     * Replaced whenever a reply carries a threeDSRedirect; the field keeps the running challenge
     * referenced while it is in progress.
     */
    private PPOThreeDS threeDSController;
    /**
     * Stays null until the first setCustomFields call; while null, no customFields key is sent.
     */
    private ArrayList<PPOCustomField> customFields;

    public PPOPayment(PPOPaymentDelegate delegate, Context context) {
        // Delegate for receiving card payment response
        this.delegate = delegate;
        this.context = context;
    }

    /**
     * Appends rather than replaces: calling it with field A and then field B sends a two-element
     * customFields array, and adding the same field twice keeps both copies.
     */
    public PPOPayment setCustomFields(PPOCustomField value) {
        if (this.customFields == null) {
            this.customFields =
                    new ArrayList<PPOCustomField>();
        }
        this.customFields.add(value);
        return this;
    }

    public void processGuestPayment() throws JSONException {
        // Guest, token and Google Pay payments share this process URL; only the body shape and the
        // request type passed along differ.
        String url = PPOUrlManager.getPaymentProcessUrl(this.credentials.getEnvironment(), this.credentials.getInstallationId());

        // Create body for the request
        JSONObject requestBody = this.createPaymentBody(PPOPaymentType.PPOGuestPayment);

        // Create headers for the request
        JSONObject headers = new JSONObject();
        // If providerId was never set, org.json's put with a null value leaves the key out of the
        // headers.
        headers.put("token", this.credentials.getToken());
        headers.put("providerId", this.providerId);

        // Call guestPayment to process payment request
        PPOHttpRequestManager.requestWithURL(url, "POST", PPOAPIRequestType.PPOAPIRequestGuestPayment, headers, requestBody, this);
    }

    public void processVerifyRequest() throws JSONException {
        // Verify posts to its own URL, but the body and headers are built the same way as for a
        // payment.
        String url = PPOUrlManager.getVerifyUrl(this.credentials.getEnvironment(), this.credentials.getInstallationId());

        // Create body for the request
        JSONObject requestBody = this.createPaymentBody(PPOPaymentType.PPOVerify);

        // Create headers for the request
        JSONObject headers = new JSONObject();
        headers.put("token", this.credentials.getToken());
        headers.put("providerId", this.providerId);

        // Call verify to process verify request
        PPOHttpRequestManager.requestWithURL(url, "POST", PPOAPIRequestType.PPOAPIRequestVerify, headers, requestBody, this);
    }

    /**
     * The body for this flow places the card under the cardToken key instead of card.
     */
    public void processTokenPayment() throws JSONException {
        String url = PPOUrlManager.getPaymentProcessUrl(this.credentials.getEnvironment(), this.credentials.getInstallationId());

        // Create body for the request
        JSONObject requestBody = this.createPaymentBody(PPOPaymentType.PPOTokenPayment);

        // Create headers for the request
        JSONObject headers = new JSONObject();
        headers.put("token", this.credentials.getToken());
        headers.put("providerId", this.providerId);

        // Call tokenPayment to process token payment request
        PPOHttpRequestManager.requestWithURL(url, "POST", PPOAPIRequestType.PPOAPIRequestTokenPayment, headers, requestBody, this);
    }

    /**
     * Takes the request code, result code and Intent that an Activity result delivers, so it can
     * be called from the host's onActivityResult after the Google Pay sheet closes.
     */
    public void processGooglePayResponse(int requestCode, int resultCode, Intent data) {

        // Only results for the Google Pay request code are handled
        if (requestCode != PPOGooglePay.LOAD_PAYMENT_DATA_REQUEST_CODE) {
            return;
        }

        // Result codes other than these three are ignored. Failures here are reported under the
        // paymentType field from setPaymentType, so that setter is the only source of the type for
        // these callbacks.
        switch (resultCode) {
            case Activity.RESULT_OK:
                // The Google Pay data is stored before the request because createPaymentBody reads
                // googlePayPayment to fill the googlepay key.
                PPOGooglePayPayment googlePayPayment = PPOGooglePay.buildGooglePayPayment(PaymentData.getFromIntent(data));
                this.setGooglePayPayment(googlePayPayment);
                this.processGooglePayRequest();
                break;
            case Activity.RESULT_CANCELED:
                this.delegate.cardPaymentProceedWithFailure(this.paymentType, "User Cancelled");
                break;
            case AutoResolveHelper.RESULT_ERROR:
                Status status = AutoResolveHelper.getStatusFromIntent(data);
                this.delegate.cardPaymentProceedWithFailure(this.paymentType,  String.format("Error from GooglePay - Error code: %d", status.getStatusCode()));
                break;
        }
    }

    /**
     * Catches JSONException itself because its caller, processGooglePayResponse, declares no
     * checked exception.
     */
    private void processGooglePayRequest() {
        String url = PPOUrlManager.getPaymentProcessUrl(this.credentials.getEnvironment(), this.credentials.getInstallationId());

        // Create body for the request
        JSONObject requestBody = null;
        try {
            requestBody = this.createPaymentBody(PPOPaymentType.PPOGooglePayPayment);

            // Create headers for the request
            JSONObject headers = new JSONObject();
            headers.put("token", this.credentials.getToken());
            headers.put("providerId", this.providerId);

            // Call googlePayPayment to process google pay request
            PPOHttpRequestManager.requestWithURL(url, "POST", PPOAPIRequestType.PPOAPIRequestGooglePayPayment, headers, requestBody, this);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Second leg after a 3DS challenge. With a null pares the body is an empty JSON object;
     * otherwise it is {"threeDSecureResponse":{"pares":<value>}}.
     */
    private void resumePayment(String pares, PPOPaymentType paymentType) {
        String resumePaymentUrl = PPOUrlManager.getResumePaymentUrl(this.credentials.getEnvironment(), this.credentials.getInstallationId(), this.transaction.getTransactionId());

        try {
            JSONObject threeDSResponse = new JSONObject();
            if (pares != null) {
                threeDSResponse = new JSONObject().put("threeDSecureResponse", new JSONObject().put("pares", pares));
            }
            JSONObject headers = new JSONObject();
            headers.put("token", this.credentials.getToken());
            headers.put("providerId", this.providerId);

            // Determine relevant request type first
            PPOAPIRequestType apiRequestType = PPOAPIRequestType.PPOAPIRequestGuestPayment;
            switch (paymentType) {
                case PPOGuestPayment:
                    apiRequestType = PPOAPIRequestType.PPOAPIRequestGuestPayment;
                    break;
                case PPOVerify:
                    apiRequestType = PPOAPIRequestType.PPOAPIRequestVerify;
                    break;
                case PPOTokenPayment:
                    apiRequestType = PPOAPIRequestType.PPOAPIRequestTokenPayment;
                    break;
                case PPOGooglePayPayment:
                    apiRequestType = PPOAPIRequestType.PPOAPIRequestGooglePayPayment;
                    break;
            }
            // The reply returns through responseReceivedWithSuccess, which can start another
            // challenge or deliver the final response.
            PPOHttpRequestManager.requestWithURL(resumePaymentUrl, "POST", apiRequestType, headers, threeDSResponse, this);

        } catch (JSONException e) {
            e.printStackTrace();
            this.delegate.cardPaymentProceedWithFailure(paymentType, e.getLocalizedMessage());
        }

    }

    /**
     * Keys appear only when their source object is set, except deviceInfo, paymentMethod,
     * registered, sdkVersion and the two merchant app fields, which are written every time.
     */
    private JSONObject createPaymentBody(PPOPaymentType paymentType) throws JSONException {

        PPODeviceManager deviceManager = new PPODeviceManager(context.getApplicationContext());

        JSONObject body = new JSONObject();
        if (this.transaction != null) {
            body.put("transaction", this.transaction.jsonObjectRepresentation(paymentType));
        }

        // Financial service details go only into guest payment bodies.
        if (paymentType == PPOPaymentType.PPOGuestPayment) {
            if (this.financialService != null) {
                body.put("financialServices", this.financialService.jsonObjectRepresentation());
            }
        }

        if (this.customer != null) {
            body.put("customer", this.customer.jsonObjectRepresentation(paymentType));
        }

        if (this.customFields != null) {
            JSONArray fields = new JSONArray();
            for (PPOCustomField field : this.customFields) {
                fields.put(field.jsonObjectRepresentation());
            }
            body.put("customFields", fields);
        }

        PPODeviceInfo deviceInfo = new PPODeviceInfo(context);
        body.put("deviceInfo", deviceInfo.jsonObjectRepresentation());

        JSONObject paymentMethod = new JSONObject();
        // Chooses the payment-method key: a token payment sends the card as cardToken, Google Pay
        // sends googlepay even when no card is set, and guest or verify sends card. Without a card
        // on another flow, paymentMethod holds only billingAddress and registered.
        if (this.card != null || paymentType == PPOPaymentType.PPOGooglePayPayment) {
            if (paymentType == PPOPaymentType.PPOTokenPayment) {
                paymentMethod.put("cardToken", this.card.jsonObjectRepresentation(paymentType));
            } else if (paymentType == PPOPaymentType.PPOGooglePayPayment) {
                paymentMethod.put("googlepay", this.googlePayPayment.jsonObjectRepresentation());
            } else {
                paymentMethod.put("card", this.card.jsonObjectRepresentation(paymentType));
            }
        }
        if (this.billingAddress != null) {
            paymentMethod.put("billingAddress", this.billingAddress.jsonObjectRepresentation());
        }

        if (paymentType == PPOPaymentType.PPOGuestPayment && this.financialService != null) {
            body.put("financialServices", this.financialService.jsonObjectRepresentation());
        }

        // True only when a customer is set and reports a merchant reference; with no customer it
        // is false.
        paymentMethod.put("registered", this.customer != null && this.customer.hasMerchantRef());
        body.put("paymentMethod", paymentMethod);

        body.put("sdkVersion", deviceManager.getSdkVersion());
        body.put("merchantAppName", deviceManager.getMerchantAppName());
        body.put("merchantAppVersion", deviceManager.getMerchantAppVersion());

        return body;

    }

    /**
     * Called by the HTTP manager with the parsed reply body.
     */
    @Override
    public void responseReceivedWithSuccess(PPOAPIRequestType requestType, JSONObject output) {

        // Determine relevant payment type first for reporting filure
        PPOPaymentType paymentType = PPOPaymentType.PPOGuestPayment;
        // Only the payment type used in the callbacks depends on this mapping; the guest default
        // applies if none of the four cases matches.
        switch (requestType) {
            case PPOAPIRequestGuestPayment:
                paymentType = PPOPaymentType.PPOGuestPayment;
                break;
            case PPOAPIRequestVerify:
                paymentType = PPOPaymentType.PPOVerify;
                break;
            case PPOAPIRequestTokenPayment:
                paymentType = PPOPaymentType.PPOTokenPayment;
                break;
            case PPOAPIRequestGooglePayPayment:
                paymentType = PPOPaymentType.PPOGooglePayPayment;
                break;
        }

        PPOPaymentResponse response;
        try {
            // If outcome status is FAILED, inform user with failure.
            if ("FAILED".equals(output.getJSONObject("outcome").getString("status"))) {
                this.delegate.cardPaymentProceedWithFailure(paymentType, output.getJSONObject("outcome").getString("reasonMessage"));
                return;
            }
            // Stored before the 3DS branch because resumePayment builds its URL from this ID; this
            // line needs transaction to have been set.
            this.transaction.setTransactionId(output.getJSONObject("transaction").getString("transactionId"));

            // A threeDSRedirect means the payment is not finished. A new PPOThreeDS runs the
            // challenge and calls threeDSProcessSuccess or threeDSProcessFailure on this object
            // with the same payment type.
            if (output.has("threeDSRedirect")) {
                this.threeDSController = new PPOThreeDS(context, this, paymentType);
                this.threeDSController.set3DSParams(output.getJSONObject("threeDSRedirect"));
                this.threeDSController.run3DSProcess();
            } else {

                response = new PPOPaymentResponse();
                PPOPaymentResponseProcessing processing = new PPOPaymentResponseProcessing();
                PPOPaymentResponseTransaction transaction = new PPOPaymentResponseTransaction();
                PPOPaymentResponseMethod method = new PPOPaymentResponseMethod();
                PPOPaymentResponseCustomer customer = new PPOPaymentResponseCustomer();
                PPOPaymentResponseCard card = new PPOPaymentResponseCard();
                PPOPaymentResponseStoredMethod storedMethod = new PPOPaymentResponseStoredMethod();

                // Each card field is copied only when present. If paymentMethod has no card
                // object, getJSONObject throws, and the catch reports a failure.
                if (output.has("paymentMethod") && output.getJSONObject("paymentMethod").getJSONObject("card").has("cardScheme")) {
                    card.cardScheme = output.getJSONObject("paymentMethod").getJSONObject("card").getString("cardScheme");
                }

                if (output.has("paymentMethod") && output.getJSONObject("paymentMethod").getJSONObject("card").has("cardUsageType")) {
                    card.cardType = output.getJSONObject("paymentMethod").getJSONObject("card").getString("cardUsageType");
                }

                if (output.has("paymentMethod") && output.getJSONObject("paymentMethod").getJSONObject("card").has("lastFour")) {
                    card.lastFour = output.getJSONObject("paymentMethod").getJSONObject("card").getString("lastFour");
                }

                if (output.has("paymentMethod") && output.getJSONObject("paymentMethod").getJSONObject("card").has("expiryDate")) {
                    card.expiryDate = output.getJSONObject("paymentMethod").getJSONObject("card").getString("expiryDate");
                }

                // storedMethod is attached only when a cardToken is returned; otherwise
                // method.storedMethod stays null.
                if (output.has("paymentMethod") && output.getJSONObject("paymentMethod").getJSONObject("card").has("cardToken")) {
                    storedMethod.token = output.getJSONObject("paymentMethod").getJSONObject("card").getString("cardToken");
                    method.storedMethod = storedMethod;
                }

                // The card object is always attached, even when every field in it is null.
                method.card = card;
                response.paymentMethod = method;

                // processing.status holds the non-FAILED status, and result holds the
                // reasonMessage if one was sent.
                if (output.has("outcome")) {

                    if (output.getJSONObject("outcome").has("status")) {
                        processing.status = output.getJSONObject("outcome").getString("status");
                    }

                    if (output.getJSONObject("outcome").has("reasonMessage")) {
                        processing.result = output.getJSONObject("outcome").getString("reasonMessage");
                    }
                    response.processing = processing;
                }

                if (output.has("transaction") && output.getJSONObject("transaction").has("transactionId")) {
                    transaction.transactionId = output.getJSONObject("transaction").getString("transactionId");
                }

                if (output.has("transaction") && output.getJSONObject("transaction").has("transactionTime")) {
                    transaction.transactionTime = output.getJSONObject("transaction").getString("transactionTime");
                }

                if (output.has("transaction") && output.getJSONObject("transaction").has("amount")) {
                    transaction.amount = output.getJSONObject("transaction").getString("amount");
                }

                if (output.has("transaction") && output.getJSONObject("transaction").has("type")) {
                    transaction.type = output.getJSONObject("transaction").getString("type");
                }

                response.transaction = transaction;

                // The merchant reference is read from the transaction object of the reply, not
                // from a customer object.
                if (output.has("transaction") &&  output.getJSONObject("transaction").has("merchantRef")) {
                    customer.merchantRef = output.getJSONObject("transaction").getString("merchantRef");
                }

                response.customer = customer;

                this.delegate.cardPaymentProceedWithSuccess(paymentType, response);
            }
        } catch (JSONException e) {
            this.delegate.cardPaymentProceedWithFailure(paymentType, e.getLocalizedMessage());
        }

    }

    /**
     * Uses the same request-to-payment-type mapping as the success handler and forwards the reason
     * unchanged.
     */
    @Override
    public void responseReceivedWithFailure(PPOAPIRequestType requestType, String reason) {

        // Determine relevant payment type first
        PPOPaymentType paymentType = PPOPaymentType.PPOGuestPayment;
        switch (requestType) {
            case PPOAPIRequestGuestPayment:
                paymentType = PPOPaymentType.PPOGuestPayment;
                break;
            case PPOAPIRequestVerify:
                paymentType = PPOPaymentType.PPOVerify;
                break;
            case PPOAPIRequestTokenPayment:
                paymentType = PPOPaymentType.PPOTokenPayment;
                break;
            case PPOAPIRequestGooglePayPayment:
                paymentType = PPOPaymentType.PPOGooglePayPayment;
                break;
        }

        this.delegate.cardPaymentProceedWithFailure(paymentType, reason);
    }

    /**
     * @param threeDSResult
     * 3DS process success callback.
     */
    @Override
    public void threeDSProcessSuccess(JSONObject threeDSResult, PPOPaymentType paymentType) {

        // A null result resumes with an empty body; otherwise the pares string taken from the
        // result is forwarded.
        try {
            if (threeDSResult != null) {
                this.resumePayment(threeDSResult.getString("pares"), paymentType);
            } else {
                this.resumePayment(null, paymentType);
            }
        } catch (JSONException e) {

        }
    }

    /**
     * @param reason
     * 3DS process failure callback.
     */
    @Override
    public void threeDSProcessFailure(String reason, PPOPaymentType paymentType) {

        // Passes the challenge's failure reason straight to the delegate under the flow's payment
        // type.
        this.delegate.cardPaymentProceedWithFailure(paymentType, reason);
    }

    public PPOBillingAddress getBillingAddress() {
        return billingAddress;
    }

    public PPOCard getCard() {
        return card;
    }

    public PPOTransaction getTransaction() {
        return transaction;
    }

    /**
     * Every setter returns this, so a payment can be configured in one chained expression before a
     * process call.
     */
    public PPOPayment setBillingAddress(PPOBillingAddress billingAddress) {
        this.billingAddress = billingAddress;
        return this;
    }

    public PPOPayment setCard(PPOCard card) {
        this.card = card;
        return this;
    }

    public PPOPayment setCredentials(PPOCredentials credentials) {
        this.credentials = credentials;
        return this;
    }

    public PPOPayment setCustomer(PPOCustomer customer) {
        this.customer = customer;
        return this;
    }

    public PPOPayment setFinancialService(PPOFinancialService financialService) {
        this.financialService = financialService;
        return this;
    }

    public PPOPayment setGooglePayPayment(PPOGooglePayPayment googlePayPayment) {
        this.googlePayPayment = googlePayPayment;
        return this;
    }

    /**
     * Read only when reporting Google Pay cancellations and errors in processGooglePayResponse.
     */
    public PPOPayment setPaymentType(PPOPaymentType paymentType) {
        this.paymentType = paymentType;
        return this;
    }

    public PPOPayment setProviderId(String providerId) {
        this.providerId = providerId;
        return this;
    }

    public PPOPayment setTransaction(PPOTransaction transaction) {
        this.transaction = transaction;
        return this;
    }
}
