package com.ixmeto.rtd.enabler.callback;

import com.ixmeto.rtd.enabler.types.Outcome;
import com.ixmeto.rtd.enabler.types.response.ResponseMessage;

/**
 * Receives the progress and results of transaction controller operations.
 */
public interface ITransactionControllerCallback {

    void onComplete(Outcome outcome);

    void onQueryComplete(ResponseMessage response);

    void onErrorRetrying(Outcome outcome);

    void onRequestAccepted(String requestId);
}
