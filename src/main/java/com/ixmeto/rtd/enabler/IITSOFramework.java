/*
 * Declares card detection and ITSO product reading; results arrive through the callbacks, not as
 * return values.
 */
package com.ixmeto.rtd.enabler;

import com.ixmeto.rtd.enabler.callback.IDetectCardCallback;
import com.ixmeto.rtd.enabler.callback.IITSOFrameworkCallback;
import com.ixmeto.rtd.enabler.types.itso.DirEntry;

/**
 * Card detection and product reading on ITSO cards.
 */
public interface IITSOFramework {

    void detectCard(IDetectCardCallback callback, boolean searchInConnectedReaders, String[] listOfIds);

    void getProducts(IITSOFrameworkCallback callback, DirEntry... installedApps);

    /**
     * In the ITSOFramework implementation, a null array matches every value of its field.
     */
    void searchProducts(IITSOFrameworkCallback callback, int[] productIDs, int[] providerIDs, int[] scopeIDs);
}
