/*
 * Overrides TransactionController's request, pending-request, status and cancel operations so that
 * the caller's ITransactionControllerCallback is first passed through ActivityUtils.getProxy, and
 * the returned object, not the original callback, goes to the matching superclass method along
 * with the other arguments as given. Each override also advances two static counters, stateA and
 * stateB, and every update takes a sum modulo 128, so both stay within 0 to 127. The superclass
 * carries out the requests and drives the callback. This class holds no per-instance state and
 * needs no particular call order.
 */
package com.ixmeto.rtd.enabler;

import com.ixmeto.rtd.enabler.callback.ITransactionControllerCallback;
import com.ixmeto.rtd.enabler.types.request.ActivateStoredUseRequest;
import com.ixmeto.rtd.enabler.types.request.AddSTRRequest;
import com.ixmeto.rtd.enabler.types.request.AddStoredUseRequest;
import com.ixmeto.rtd.enabler.types.request.DeductSTRRequest;
import com.ixmeto.rtd.enabler.types.request.DeductStoredUseRequest;
import com.ixmeto.rtd.enabler.types.request.DeleteProductRequest;
import com.ixmeto.rtd.enabler.types.request.LoadProductRequest;
import com.ixmeto.rtd.enabler.types.request.UpdatePassExpiryDateRequest;

/**
 * The class is final and so are its methods, so no subclass can replace these wrappers. With no
 * access modifier, it can only be named directly from within this package.
 */
final class ProxiedTransactionController extends TransactionController {
    // Opaque control-flow counters; stateA always stays even and stateB always stays odd.
    private static int stateA;
    /**
     * Both counters are static, so every instance and thread updates the same pair, and their
     * values at any call depend on all earlier calls.
     */
    private static int stateB = 1;

    @Override
    public final void addStoredUse(AddStoredUseRequest request, DownloadMode mode, ITransactionControllerCallback callback) {
        // If this is the first call in the process, stateB is still 1, so i is 56 and stateA
        // becomes 56. Because 56 is even, control skips the if and reaches the single delegation
        // after it.
        int i = stateB + 55;
        stateA = i % 128;
        if (i % 2 != 0) {
            super.addStoredUse(request, mode, com.ixmeto.rtd.enabler.common.d.ActivityUtils.getProxy(ITransactionControllerCallback.class, callback));
            throw null;
        }
        // Only the callback is replaced; request and mode reach the superclass exactly as the
        // caller passed them.
        super.addStoredUse(request, mode, com.ixmeto.rtd.enabler.common.d.ActivityUtils.getProxy(ITransactionControllerCallback.class, callback));
    }

    @Override
    public final void deductStoredUse(DeductStoredUseRequest request, DownloadMode mode, ITransactionControllerCallback callback) {
        int i = stateA + 111;
        // This mirrors addStoredUse but reads stateA and writes stateB, so the two methods advance
        // opposite counters.
        stateB = i % 128;
        if (i % 2 == 0) {
            super.deductStoredUse(request, mode, com.ixmeto.rtd.enabler.common.d.ActivityUtils.getProxy(ITransactionControllerCallback.class, callback));
            int unused = 14 / 0;
        } else {
            super.deductStoredUse(request, mode, com.ixmeto.rtd.enabler.common.d.ActivityUtils.getProxy(ITransactionControllerCallback.class, callback));
        }
    }

    @Override
    public final void activateStoredUse(ActivateStoredUseRequest request, DownloadMode mode, ITransactionControllerCallback callback) {
        int i = stateB + 17;
        stateA = i % 128;
        // Unlike addStoredUse, this method delegates first, and the counter update comes after the
        // superclass call.
        super.activateStoredUse(request, mode, com.ixmeto.rtd.enabler.common.d.ActivityUtils.getProxy(ITransactionControllerCallback.class, callback));
        i = stateB + 9;
        stateA = i % 128;
        if (i % 2 != 0) {
            throw null;
        }
    }

    @Override
    public final void addStrValue(AddSTRRequest request, DownloadMode mode, ITransactionControllerCallback callback) {
        int i = stateA + 57;
        stateB = i % 128;
        if (i % 2 == 0) {
            super.addStrValue(request, mode, com.ixmeto.rtd.enabler.common.d.ActivityUtils.getProxy(ITransactionControllerCallback.class, callback));
            throw null;
        }
        super.addStrValue(request, mode, com.ixmeto.rtd.enabler.common.d.ActivityUtils.getProxy(ITransactionControllerCallback.class, callback));
        // This trailing update only advances stateB for later calls; it has no effect on the call
        // already made.
        int m = stateA + 103;
        stateB = m % 128;
    }

    @Override
    public final void deductStrValue(DeductSTRRequest request, DownloadMode mode, ITransactionControllerCallback callback) {
        int i = stateA + 125;
        stateB = i % 128;
        super.deductStrValue(request, mode, com.ixmeto.rtd.enabler.common.d.ActivityUtils.getProxy(ITransactionControllerCallback.class, callback));
        int m = stateA + 27;
        stateB = m % 128;
    }

    @Override
    public final void deleteProduct(DeleteProductRequest request, DownloadMode mode, ITransactionControllerCallback callback) {
        int i = stateA + 67;
        stateB = i % 128;
        super.deleteProduct(request, mode, com.ixmeto.rtd.enabler.common.d.ActivityUtils.getProxy(ITransactionControllerCallback.class, callback));
        i = stateB + 67;
        stateA = i % 128;
        if (i % 2 != 0) {
            throw null;
        }
    }

