/*
 * Drives PPOPayment end to end under Robolectric against a PaymentApiServer that is started once
 * for the class. The test class is itself the payment delegate: each callback is queued as a
 * [payment type, payload] pair, and result() waits for the next one while running the main looper.
 * payment() builds a payment the way the app does and wires it into HostActivity so that Google
 * Pay results reach it. setUp resets the shared server's paid and challenge flags, and tearDown
 * clears the static PaymentsClient result, so the tests do not depend on their order.
 */
package com.garlario.mobilesdk.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garlario.mobilesdk.R;
import com.google.android.gms.wallet.PaymentsClient;

import example.payments.PaymentApiServer;

import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PPOPaymentTest implements PPOPaymentDelegate {

    /** Hands the Google Pay sheet's result to the payment, as the SDK asks of its host activity. */
    public static class HostActivity extends Activity {
        /**
         * Set by payment(), because onActivityResult needs it before the Google Pay sheet answers.
         */
        PPOPayment payment;

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            payment.processGooglePayResponse(requestCode, resultCode, data);
        }
    }

    private static PaymentApiServer server;
    /**
     * A blocking queue, so result() can wait on it with a timeout.
     */
    private final LinkedBlockingQueue<Object[]> results = new LinkedBlockingQueue<>();
    private HostActivity activity;

    @BeforeClass
    public static void startServer() throws Exception {
        // The server accepts installation inst-1 with token token-1. A different token, such as
        // token-2 in wrongTokenFailsWithTheServersAnswer, is refused with 401.
        server = PaymentApiServer.start("inst-1", "token-1");
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        server.paid = false;
        server.setChallenge(false);
    }

    @After
    public void tearDown() {
        // A non-null paidNetwork makes the next Google Pay sheet return a payment instead of
        // cancelling, so it is cleared after every test.
        PaymentsClient.paidNetwork = null;
    }

    @Override
    public void cardPaymentProceedWithSuccess(PPOPaymentType paymentType, PPOPaymentResponse response) {
        results.add(new Object[] {paymentType, response});
    }

    @Override
    public void cardPaymentProceedWithFailure(PPOPaymentType paymentType, String reason) {
        results.add(new Object[] {paymentType, reason});
    }

    /** The next delegate call, running the UI thread meanwhile. */
    private Object[] result() throws InterruptedException {
        // Runs up to 500 rounds of idling the main looper and polling for 20 ms, roughly ten
        // seconds, before the test fails.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Object[] result = results.poll(20, TimeUnit.MILLISECONDS);
            if (result != null) {
                return result;
            }
        }
        throw new AssertionError("no payment result");
    }

    /** A payment as MainActivity builds it. */
    private PPOPayment payment(String token, PPOCard card) {
        // Builds a payment of 10.5 GBP. Callers can replace the card or customer, or set it to
        // null, on the returned builder.
        PPOPayment payment = new PPOPayment(this, activity)
                .setCredentials(new PPOCredentials(token, "inst-1", PPOEnvironment.PPOEnvironmentTesting))
                .setTransaction(new PPOTransaction().setCurrency("GBP").setAmount(10.5)
                        .setTransactionDescription("Ticket Purchase").setMerchantRef("ref-1")
                        .setIsRecurring("false").setIsDeferred("false"))
                .setCard(card)
                .setBillingAddress(new PPOBillingAddress().setLine1("1 High Street").setCity("Town")
                        .setPostcode("AB1 2CD").setCountryCode("GBR"))
                .setCustomer(new PPOCustomer().setEmail("a@b.example").setTelephone("0123456").setMerchantRef("cust-1"));
        activity.payment = payment;
        return payment;
    }

    private static PPOCard newCard() {
        // The card number keeps its spaces, and the expiry is the month and year separated by a
        // space.
        return new PPOCard().setPan("4111 1111 1111 1234").setCv2("123").setExpiryDate("12 30").setCardHolderName("Jo Smith");
    }

    @Test
    public void customFieldsAndBillingAddressReachTheServer() throws Exception {
        server.paid = true;
        // The custom field channel=app must arrive as customFields[0].channel, and the billing
        // postcode must arrive under paymentMethod.billingAddress.
        payment("token-1", newCard()).setCustomFields(new PPOCustomField().setName("channel").setValue("app")).processGuestPayment();

        assertEquals("SUCCESS", ((PPOPaymentResponse) result()[1]).processing.status);
        JSONObject request = server.lastRequest();
        assertEquals("app", request.getJSONArray("customFields").getJSONObject(0).getString("channel"));
        assertEquals("AB1 2CD", request.getJSONObject("paymentMethod").getJSONObject("billingAddress").getString("postcode"));
    }

    @Test
    public void paymentWithoutCustomerIsNotRegistered() throws Exception {
        server.paid = true;
        // With the customer removed, the request marks the payment method as not registered.
        payment("token-1", newCard()).setCustomer(null).processGuestPayment();

        assertEquals("SUCCESS", ((PPOPaymentResponse) result()[1]).processing.status);
        assertFalse(server.lastRequest().getJSONObject("paymentMethod").getBoolean("registered"));
    }

    @Test
    public void wrongTokenFailsWithTheServersAnswer() throws Exception {
        payment("token-2", newCard()).processGuestPayment();

        String reason = (String) result()[1];
        // The failure reason carries the server's status code. Passing the reason as the assertion
        // message shows it in full if the prefix differs.
        assertTrue(reason, reason.startsWith("Unexpected Response from Server - Status Code: 401"));
    }

    @Test
    public void verifyReachesItsCallback() throws Exception {
        server.paid = true;
        payment("token-1", newCard()).processVerifyRequest();

        Object[] result = result();
        assertEquals(PPOPaymentType.PPOVerify, result[0]);
        assertEquals("VERIFY", ((PPOPaymentResponse) result[1]).transaction.type);
    }

    /** Starts a challenged payment and returns the 3DS sheet's web view. */
    private WebView challenge() throws Exception {
        server.paid = true;
        server.setChallenge(true);
        payment("token-1", newCard()).processGuestPayment();
        // The 3DS sheet is shown asynchronously, so the loop polls for the dialog for up to about
        // ten seconds.
        for (int i = 0; i < 500 && ShadowDialog.getLatestDialog() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        assertNotNull(sheet.findViewById(R.id.cancelButton));
        // The challenge page loads in a WebView somewhere inside the dialog's view tree.
        return find(sheet.getWindow().getDecorView());
    }

    private static WebView find(View view) {
        // Searches depth-first and returns the first WebView found, or null. A view that is not a
        // ViewGroup ends the loop at once.
        if (view instanceof WebView) {
            return (WebView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = find(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void threeDSChallengeResumesAtTheTermUrl() throws Exception {
        WebView webView = challenge();
        // The server's last answer holds the ACS and term URLs that the SDK was told to open.
        JSONObject redirect = server.lastAnswer().getJSONObject("threeDSRedirect");
        WebViewClient client = shadowOf(webView).getWebViewClient();

        // the browser: the ACS page, then the term URL, whose page hands over the PaRes
        client.onPageFinished(webView, redirect.getString("acsUrl"));
        // When the term URL page finishes, the SDK evaluates JavaScript on it, and the test
        // answers that call itself.
        client.onPageFinished(webView, redirect.getString("termUrl"));
        // evaluateJavascript hands back a JSON value, so the PaRes arrives quoted. The next
        // assertions check that the server receives PARES-1 without the quotes.
        shadowOf(webView).getLastEvaluatedJavascriptCallback().onReceiveValue("\"PARES-1\"");

        Object[] result = result();
        assertEquals("SUCCESS", ((PPOPaymentResponse) result[1]).processing.status);
        assertEquals("PARES-1", server.lastRequest().getJSONObject("threeDSecureResponse").getString("pares"));
        // The sheet is dismissed once the challenge has completed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void cancellingTheChallengeFailsThePayment() throws Exception {
        challenge();

        // The sheet's cancel button ends the payment with a failure callback rather than a
        // response.
        ShadowDialog.getLatestDialog().findViewById(R.id.cancelButton).performClick();

        assertEquals("User cancelled 3DS process", result()[1]);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void googlePayIsCancelledUnlessPaid() throws Exception {
        PPOGooglePay googlePay = new PPOGooglePay("merchant-1", "Norbetia", Arrays.asList("VISA", "MASTERCARD"), Arrays.asList("GB"), activity);
        // The amount is passed in pence: 1050 becomes totalPrice 10.50, with two decimals.
        assertEquals("10.50", googlePay.getPaymentDataRequest(1050, "GB", "GBP").get()
                .getJSONObject("transactionInfo").getString("totalPrice"));

        // With no paidNetwork set, the sheet cancels and the failure reason is User Cancelled.
        googlePay.pay(payment("token-1", null).setPaymentType(PPOPaymentType.PPOGooglePayPayment));
        assertEquals("User Cancelled", result()[1]);

        server.paid = true;
        PaymentsClient.paidNetwork = "VISA";
        PaymentsClient.paidCardDetails = "1234";
        PaymentsClient.paidHolderName = "Jo Smith";
        // This payment sets no payment type, yet the callback below reports PPOGooglePayPayment.
        googlePay.pay(payment("token-1", null));

        Object[] result = result();
        assertEquals(PPOPaymentType.PPOGooglePayPayment, result[0]);
        // The card scheme in the response is the network that the sheet reported.
        assertEquals("VISA", ((PPOPaymentResponse) result[1]).paymentMethod.card.cardScheme);
    }
}
