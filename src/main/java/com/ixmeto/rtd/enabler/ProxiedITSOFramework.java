/*
 * Extends ITSOFramework so that each callback handed to detectCard, getProducts or searchProducts
 * is replaced by an object that ActivityUtils.getProxy builds for that callback's interface. The
 * superclass then works only with these wrappers, and all other arguments are passed through
 * unchanged.
 */
package com.ixmeto.rtd.enabler;

import com.ixmeto.rtd.enabler.callback.IDetectCardCallback;
import com.ixmeto.rtd.enabler.callback.IITSOFrameworkCallback;
import com.ixmeto.rtd.enabler.types.itso.DirEntry;

/**
 * Class to wrap the callbacks passed to an ITSOFramework in proxies.
 */
final class ProxiedITSOFramework extends ITSOFramework {

        @Override
        public final void detectCard(IDetectCardCallback readerCallback, boolean searchInConnectedReaders, String... listOfIds) {
            // Only detectCard tests for null, passing a null callback straight to the superclass
            // instead of wrapping it.
            if (readerCallback != null) {
                super.detectCard(com.ixmeto.rtd.enabler.common.d.ActivityUtils.getProxy(IDetectCardCallback.class, readerCallback), searchInConnectedReaders, listOfIds);
            } else {
                super.detectCard(null, searchInConnectedReaders, listOfIds);
            }
        }

        @Override
        public final void getProducts(IITSOFrameworkCallback callback, DirEntry... installedApps) {
            // The proxy is requested for the IITSOFrameworkCallback interface, so the superclass
            // sees the same callback type it declares.
            super.getProducts(com.ixmeto.rtd.enabler.common.d.ActivityUtils.getProxy(IITSOFrameworkCallback.class, callback), installedApps);
        }

        @Override
        public final void searchProducts(IITSOFrameworkCallback callback, int[] productIDs, int[] providerIDs, int[] scopeIDs) {
            super.searchProducts(com.ixmeto.rtd.enabler.common.d.ActivityUtils.getProxy(IITSOFrameworkCallback.class, callback), productIDs, providerIDs, scopeIDs);
        }

}
