/*
 * Accepts card and product transaction requests and runs each one on its own background thread
 * against this controller's DownloadEngine, reporting results through an
 * ITransactionControllerCallback. Every change-type request goes through ModifyOperation, while
 * pending-request runs, status queries and cancels each have their own Operation subclass. One
 * static AtomicBoolean shared by all Operation subclasses allows only one operation at a time: the
 * Operation constructor claims it in the caller's thread and throws IllegalStateException if it is
 * already held. The public methods return as soon as the thread is started, and results arrive
 * later on the worker thread.
 */
package com.ixmeto.rtd.enabler;

import com.ixmeto.rtd.enabler.callback.ITransactionControllerCallback;
import com.ixmeto.rtd.enabler.types.Outcome;
import com.ixmeto.rtd.enabler.types.RTDEException;
import com.ixmeto.rtd.enabler.types.request.ActivateStoredUseRequest;
import com.ixmeto.rtd.enabler.types.request.AddSTRRequest;
import com.ixmeto.rtd.enabler.types.request.AddStoredUseRequest;
import com.ixmeto.rtd.enabler.types.request.DeductSTRRequest;
import com.ixmeto.rtd.enabler.types.request.DeductStoredUseRequest;
import com.ixmeto.rtd.enabler.types.request.DeleteProductRequest;
import com.ixmeto.rtd.enabler.types.request.LoadProductRequest;
import com.ixmeto.rtd.enabler.types.request.ModifyRequest;
import com.ixmeto.rtd.enabler.types.request.UpdatePassExpiryDateRequest;
import com.ixmeto.rtd.enabler.types.response.ResponseMessage;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Instances are obtained through getInstance, which hands out the one held by ConfigManager; the
 * protected constructor keeps other classes in the package hierarchy from bypassing that.
 */
public class TransactionController implements ITransactionController {
    private static int counterA = 0;
    private static int counterB = 1;
    /**
     * Owned per controller; modify and pending operations receive it as a constructor argument,
     * while query and cancel reach it through downloadEngineOf.
     */
    private final DownloadEngine downloadEngine = new DownloadEngine();

    // Returns the controller's download engine, advancing the shared counters
    static DownloadEngine downloadEngineOf(TransactionController controller) {
        int i = counterB + 13;
        counterA = i % 128;
        int i3 = counterA + 97;
        counterB = i3 % 128;
        return controller.downloadEngine;
    }

    /**
     * Does not create a controller itself; whatever ConfigManager returns, including null, is
     * passed straight back.
     */
    public static ITransactionController getInstance() {
        int i = counterA + 43;
        counterB = i % 128;
        if (i % 2 == 0) {
            ConfigManager.getInstance().getTransactionControllerInstance();
            Object obj = null;
            obj.getClass();
        }
        return ConfigManager.getInstance().getTransactionControllerInstance();
    }

    protected TransactionController() {
    }

    @Override
    public void addStoredUse(AddStoredUseRequest addStoredUseRequest, DownloadMode mode, ITransactionControllerCallback callback) {
        // Building the operation claims the shared running flag. If another operation is still in
        // progress, IllegalStateException is thrown here in the calling thread and no thread is
        // started.
        new ModifyOperation(this.downloadEngine, mode, callback, addStoredUseRequest).start();
        int i = counterA + 25;
        counterB = i % 128;
    }

    @Override
    public void deductStoredUse(DeductStoredUseRequest deductStoredUseRequest, DownloadMode mode, ITransactionControllerCallback callback) {
        // Same path as addStoredUse; every change request reaches the engine as a plain
        // ModifyRequest along with the chosen download mode.
        new ModifyOperation(this.downloadEngine, mode, callback, deductStoredUseRequest).start();
        int i = counterB + 119;
        counterA = i % 128;
    }

    @Override
    public void activateStoredUse(ActivateStoredUseRequest activateStoredUseRequest, DownloadMode mode, ITransactionControllerCallback callback) {
        // Same path as addStoredUse, so it is rejected while any other operation of any kind is
        // still running.
        new ModifyOperation(this.downloadEngine, mode, callback, activateStoredUseRequest).start();
        int i = counterB + 93;
        counterA = i % 128;
    }

    @Override //com.ixmeto.rtd.enabler.ITransactionController
    public void addStrValue(AddSTRRequest addSTRRequest, DownloadMode mode, ITransactionControllerCallback callback) {
        // Same path as addStoredUse.
        new ModifyOperation(this.downloadEngine, mode, callback, addSTRRequest).start();
        int i = counterB + 39;
        counterA = i % 128;
        if (i % 2 != 0) {
            Object obj = null;
            obj.getClass();
        }
    }

    @Override //com.ixmeto.rtd.enabler.ITransactionController
    public void deductStrValue(DeductSTRRequest deductSTRRequest, DownloadMode mode, ITransactionControllerCallback callback) {
        // Same path as addStoredUse.
        new ModifyOperation(this.downloadEngine, mode, callback, deductSTRRequest).start();
        int i = counterA + 95;
        counterB = i % 128;
    }

