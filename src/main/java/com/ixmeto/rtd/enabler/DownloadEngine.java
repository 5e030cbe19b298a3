package com.ixmeto.rtd.enabler;

import com.ixmeto.rtd.enabler.callback.ITransactionControllerCallback;
import com.ixmeto.rtd.enabler.common.ByteUtils;
import com.ixmeto.rtd.enabler.common.HttpUtils;
import com.ixmeto.rtd.enabler.types.Outcome;
import com.ixmeto.rtd.enabler.types.RTDEException;
import com.ixmeto.rtd.enabler.types.card.APDUResponse;
import com.ixmeto.rtd.enabler.types.card.itso.ITSOCard;
import com.ixmeto.rtd.enabler.types.request.CancelRequest;
import com.ixmeto.rtd.enabler.types.request.ModifyRequest;
import com.ixmeto.rtd.enabler.types.request.QueryRequest;
import com.ixmeto.rtd.enabler.types.request.Request;
import com.ixmeto.rtd.enabler.types.request.RequestHelper;
import com.ixmeto.rtd.enabler.types.request.RequestMessage;
import com.ixmeto.rtd.enabler.types.response.PendingRequests;
import com.ixmeto.rtd.enabler.types.response.ResponseMessage;
import com.ixmeto.rtd.enabler.types.response.UpdateRequestResponse;

import java.io.IOException;
import java.net.URL;
import java.net.URLDecoder;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.logging.Logger;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509KeyManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.simpleframework.xml.core.Persister;

/**
 * The download engine: talks to the download interface ({@link ConfigManager#getDownloadInterfaceURL()}) for
 * {@link TransactionController}. Every exchange is one HTTP POST to that URL; the answer must be 200. A client has a
 * {@link DownloadCookieJar} (one session per job), a {@link BasicAuthenticator} when the URL carries user-info, and
 * the client certificate set with {@link ConfigManager#setCertificateAlias(String)}, if any.
 * <p>
 * Modify, status and cancel requests go as a RequestMessage (text/xml); the answer is an UpdateRequestResponse
 * (modify, cancel) or a ResponseMessage (status).
 * <p>
 * Pending requests are a relay between the server and the card, in plain text (text/plain), one line per body:
 * <pre>
 * engine -> server   START,...                  the card's start message ({@link CardSession#generateStartMessage(int)}),
 *                                               followed by a second line REQUEST,&lt;requestId&gt; when a request id is given
 * server -> engine   APDU,&lt;hex&gt;[,&lt;hex&gt;...]      card commands: sent to the card in order ({@link CardSession#sendAPDUs(String...)})
 * engine -> server   RESP,&lt;hex&gt;[,&lt;hex&gt;...]      the card's full answers (data and status bytes), one per command
 * server -> engine   &lt;PendingRequests&gt;...       (XML) the end of the run: what was performed for this card / request
 * </pre>
 * A run the server ends without a card command had nothing pending (ERROR_RTD_NO_TXN). A server that rejects a
 * step (any status but 200) fails the run (ERROR_RTD_NOT_PERFORMED). After a card command the card is invalidated,
 * so the next read sees what was written.
 */
final class DownloadEngine {

    private static final Logger LOGGER = Logger.getLogger(DownloadEngine.class.getName());

    /** MessageVersion of the request messages */
    private static final int MESSAGE_VERSION = 1;
    /** Hits per second given in the start message (not given by the interface, any value is taken) */
    private static final int FREQUENCY = 1;

    private static final String APDU = "APDU,";
    private static final String RESP = "RESP";

    /**
     * Performs the pending requests of a card through the download server.
     *
     * @param cb        callback for onErrorRetrying
     * @param cardId    RTD id of the card, or null for the active card
     * @param requestId the request to perform, or null for all
     * @return the outcome of the run
     */
    Outcome performPendingRequests(ITransactionControllerCallback cb, String cardId, String requestId) {
        ITSOCard card = null;
        boolean written = false;
        try {
            card = findCard(cardId);
            if (card == null) {
                return new Outcome(null, Outcome.Code.ERROR_CM_NOT_PRESENT);
            }
            String body = card.generateStartMessage(FREQUENCY);
            if (requestId != null) {
                body += "\nREQUEST," + requestId;
            }
            OkHttpClient client = newClient();
            String reply = post(client, body, HttpUtils.CONTENT_TYPE_TEXT_PLAIN, cb);
            while (reply.startsWith(APDU)) {
                written = true;
                APDUResponse[] answers = card.sendAPDUs(reply.substring(APDU.length()).trim().split(","));
                StringBuilder answer = new StringBuilder(RESP);
                for (APDUResponse response : answers) {
                    answer.append(',').append(ByteUtils.byteArrayToString(response.getFullResponse()));
                }
                reply = post(client, answer.toString(), HttpUtils.CONTENT_TYPE_TEXT_PLAIN, null);
            }
            PendingRequests performed = new Persister().read(PendingRequests.class, reply);
            if (!written) {
                return new Outcome(null, Outcome.Code.ERROR_RTD_NO_TXN);
            }
            return new Outcome(null, Outcome.Code.SUCCESS, null, performed.getId());
        } catch (RTDEException e) {
            LOGGER.warning("Pending requests failed on the card: " + e.getMessage());
            return e.getOutcome();
        } catch (Exception e) {
            LOGGER.warning("Pending requests failed: " + e);
            return new Outcome(null, Outcome.Code.ERROR_RTD_NOT_PERFORMED, e.getMessage());
        } finally {
            if (written) {
                card.invalidate();
            }
        }
    }

