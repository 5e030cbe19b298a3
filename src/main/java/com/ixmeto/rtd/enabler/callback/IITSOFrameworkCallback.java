package com.ixmeto.rtd.enabler.callback;

import com.ixmeto.rtd.enabler.types.Outcome;
import com.ixmeto.rtd.enabler.types.itso.Product;

import java.util.List;

/**
 * Receives the products read from the active card.
 */
public interface IITSOFrameworkCallback {

    void onReadComplete(List<? extends Product> productList);

    void onReadError(Outcome.Code code);
}