    @Override //com.ixmeto.rtd.enabler.ITransactionController
    public void deleteProduct(DeleteProductRequest deleteProductRequest, DownloadMode mode, ITransactionControllerCallback callback) {
        // Same path as addStoredUse.
        new ModifyOperation(this.downloadEngine, mode, callback, deleteProductRequest).start();
        int i = counterB + 89;
        counterA = i % 128;
    }

    @Override //com.ixmeto.rtd.enabler.ITransactionController
    public void loadProduct(LoadProductRequest loadProductRequest, DownloadMode mode, ITransactionControllerCallback callback) {
        // Same path as addStoredUse.
        new ModifyOperation(this.downloadEngine, mode, callback, loadProductRequest).start();
        int i = counterB + 109;
        counterA = i % 128;
    }

    @Override // com.ixmeto.rtd.enabler.ITransactionController
    public void updatePassExpiryDate(UpdatePassExpiryDateRequest updatePassExpiryDateRequest, DownloadMode mode, ITransactionControllerCallback callback) {
        // Same path as addStoredUse.
        new ModifyOperation(this.downloadEngine, mode, callback, updatePassExpiryDateRequest).start();
        int i = counterB + 107;
        counterA = i % 128;
    }

    @Override // com.ixmeto.rtd.enabler.ITransactionController
    public void performPendingRequests(ITransactionControllerCallback callback) {
        // The constructor order is (downloadEngine, callback, cardId, cardType, requestId). The
        // overloads pass null for whatever they do not take. With no arguments, all three are
        // null.
        new PerformPendingRequests(this.downloadEngine, callback, null, null, null).start();
        int i = counterA + 5;
        counterB = i % 128;
        if (i % 2 == 0) {
            int i2 = 15 / 0;
        }
    }

    @Override // com.ixmeto.rtd.enabler.ITransactionController
    public void performPendingRequests(String requestId, ITransactionControllerCallback callback) {
        // Narrows the run to one request id; card id and card type stay null.
        new PerformPendingRequests(this.downloadEngine, callback, null, null, requestId).start();
        int i = counterA + 85;
        counterB = i % 128;
    }

    @Override // com.ixmeto.rtd.enabler.ITransactionController
    public void performPendingRequests(String cardId, CardType cardType, ITransactionControllerCallback callback) {
        // Narrows the run to one card; the request id stays null.
        new PerformPendingRequests(this.downloadEngine, callback, cardId, cardType, null).start();
        int i = counterB + 111;
        counterA = i % 128;
    }

    @Override // com.ixmeto.rtd.enabler.ITransactionController
    public void performPendingRequests(String reqId, String cardId, CardType cardType, ITransactionControllerCallback callback) {
        // Passes both a request id and a card, so the engine gets both filters at once.
        new PerformPendingRequests(this.downloadEngine, callback, cardId, cardType, reqId).start();
        int i = counterB + 57;
        counterA = i % 128;
        if (i % 2 != 0) {
            Object obj = null;
            obj.getClass();
        }
    }

    @Override // com.ixmeto.rtd.enabler.ITransactionController
    public void queryStatus(String reqId, QueryMode queryMode, ITransactionControllerCallback callback) {
        // Query and cancel take the download engine from the enclosing controller, not from a
        // constructor argument.
        new QueryStatusOperation(callback, queryMode, reqId).start();
        int i = counterA + 77;
        counterB = i % 128;
    }

    @Override // com.ixmeto.rtd.enabler.ITransactionController
    public void cancelRequest(String reqId, ITransactionControllerCallback callback) {
        // Like every other operation, fails with IllegalStateException if an earlier operation has
        // not yet cleared the running flag.
        new CancelOperation(callback, reqId).start();
        int i = counterA + 35;
        counterB = i % 128;
    }

    /**
     * Base for all worker threads, holding no per-instance state. Its only job is to claim the
     * shared running flag before a subclass's fields are set.
     */
    abstract static class Operation extends Thread {
        private static int counterC = 1;
        private static int counterD = 0;
        /**
         * Static, so it is shared by every subclass and by every controller instance in the
         * process: a query started on one controller blocks a modify on another until the flag is
         * cleared.
         */
        protected static final AtomicBoolean running = new AtomicBoolean();

        static {
            int i = counterC + 99;
            counterD = i % 128;
        }

        public Operation() {
            // compareAndSet makes the claim atomic. If two callers race, exactly one sees false
            // and flips it to true, and the other gets the exception.
            if (!running.compareAndSet(false, true)) {
                throw new IllegalStateException("An operation is already running");
            }
        }
    }

