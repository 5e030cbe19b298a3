// Stand-in for the card-payment API server (https://mobileapi[.test].payments.example): HTTPS on
// 127.0.0.1:443 for one installation and its bearer token, reached through the hosts file and trust
// store settings of the test run. The stand-in servers' key (for its hosts and the ticket download
// server's) and the trust store (javax.net.ssl.trustStore) are made on first use. It declines every
// payment unless a test sets it paid; then it approves, registers the card under a new card token
// when the request asks, and first asks for a 3DS challenge when a test says so, approving on the
// resume.
package example.payments;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.time.Instant;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentApiServer {

    private final String installationId;
    private final String token;
    private final HttpsServer server;
    private final Map<String, JSONObject> cards = new ConcurrentHashMap<>();
    private final Map<String, JSONObject> challenged = new ConcurrentHashMap<>();
    /** Declines while false; only tests set it. */
    public volatile boolean paid;
    private volatile boolean challenge;
    private volatile JSONObject lastRequest;
    private volatile JSONObject lastAnswer;

    private PaymentApiServer(String installationId, String token, SSLContext ssl) throws IOException {
        this.installationId = installationId;
        this.token = token;
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::handle);
        server.start();
    }

    public static PaymentApiServer start(String installationId, String token) throws Exception {
        return new PaymentApiServer(installationId, token, tls());
    }

    /** TLS with the stand-in servers' key, made with the trust store that accepts it on first use */
    public static SSLContext tls() throws Exception {
        File trustStore = new File(System.getProperty("javax.net.ssl.trustStore"));
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        File keyStoreFile = new File(trustStore.getParentFile(), "server.p12");
        if (!trustStore.exists()) {
            trustStore.getParentFile().mkdirs();
            File cert = new File(trustStore.getParentFile(), "server.cer");
            keytool("-genkeypair", "-alias", "server", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-dname", "CN=mobileapi.test.payments.example",
                    "-ext", "SAN=dns:mobileapi.test.payments.example,dns:mobileapi.payments.example,dns:rtda-certauth.seft.ixmeto.com",
                    "-storetype", "PKCS12", "-keystore", keyStoreFile.getPath(), "-storepass", new String(password));
            keytool("-exportcert", "-alias", "server", "-keystore", keyStoreFile.getPath(),
                    "-storepass", new String(password), "-file", cert.getPath());
            keytool("-importcert", "-noprompt", "-alias", "server", "-file", cert.getPath(), "-storetype", "PKCS12",
                    "-keystore", trustStore.getPath(), "-storepass", new String(password));
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStoreFile)) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, password);
        // The JDK's TLS engine cannot initialise once Conscrypt is the first provider (as Robolectric
        // makes it in each test): take Conscrypt's when present, else initialise the JDK's now.
        Provider conscrypt = Security.getProvider("Conscrypt");
        SSLContext ssl = conscrypt != null ? SSLContext.getInstance("TLS", conscrypt) : SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);
        ssl.createSSLEngine();
        return ssl;
    }

    private static void keytool(String... args) throws Exception {
        String[] command = new String[args.length + 1];
        command[0] = System.getProperty("java.home") + "/bin/keytool";
        System.arraycopy(args, 0, command, 1, args.length);
        Process process = new ProcessBuilder(command).inheritIO().start();
        if (process.waitFor() != 0) {
            throw new IOException("keytool failed: " + String.join(" ", args));
        }
    }

    /** Test switch: ask for a 3DS challenge before approving. */
    public void setChallenge(boolean challenge) {
        this.challenge = challenge;
    }

    /** The body of the last request that reached a known installation. */
    public JSONObject lastRequest() {
        return lastRequest;
    }

    /** The answer to that request. */
    public JSONObject lastAnswer() {
        return lastAnswer;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        // path: /mobile/installations/{id}/payments | verify | transactions/{transactionId}/resume
        String[] path = exchange.getRequestURI().getPath().split("/");
        int status = 200;
        JSONObject answer;
        try {
            if (path.length < 5 || !"mobile".equals(path[1]) || !"installations".equals(path[2])
                    || !installationId.equals(path[3]) || !"POST".equals(exchange.getRequestMethod())) {
                status = 404;
                answer = reason("Not found");
            } else if (!("Bearer " + token).equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                status = 401;
                answer = reason("Unauthorized");
            } else {
                JSONObject body = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                lastRequest = body;
                String base = "https://" + exchange.getRequestHeaders().getFirst("Host") + "/mobile/installations/" + installationId;
                if (path.length == 5 && ("payments".equals(path[4]) || "verify".equals(path[4]))) {
                    answer = pay(body, "verify".equals(path[4]), base);
                } else if (path.length == 7 && "transactions".equals(path[4]) && "resume".equals(path[6])
                        && challenged.containsKey(path[5])) {
                    answer = resume(path[5], body);
                } else {
                    status = 404;
                    answer = reason("Not found");
                }
                lastAnswer = answer;
            }
        } catch (JSONException e) {
            status = 400;
            answer = reason(e.getMessage());
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JSONObject pay(JSONObject body, boolean verify, String base) throws JSONException {
        JSONObject request = body.getJSONObject("transaction");
        JSONObject method = body.getJSONObject("paymentMethod");
        String transactionId = UUID.randomUUID().toString();
        JSONObject transaction = new JSONObject().put("transactionId", transactionId);

        JSONObject card;
        if (method.has("card")) {
            String pan = method.getJSONObject("card").getString("pan");
            card = new JSONObject()
                    .put("cardScheme", pan.startsWith("4") ? "Visa" : pan.startsWith("5") ? "Mastercard" : "Unknown")
                    .put("lastFour", pan.substring(pan.length() - 4))
                    .put("expiryDate", method.getJSONObject("card").getString("expiryDate"));
        } else if (method.has("cardToken")) {
            card = cards.get(method.getJSONObject("cardToken").getString("token"));
        } else if (method.has("googlepay")) {
            method.getJSONObject("googlepay").getJSONObject("paymentData").getString("token");
            card = new JSONObject().put("cardScheme", method.getJSONObject("googlepay").getJSONObject("paymentMethod").getString("network"));
        } else {
            throw new JSONException("No payment method");
        }
        if (!paid || card == null) {
            return outcome(transaction, "FAILED", card == null ? "Unknown card token" : "Declined");
        }

        card = new JSONObject(card.toString());
        if (method.has("card") && method.getBoolean("registered")) {
            String cardToken = UUID.randomUUID().toString();
            cards.put(cardToken, new JSONObject(card.toString()));
            card.put("cardToken", cardToken);
        }
        transaction.put("transactionTime", Instant.now().toString())
                .put("amount", request.opt("amount"))
                .put("type", verify ? "VERIFY" : "PAYMENT")
                .put("merchantRef", request.opt("merchantRef"));
        JSONObject approved = outcome(transaction, "SUCCESS", "Approved").put("paymentMethod", new JSONObject().put("card", card));
        if (!challenge) {
            return approved;
        }
        challenged.put(transactionId, approved);
        return outcome(new JSONObject().put("transactionId", transactionId), "SUSPENDED", "3DS challenge")
                .put("threeDSRedirect", new JSONObject()
                        .put("acsUrl", base + "/transactions/" + transactionId + "/acs")
                        .put("md", transactionId)
                        .put("pareq", UUID.randomUUID().toString())
                        .put("termUrl", base + "/transactions/" + transactionId + "/term")
                        .put("sessionTimeout", 300)
                        .put("passiveTimeout", 30));
    }

    /** Approves a challenged transaction once the browser hands back the PaRes. */
    private JSONObject resume(String transactionId, JSONObject body) throws JSONException {
        if (body.getJSONObject("threeDSecureResponse").getString("pares").isEmpty()) {
            return outcome(new JSONObject().put("transactionId", transactionId), "FAILED", "3DS failed");
        }
        return challenged.remove(transactionId);
    }

    private static JSONObject outcome(JSONObject transaction, String status, String reasonMessage) throws JSONException {
        return new JSONObject().put("transaction", transaction)
                .put("outcome", new JSONObject().put("status", status).put("reasonMessage", reasonMessage));
    }

    private static JSONObject reason(String reasonMessage) {
        try {
            return new JSONObject().put("reasonMessage", reasonMessage);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