    @Override
    public final void loadProduct(LoadProductRequest request, DownloadMode mode, ITransactionControllerCallback callback) {
        int i = stateB + 19;
        stateA = i % 128;
        super.loadProduct(request, mode, com.ixmeto.rtd.enabler.common.d.ActivityUtils.getProxy(ITransactionControllerCallback.class, callback));
        int m = stateA + 125;
        stateB = m % 128;
    }

    @Override
    public final void updatePassExpiryDate(UpdatePassExpiryDateRequest request, DownloadMode mode, ITransactionControllerCallback callback) {
        // The request object, which carries the new expiry, is passed through untouched, so any
        // date validation is left to the superclass.
        int i = stateA + 15;
        stateB = i % 128;
        super.updatePassExpiryDate(request, mode, com.ixmeto.rtd.enabler.common.d.ActivityUtils.getProxy(ITransactionControllerCallback.class, callback));
        i = stateA + 67;
        stateB = i % 128;
        if (i % 2 == 0) {
            ((ProxiedTransactionController) null).superHashCode();
            throw null;
        }
    }

    /**
     * This is the first of four performPendingRequests overloads. Each forwards its own
     * identifiers unchanged (none, a request id, a card id with card type, or all three) and
     * proxies only the callback.
     */
    @Override
    public final void performPendingRequests(ITransactionControllerCallback callback) {
        int i = stateA + 73;
        stateB = i % 128;
        if (i % 2 == 0) {
            super.performPendingRequests(com.ixmeto.rtd.enabler.common.d.ActivityUtils.getProxy(ITransactionControllerCallback.class, callback));
            ((ProxiedTransactionController) null).superHashCode();
            throw null;
        }
        super.performPendingRequests(com.ixmeto.rtd.enabler.common.d.ActivityUtils.getProxy(ITransactionControllerCallback.class, callback));
    }

    @Override
    public final void performPendingRequests(String requestId, ITransactionControllerCallback callback) {
        int i = stateA + 67;
        stateB = i % 128;
        if (i % 2 == 0) {
            super.performPendingRequests(requestId, com.ixmeto.rtd.enabler.common.d.ActivityUtils.getProxy(ITransactionControllerCallback.class, callback));
            ((ProxiedTransactionController) null).superHashCode();
            throw null;
        }
        super.performPendingRequests(requestId, com.ixmeto.rtd.enabler.common.d.ActivityUtils.getProxy(ITransactionControllerCallback.class, callback));
    }

    @Override
    public final void performPendingRequests(String cardId, CardType cardType, ITransactionControllerCallback callback) {
        // In this card-based form, cardId and cardType pass through together, and nothing here
        // checks that they agree.
        int i = stateB + 69;
        stateA = i % 128;
        if (i % 2 != 0) {
            super.performPendingRequests(cardId, cardType, com.ixmeto.rtd.enabler.common.d.ActivityUtils.getProxy(ITransactionControllerCallback.class, callback));
            throw null;
        }
        super.performPendingRequests(cardId, cardType, com.ixmeto.rtd.enabler.common.d.ActivityUtils.getProxy(ITransactionControllerCallback.class, callback));
    }

    @Override
    public final void performPendingRequests(String requestId, String cardId, CardType cardType, ITransactionControllerCallback callback) {
        int i = stateB + 77;
        stateA = i % 128;
        // The four-argument form delegates unconditionally, between its two counter updates.
        super.performPendingRequests(requestId, cardId, cardType, com.ixmeto.rtd.enabler.common.d.ActivityUtils.getProxy(ITransactionControllerCallback.class, callback));
        int m = stateA + 23;
        stateB = m % 128;
    }

    /**
     * queryMode is passed through as given, so the superclass alone decides how the status is
     * looked up.
     */
    @Override
    public final void queryStatus(String requestId, QueryMode queryMode, ITransactionControllerCallback callback) {
        int i = stateA + 49;
        stateB = i % 128;
        if (i % 2 == 0) {
            super.queryStatus(requestId, queryMode, com.ixmeto.rtd.enabler.common.d.ActivityUtils.getProxy(ITransactionControllerCallback.class, callback));
            ((ProxiedTransactionController) null).superHashCode();
            throw null;
        }
        super.queryStatus(requestId, queryMode, com.ixmeto.rtd.enabler.common.d.ActivityUtils.getProxy(ITransactionControllerCallback.class, callback));
    }

    /**
     * requestId goes to the superclass as given, with no null or empty check here.
     */
    @Override
    public final void cancelRequest(String requestId, ITransactionControllerCallback callback) {
        int i = stateA + 21;
        stateB = i % 128;
        if (i % 2 == 0) {
            super.cancelRequest(requestId, com.ixmeto.rtd.enabler.common.d.ActivityUtils.getProxy(ITransactionControllerCallback.class, callback));
            int unused = 47 / 0;
        } else {
            super.cancelRequest(requestId, com.ixmeto.rtd.enabler.common.d.ActivityUtils.getProxy(ITransactionControllerCallback.class, callback));
        }
        int m = stateA + 43;
        stateB = m % 128;
        if (m % 2 == 0) {
            throw null;
        }
    }

    /**
     * This returns the hash code as TransactionController defines or inherits it, since this class
     * declares no hashCode of its own.
     */
    private int superHashCode() {
        return super.hashCode();
    }
}