    /**
     * Inner (non-static) class, so it can only be created from a controller instance; it carries
     * its own engine reference rather than using the enclosing one.
     */
    final class PerformPendingRequests extends Operation {
        private static int counterE = 0;
        private static int counterF = 1;
        private final ITransactionControllerCallback callback;
        private final String cardId;
        private final CardType cardType;
        private final String requestId;
        private final DownloadEngine downloadEngine;

        public PerformPendingRequests(DownloadEngine downloadEngine,
                                      ITransactionControllerCallback callback,
                                      String cardId, CardType cardType, String requestId) {
            this.callback = callback;
            this.cardId = cardId;
            this.cardType = cardType;
            this.requestId = requestId;
            this.downloadEngine = downloadEngine;
        }

        @Override
        public final void run() {
            int i = counterE + 79;
            counterF = i % 128;
            Outcome outcome;
            try {
                // The engine is given the callback as well, so it can report progress before
                // onComplete. The finally block clears the running flag even if the engine throws,
                // so a failure does not lock out later operations; in that case the exception
                // leaves run and onComplete is not called.
                outcome = downloadEngine.performPendingRequests(this.callback, this.cardId, this.requestId);
            } finally {
                running.set(false);
            }
            // Called after the flag is cleared, so the callback may start a new operation from
            // inside onComplete without hitting IllegalStateException.
            this.callback.onComplete(outcome);
        }
    }

    final class ModifyOperation extends Operation {
        private static int counterG = 0;
        private static int counterH = 1;
        private final ITransactionControllerCallback callback;
        private final DownloadMode mode;
        private final DownloadEngine downloadEngine;
        private final ModifyRequest request;

        public ModifyOperation(DownloadEngine downloadEngine,
                               DownloadMode mode, ITransactionControllerCallback callback, ModifyRequest request) {
            this.callback = callback;
            this.mode = mode;
            this.downloadEngine = downloadEngine;
            this.request = request;
        }

        @Override
        public final void run() {
            int i = counterG + 33;
            counterH = i % 128;
            Outcome outcome;
            try {
                // As in PerformPendingRequests, the flag is cleared whether or not the engine call
                // throws, and onComplete runs only when it returns an Outcome.
                outcome = downloadEngine.submitModifyRequest(this.mode, this.callback, this.request);
            } finally {
                running.set(false);
            }
            this.callback.onComplete(outcome);
            int i3 = counterG + 69;
            counterH = i3 % 128;
        }
    }

    /**
     * Takes its engine from the enclosing controller captured at construction rather than from an
     * argument.
     */
    final class QueryStatusOperation extends Operation {
        private static int counterI = 0;
        private static int counterJ = 1;
        private TransactionController controller;
        private final ITransactionControllerCallback callback;
        private final QueryMode mode;
        private final String requestId;

        public QueryStatusOperation(ITransactionControllerCallback callback, QueryMode mode, String requestId) {
            super();
            this.controller = TransactionController.this;
            this.callback = callback;
            this.mode = mode;
            this.requestId = requestId;
        }

        @Override
        public final void run() {
            int i = counterJ + 93;
            counterI = i % 128;
            try {
                // Success sends the response to onQueryComplete. An RTDEException instead sends
                // the outcome it carries to onComplete, so a caller must handle both callbacks.
                // Any other runtime exception clears the flag and is rethrown on the worker
                // thread. Each branch clears the flag before the callback runs.
                ResponseMessage responseMessage = TransactionController.downloadEngineOf(this.controller).queryStatus(this.requestId, this.mode, this.callback);
                running.set(false);
                this.callback.onQueryComplete(responseMessage);
            } catch (RTDEException e) {
                running.set(false);
                this.callback.onComplete(e.getOutcome());
                return;
            } catch (RuntimeException e) {
                running.set(false);
                throw e;
            }
            int i3 = counterI + 25;
            counterJ = i3 % 128;
        }
    }

    /**
     * Takes its engine from the enclosing controller, like QueryStatusOperation.
     */
    final class CancelOperation extends Operation {
        private static int counterK = 0;
        private static int counterL = 1;
        private TransactionController controller;
        private final ITransactionControllerCallback callback;
        private final String requestId;

        public CancelOperation(ITransactionControllerCallback callback, String requestId) {
            super();
            this.controller = TransactionController.this;
            this.callback = callback;
            this.requestId = requestId;
        }

        @Override
        public final void run() {
            int i = counterK + 57;
            counterL = i % 128;
            if (i % 2 != 0) {
                Outcome outcome;
                try {
                    // The finally clears the flag even if the engine throws, and onComplete then
                    // receives the engine's Outcome.
                    outcome = TransactionController.downloadEngineOf(this.controller).cancelRequest(this.callback, this.requestId);
                } finally {
                    Operation.running.set(false);
                }
                this.callback.onComplete(outcome);
            } else {
                Outcome outcome = TransactionController.downloadEngineOf(this.controller).cancelRequest(this.callback, this.requestId);
                running.set(true);
                this.callback.onComplete(outcome);
            }
        }
    }
}
