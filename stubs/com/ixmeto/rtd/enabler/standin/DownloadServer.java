// Stand-in for the ticket download server (the SDK's DOWNLOAD_URL, the production one the app's manifest names):
// HTTPS on port 443 of the address the hosts file gives its host (127.0.0.2, so the payment stand-in may listen at
// once), with the stand-in servers' key (example.payments.PaymentApiServer.tls). It answers the download engine
// (com.ixmeto.rtd.enabler.DownloadEngine, whose doc gives the relay framing). Pending downloads come from a queue
// the caller fills, each a list of card commands with the answers the card must give; an empty queue means no
// transaction. Modify, status and cancel requests get the outcome the caller set.
package com.ixmeto.rtd.enabler.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import example.payments.PaymentApiServer;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class DownloadServer implements Closeable {

    /** One pending download: card commands, each with the full answer (hex, data and status) the card must give */
    public static final class Download {
        String requestId;
        final List<String[]> steps = new ArrayList<>();
        /** The step the card is at */
        int position;

        /** @param requestId the request it performs, or null for any */
        public Download(String requestId) {
            this.requestId = requestId;
        }

        public Download command(String apdu, String answer) {
            steps.add(new String[] {apdu, answer});
            return this;
        }
    }

    private static final Pattern REQUEST_ID = Pattern.compile("<RequestId>([^<]*)</RequestId>");
    private static final Pattern CARD_ID = Pattern.compile("<CardId>([^<]*)</CardId>");
    private static final Pattern SESSION = Pattern.compile("session=(\\d+)");

    /** The production DOWNLOAD_URL, which this server answers */
    public static final String URL = "https://rtda-certauth.seft.ixmeto.com/isas/download";

    private final HttpsServer server;
    private final LinkedList<Download> queue = new LinkedList<>();
    private final Map<String, Download> sessions = new HashMap<>();
    private final List<String> received = Collections.synchronizedList(new ArrayList<String>());
    private volatile String updateOutcome;
    private final String statusOutcome;
    private int nextSession;

    public DownloadServer(String updateOutcome, String statusOutcome) throws Exception {
        this.updateOutcome = updateOutcome;
        this.statusOutcome = statusOutcome;
        URL url = new URL(URL);
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName(url.getHost()), 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(PaymentApiServer.tls()));
        server.createContext(url.getPath(), this::handle);
        server.start();
    }

    public synchronized void queue(Download download) {
        queue.add(download);
    }

    /** UpdateOutcome name given to modify and cancel requests */
    public void setUpdateOutcome(String outcome) {
        updateOutcome = outcome;
    }

    /** Bodies of the requests received, in order */
    public List<String> received() {
        return new ArrayList<>(received);
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        received.add(body);
        int code = HttpURLConnection.HTTP_OK;
        String reply;
        synchronized (this) {
            if (body.startsWith("START,")) {
                String[] lines = body.split("\n");
                Download download = take(lines.length > 1 ? lines[1].substring("REQUEST,".length()) : null);
                if (download == null || download.steps.isEmpty()) {
                    reply = "<PendingRequests/>";
                } else {
                    String session = String.valueOf(++nextSession);
                    sessions.put(session, download);
                    exchange.getResponseHeaders().add("Set-Cookie", "session=" + session + "; Path=/");
                    reply = "APDU," + download.steps.get(0)[0];
                }
            } else if (body.startsWith("RESP,")) {
                String session = find(SESSION, exchange.getRequestHeaders().getFirst("Cookie"));
                Download download = sessions.get(session);
                if (download == null) {
                    code = HttpURLConnection.HTTP_BAD_REQUEST;
                    reply = "no session";
                } else {
                    String expected = download.steps.get(download.position)[1];
                    String answer = body.substring("RESP,".length()).trim();
                    if (!answer.equalsIgnoreCase(expected)) {
                        sessions.remove(session);
                        code = HttpURLConnection.HTTP_CONFLICT;
                        reply = "card answered " + answer + ", expected " + expected;
                    } else if (++download.position < download.steps.size()) {
                        reply = "APDU," + download.steps.get(download.position)[0];
                    } else {
                        sessions.remove(session);
                        reply = "<PendingRequests>" + (download.requestId == null ? ""
                                : "<RequestId>" + download.requestId + "</RequestId>")
                                + "<CardType>ITSO</CardType></PendingRequests>";
                    }
                }
            } else {
                String requestId = find(REQUEST_ID, body);
                if (body.contains("<Status")) {
                    reply = "<ResponseMessage><MessageHeader><MessageVersion>1</MessageVersion></MessageHeader>"
                            + "<StatusResponse><RequestId>" + (requestId != null ? requestId : find(CARD_ID, body))
                            + "</RequestId><Outcome>" + statusOutcome + "</Outcome></StatusResponse></ResponseMessage>";
                } else {
                    reply = "<UpdateRequestResponse>" + (requestId == null ? "" : "<RequestId>" + requestId
                            + "</RequestId>") + "<Outcome>" + updateOutcome + "</Outcome></UpdateRequestResponse>";
                }
            }
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The first queued download for the request (any, without one) */
    private Download take(String requestId) {
        for (Iterator<Download> it = queue.iterator(); it.hasNext(); ) {
            Download download = it.next();
            if (requestId == null || download.requestId == null || download.requestId.equals(requestId)) {
                it.remove();
                if (download.requestId == null) {
                    download.requestId = requestId;
                }
                return download;
            }
        }
        return null;
    }

    private static String find(Pattern pattern, String text) {
        Matcher matcher = pattern.matcher(text == null ? "" : text);
        return matcher.find() ? matcher.group(1) : null;
    }
}
