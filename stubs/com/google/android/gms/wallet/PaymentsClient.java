// Stand-in for the Google Pay billing service. The payment sheet is never paid: the user cancels,
// unless a test sets paidNetwork (with paidCardDetails and paidHolderName); then the sheet hands back payment data for that card
// (when the request allows its network), with a fresh gateway token.
package com.google.android.gms.wallet;

import com.google.android.gms.tasks.Task;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentsClient {

    /** The card the user pays with; while the network is null the user cancels. Only tests set them. */
    public static volatile String paidNetwork;
    public static volatile String paidCardDetails;
    public static volatile String paidHolderName;

    final Wallet.WalletOptions options;

    PaymentsClient(Wallet.WalletOptions options) {
        this.options = options;
    }

    public Task<PaymentData> loadPaymentData(PaymentDataRequest request) {
        try {
            JSONObject method = request.json.getJSONArray("allowedPaymentMethods").getJSONObject(0);
            JSONObject parameters = method.getJSONObject("parameters");
            if (paidNetwork == null || !parameters.getJSONArray("allowedCardNetworks").toString().contains("\"" + paidNetwork + "\"")) {
                return new Task<>(null);
            }
            JSONObject info = new JSONObject()
                    .put("cardNetwork", paidNetwork)
                    .put("cardDetails", paidCardDetails);
            if (parameters.optBoolean("billingAddressRequired")) {
                info.put("billingAddress", new JSONObject().put("name", paidHolderName));
            }
            JSONObject token = new JSONObject()
                    .put("type", method.getJSONObject("tokenizationSpecification").getString("type"))
                    .put("token", UUID.randomUUID().toString());
            JSONObject paymentMethodData = new JSONObject()
                    .put("type", method.getString("type"))
                    .put("description", paidNetwork + " " + paidCardDetails)
                    .put("info", info)
                    .put("tokenizationData", token);
            return new Task<>(new PaymentData(new JSONObject()
                    .put("apiVersion", request.json.getInt("apiVersion"))
                    .put("apiVersionMinor", request.json.getInt("apiVersionMinor"))
                    .put("paymentMethodData", paymentMethodData).toString()));
        } catch (JSONException e) {
            return new Task<>(null);
        }
    }
}
