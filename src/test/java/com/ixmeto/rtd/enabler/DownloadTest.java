/*
 * Runs TransactionController and ITSOFramework against a DownloadServer and a StandInCard
 * presented over Robolectric's NFC adapter. setUp configures the download URL and the device id
 * dev, and creates the card with one directory entry. tap() starts detection, dispatches the
 * card's tag and idles the looper so that Client records the detection. Tests queue card scripts
 * built by writes() on the server, start an operation, and block in Client.await() until
 * onComplete or onQueryComplete arrives. server.received() then shows, in order, what the server
 * was sent.
 */
package com.ixmeto.rtd.enabler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.os.Looper;

import com.ixmeto.rtd.enabler.callback.IDetectCardCallback;
import com.ixmeto.rtd.enabler.callback.IITSOFrameworkCallback;
import com.ixmeto.rtd.enabler.callback.ITransactionControllerCallback;
import com.ixmeto.rtd.enabler.common.ByteUtils;
import com.ixmeto.rtd.enabler.standin.DownloadServer;
import com.ixmeto.rtd.enabler.standin.StandInCard;
import com.ixmeto.rtd.enabler.types.Outcome;
import com.ixmeto.rtd.enabler.types.card.CardImages;
import com.ixmeto.rtd.enabler.types.card.CardInformation;
import com.ixmeto.rtd.enabler.types.card.itso.ITSOCard;
import com.ixmeto.rtd.enabler.types.itso.DirEntry;
import com.ixmeto.rtd.enabler.types.itso.Product;
import com.ixmeto.rtd.enabler.types.request.DeductStoredUseRequest;
import com.ixmeto.rtd.enabler.types.request.RequestHelper;
import com.ixmeto.rtd.enabler.types.response.DownloadStatusResponse;
import com.ixmeto.rtd.enabler.types.response.PendingRequests;
import com.ixmeto.rtd.enabler.types.response.ResponseMessage;
import com.ixmeto.rtd.enabler.types.response.StatusResponse;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.simpleframework.xml.core.Persister;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    private DownloadServer server;
    private StandInCard card;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        server = new DownloadServer("ACCEPTED", "COMPLETE");
        Map<String, String> config = new HashMap<>();
        config.put("DOWNLOAD_URL", DownloadServer.URL);
        config.put("DEVICE_ID", "dev");
        AndroidConfigManager.initialise(app, config, false);
        // This image holds one directory entry; writing sectors from cmd2Sectors(true, false) adds
        // a second.
        card = StandInCard.iso(CardImages.PARAM_EF, CardImages.cmd2Sectors(false, false));
    }

    @After
    public void tearDown() {
        // Each test gets its own server, which is closed here.
        server.close();
    }

    @Test
    public void pendingDownloadWritesAProductReadBackOnTheNextRead() throws Exception {
        Client client = tap();
        assertEquals(1, client.detected.getIPEHeaderList().size());
        // Queues a script that writes sectors 3, 13, 14 and 15 of the two-entry image, for the
        // pending-request run to send to the card.
        server.queue(writes(CardImages.cmd2Sectors(true, false), 3, 13, 14, 15));

        TransactionController.getInstance().performPendingRequests(client.isrn(), CardType.ITSO, client);
        assertEquals(Outcome.Code.SUCCESS, client.await().getCode());
        // the card in the field is read again before its next use
        CardSession active = CardDetector.getInstance().getActiveCard();
        assertEquals(2, ((ITSOCard) active).getCardInformation().getIPEHeaderList().size());

        // A fresh tap reads the rewritten card from scratch, and its two entries then yield two
        // products.
        client = tap();
        List<DirEntry> entries = client.detected.getIPEHeaderList();
        assertEquals(2, entries.size());
        ITSOFramework.getInstance().getProducts(client, entries.toArray(new DirEntry[0]));
        // Products arrive through onReadComplete on the main looper, so the looper is idled first.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, client.products.size());
    }

    @Test
    public void serverRejectingTheCardsAnswerFailsTheRun() {
        Client client = tap();
        // Here the select of sector 3 is paired with status 6A82 rather than the 9000 used by
        // writes(), and the run ends in ERROR_RTD_NOT_PERFORMED.
        server.queue(new DownloadServer.Download(null).command("00A4080002010300", "6A82"));
        TransactionController.getInstance().performPendingRequests(client.isrn(), CardType.ITSO, client);
        assertEquals(Outcome.Code.ERROR_RTD_NOT_PERFORMED, client.await().getCode());
    }

    @Test
    public void queryStatusAndCancelReachTheirCallbacks() {
        Client client = new Client();
        // A query ends through onQueryComplete, so await stops once query is set and returns a
        // null outcome here.
        TransactionController.getInstance().queryStatus("dev_1", QueryMode.REQUEST_ID, client);
        client.await();
        StatusResponse status = (StatusResponse) client.query.getResponses().get(0);
        assertEquals("dev_1", status.getRequestId());
        assertEquals(ResponseMessage.RequestOutcome.COMPLETE, status.getOutcome());

        client = new Client();
        TransactionController.getInstance().cancelRequest("dev_1", client);
        assertEquals(Outcome.Code.SUCCESS, client.await().getCode());
        // The cancel is the second message the server received; the status query was the first.
        assertTrue(server.received().get(1).contains("<Cancel>"));

        // With the update outcome set to REJECTED, the same cancel fails with
        // ERROR_RTD_NOT_PERFORMED.
        server.setUpdateOutcome("REJECTED");
        client = new Client();
        TransactionController.getInstance().cancelRequest("dev_1", client);
        assertEquals(Outcome.Code.ERROR_RTD_NOT_PERFORMED, client.await().getCode());
    }

    @Test
    public void invalidModifyRequestIsDeniedWithoutServerCall() {
        Client client = new Client();
        // A null ISRN fails parameter validation, so the request is denied before anything is
        // sent.
        TransactionController.getInstance().deductStoredUse(
                new DeductStoredUseRequest(null, CardType.ITSO, "07C00352-003D4D", "MyFlexiSeason", 1),
                DownloadMode.DOWNLOAD_SPECIFIC, client);
        assertEquals(Outcome.Code.DENIED_PARAMETER_VALIDATION, client.await().getCode());
        assertTrue(server.received().isEmpty());
    }

    @Test
    public void acceptedRequestIsPerformedUnderItsRequestId() {
        Client client = tap();
        // Only sector 3 is written for this request.
        server.queue(writes(CardImages.cmd2Sectors(true, false), 3));
        TransactionController.getInstance().deductStoredUse(
                new DeductStoredUseRequest(client.isrn(), CardType.ITSO, "07C00352-003D4D", "MyFlexiSeason", 1),
                DownloadMode.DOWNLOAD_SPECIFIC, client);
        Outcome outcome = client.await();

        assertEquals(Outcome.Code.SUCCESS, outcome.getCode());
        // The request id given to onRequestAccepted is the same one the final outcome carries.
        assertEquals(client.accepted, outcome.getRequestId());
        List<String> received = server.received();
        assertTrue(received.get(0).contains("<RequestId>" + client.accepted + "</RequestId>"));
        // Worked case: the second message is line-based text that starts with
        // START,1,ITSO,ANY,ANY, and ends with a REQUEST line naming the accepted id.
        assertTrue(received.get(1).startsWith("START,1,ITSO,ANY,ANY,"));
        assertTrue(received.get(1).endsWith("\nREQUEST," + client.accepted));
    }

    @Test
    public void requestIdsMadeInALoopDiffer() {
        Set<String> ids = new HashSet<>();
        for (int i = 0; i < 3; i++) {
            // Ids generated in quick succession must still differ: three calls must give three
            // distinct values.
            ids.add(RequestHelper.generateRequestId());
        }
        assertEquals(3, ids.size());
    }

    @Test
    public void answersWithoutEntriesGiveEmptyListsAndNoEntry() throws Exception {
        // Answers with no entries must give empty lists for repeated elements and null for single
        // optional ones.
        PendingRequests pending = new Persister().read(PendingRequests.class, "<PendingRequests><CardId>1</CardId></PendingRequests>");
        assertTrue(pending.getLoadProductResponses().isEmpty());
        assertNull(pending.getDeleteProductResponse());
        DownloadStatusResponse status = new Persister().read(DownloadStatusResponse.class, "<DownloadStatusResponse/>");
        assertTrue(status.getSTRResponses().isEmpty());
        assertNull(status.getLoadProductResponse());
    }

    /** A download that writes the given sectors of the image: select the sector, UPDATE BINARY (SFI 1) */
    public static DownloadServer.Download writes(byte[][] image, int... sectors) {
        DownloadServer.Download download = new DownloadServer.Download(null);
        // The length is written as a single byte, so each sector image must be at most 255 bytes.
        for (int s : sectors) {
            // Worked case: sector 3 gives the select 00A4080002010300, then an UPDATE BINARY with
            // header 00D68100, a one-byte length and the sector's bytes; each command expects
            // 9000.
            download.command("00A4080002" + "01" + ByteUtils.byteToString((byte) s) + "00", "9000")
                    .command("00D68100" + ByteUtils.byteToString((byte) image[s].length)
                            + ByteUtils.byteArrayToString(image[s]), "9000");
        }
        return download;
    }

    /** Presents the card and waits for its detection */
    private Client tap() {
        Client client = new Client();
        // Detection is restarted on every tap so that reader mode is on before the tag arrives.
        AndroidConfigManager.startDetection(activity);
        ITSOFramework.getInstance().detectCard(client, false, new String[0]);
        // Dispatches the card's tag as if the card had entered the field; the detection callback
        // then runs on the main looper.
        shadowOf(NfcAdapter.getDefaultAdapter(activity)).dispatchTagDiscovered(card.tag());
        shadowOf(Looper.getMainLooper()).idle();
        return client;
    }

    /** Plays the app: detection, reading and transaction callbacks */
    static final class Client implements IDetectCardCallback, IITSOFrameworkCallback, ITransactionControllerCallback {
        CardInformation detected;
        List<? extends Product> products;
        /**
         * outcome and query are volatile because await's loop reads them while callbacks may set
         * them from another thread.
         */
        volatile Outcome outcome;
        volatile ResponseMessage query;
        /**
         * Set by onRequestAccepted and compared with the outcome's request id.
         */
        String accepted;
        Outcome.Code error;

        String isrn() {
            return detected.getShellHeader().getISRN();
        }

        /** Runs the main looper (where the callbacks arrive) until the operation has ended */
        Outcome await() {
            // Waits at most ten seconds, and returns null if time runs out or only a query
            // completed.
            long end = System.currentTimeMillis() + 10000;
            while (outcome == null && query == null && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                // Hints that the loop is busy-waiting between looper runs.
                Thread.onSpinWait();
            }
            return outcome;
        }

        @Override
        public void onComplete(Outcome outcome) {
            this.outcome = outcome;
        }

        @Override
        public void onQueryComplete(ResponseMessage response) {
            query = response;
        }

        /**
         * These tests ignore retries, card removal and detection errors.
         */
        @Override
        public void onErrorRetrying(Outcome outcome) {
        }

        @Override
        public void onRequestAccepted(String requestId) {
            accepted = requestId;
        }

        @Override
        public void onCardDetected() {
        }

        @Override
        public void onCardDetected(CardInformation cardInformation) {
            detected = cardInformation;
        }

        @Override
        public void onCardRemoved(CardInformation cardInformation) {
        }

        @Override
        public void onCardDetectionError(Outcome.Code code) {
        }

        @Override
        public void onReadComplete(List<? extends Product> productList) {
            products = productList;
        }

        @Override
        public void onReadError(Outcome.Code code) {
            // Records read errors for frameworkWithoutCardOrEnabler in DetectionTest.
            error = code;
        }
    }
}