    /**
     * Submits a modify request; once the server accepts it, performs it on the card (DOWNLOAD_SPECIFIC).
     */
    Outcome submitModifyRequest(DownloadMode mode, ITransactionControllerCallback cb, ModifyRequest request) {
        Outcome invalid = request.validate();
        if (invalid != null) {
            return invalid;
        }
        request.setRequestId(RequestHelper.generateRequestId());
        Outcome failed = update(request, request.getRequestId(), cb);
        if (failed != null) {
            return failed;
        }
        cb.onRequestAccepted(request.getRequestId());
        if (mode == DownloadMode.DOWNLOAD_SPECIFIC) {
            return performPendingRequests(cb, request.getCardId(), request.getRequestId());
        }
        return new Outcome(null, Outcome.Code.SUCCESS, null, request.getRequestId());
    }

    /**
     * Asks the server for the status of a request or card.
     */
    ResponseMessage queryStatus(String requestId, QueryMode mode, ITransactionControllerCallback cb) throws RTDEException {
        QueryRequest query = new QueryRequest(mode, requestId);
        Outcome invalid = query.validate();
        if (invalid != null) {
            throw new RTDEException(invalid, invalid.getHint());
        }
        try {
            return new Persister().read(ResponseMessage.class, send(query, cb));
        } catch (Exception e) {
            throw new RTDEException(new Outcome(null, Outcome.Code.ERROR_RTD_NOT_PERFORMED, e.getMessage(), requestId), e);
        }
    }

    /**
     * Asks the server to cancel a queued request.
     */
    Outcome cancelRequest(ITransactionControllerCallback cb, String requestId) {
        CancelRequest cancel = new CancelRequest(requestId);
        Outcome invalid = cancel.validate();
        if (invalid != null) {
            return invalid;
        }
        Outcome failed = update(cancel, requestId, cb);
        return failed != null ? failed : new Outcome(null, Outcome.Code.SUCCESS, null, requestId);
    }

    /**
     * Sends a modify or cancel request, answered by an UpdateRequestResponse.
     *
     * @return null when the server accepted it, else ERROR_RTD_NOT_PERFORMED
     */
    private Outcome update(Request request, String requestId, ITransactionControllerCallback cb) {
        try {
            UpdateRequestResponse response = new Persister().read(UpdateRequestResponse.class, send(request, cb));
            if (response.getOutcome() == ResponseMessage.UpdateOutcome.ACCEPTED) {
                return null;
            }
            return new Outcome(null, Outcome.Code.ERROR_RTD_NOT_PERFORMED, response.getFailureReason(), requestId);
        } catch (Exception e) {
            LOGGER.warning("Request " + requestId + " failed: " + e);
            return new Outcome(null, Outcome.Code.ERROR_RTD_NOT_PERFORMED, e.getMessage(), requestId);
        }
    }

    /**
     * The connected ITSO card whose RTD id is cardId; with no cardId, the active card.
     */
    private static ITSOCard findCard(String cardId) throws RTDEException {
        CardDetector detector = CardDetector.getInstance();
        if (cardId == null) {
            CardSession active = detector.getActiveCard();
            return active instanceof ITSOCard ? (ITSOCard) active : null;
        }
        for (ITSOCard card : detector.getCardsOfType(ITSOCard.class, false)) {
            if (cardId.equals(card.getRTDId())) {
                return card;
            }
        }
        return null;
    }

    /** Sends one request as a RequestMessage and returns the answer's body */
    private String send(Request request, ITransactionControllerCallback cb) throws IOException, GeneralSecurityException {
        String xml = RequestMessage.generateXML(MESSAGE_VERSION, ConfigManager.getInstance().getDeviceId(), request);
        return post(newClient(), xml, HttpUtils.CONTENT_TYPE_TEXT_XML, cb);
    }

    /**
     * POSTs a body to the download interface and returns the answer's body. With a callback, a connection that
     * fails is reported through onErrorRetrying and tried once more; only the first message of a job is retried.
     */
    private static String post(OkHttpClient client, String body, String contentType, ITransactionControllerCallback cb)
            throws IOException {
        okhttp3.Request request = new okhttp3.Request.Builder()
                .url(ConfigManager.getInstance().getDownloadInterfaceURL())
                .post(RequestBody.create(body, MediaType.get(contentType)))
                .build();
        Response response;
        try {
            response = client.newCall(request).execute();
        } catch (IOException e) {
            if (cb == null) {
                throw e;
            }
            LOGGER.warning("Download interface not reached, retrying: " + e);
            cb.onErrorRetrying(new Outcome(null, Outcome.Code.ERROR_RTD_NOT_PERFORMED, e.getMessage()));
            response = client.newCall(request).execute();
        }
        try {
            HttpUtils.checkValidAndThrow(response);
            return response.body().string();
        } finally {
            response.close();
        }
    }

    /** A client with a new cookie session, Basic credentials from the URL's user-info and the client certificate */
    private static OkHttpClient newClient() throws GeneralSecurityException, IOException {
        OkHttpClient.Builder builder = new OkHttpClient.Builder().cookieJar(new DownloadCookieJar());
        URL url = ConfigManager.getInstance().getDownloadInterfaceURL();
        if (url.getUserInfo() != null) {
            String[] credentials = url.getUserInfo().split(":", 2);
            builder.authenticator(new BasicAuthenticator(URLDecoder.decode(credentials[0], "UTF-8"),
                    credentials.length > 1 ? URLDecoder.decode(credentials[1], "UTF-8") : ""));
        }
        X509KeyManager keyManager = ConfigManager.getInstance().getCertificateKeyManager();
        if (keyManager != null) {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            TrustManager[] trustManagers = factory.getTrustManagers();
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(new KeyManager[] {keyManager}, trustManagers, null);
            builder.sslSocketFactory(context.getSocketFactory(), (X509TrustManager) trustManagers[0]);
        }
        return builder.build();
    }
}
