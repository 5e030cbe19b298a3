/*
 * Declares the operations a client calls on the transaction controller: one per modify request
 * type, each taking that request, a DownloadMode and a callback, then overloads that run pending
 * requests, a status query and a cancel. Every method returns void, so results come back only
 * through ITransactionControllerCallback, whose methods carry a request id, an Outcome or a
 * ResponseMessage.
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
 * Requests to the download server and downloads to the card. Results arrive through the callback.
 */
public interface ITransactionController {

    void addStoredUse(AddStoredUseRequest request, DownloadMode mode, ITransactionControllerCallback callback);

    void deductStoredUse(DeductStoredUseRequest request, DownloadMode mode, ITransactionControllerCallback callback);

    void activateStoredUse(ActivateStoredUseRequest request, DownloadMode mode, ITransactionControllerCallback callback);

    void addStrValue(AddSTRRequest request, DownloadMode mode, ITransactionControllerCallback callback);

    void deductStrValue(DeductSTRRequest request, DownloadMode mode, ITransactionControllerCallback callback);

    void deleteProduct(DeleteProductRequest request, DownloadMode mode, ITransactionControllerCallback callback);

    void loadProduct(LoadProductRequest request, DownloadMode mode, ITransactionControllerCallback callback);

    void updatePassExpiryDate(UpdatePassExpiryDateRequest request, DownloadMode mode, ITransactionControllerCallback callback);

    /**
     * The pending-request overloads differ only in the keys they pass: none, a request id, a card
     * id with its type, or both.
     */
    void performPendingRequests(ITransactionControllerCallback callback);

    void performPendingRequests(String requestId, ITransactionControllerCallback callback);

    void performPendingRequests(String cardId, CardType cardType, ITransactionControllerCallback callback);

    void performPendingRequests(String requestId, String cardId, CardType cardType, ITransactionControllerCallback callback);

    /**
     * The QueryMode decides whether requestId is read as a request id or an ITSO shell id, and
     * whether the request or its download image is asked for.
     */
    void queryStatus(String requestId, QueryMode mode, ITransactionControllerCallback callback);

    void cancelRequest(String requestId, ITransactionControllerCallback callback);
}
