/*
 * Keeps cookies for the configured download interface URL only: OkHttp passes response cookies to
 * saveFromResponse and asks loadForRequest before each request, and both match the URL against
 * ConfigManager's download interface URL.
 */
package com.ixmeto.rtd.enabler;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

final class DownloadCookieJar implements CookieJar {

    private List<Cookie> cookies;

    @Override
    public final void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        ConfigManager.getLogger().log(Level.FINER, "inside saveFromResponse " + url);
        if (!isDownloadInterface(url)) {
            return;
        }
        ConfigManager.getLogger().log(Level.FINE, "Saving cookies for download interface: " + cookies);
        // Replaces rather than merges, so only the latest response's cookie list is kept.
        this.cookies = cookies;
    }

    @Override
    public final List<Cookie> loadForRequest(HttpUrl url) {
        ConfigManager.getLogger().log(Level.FINER, "inside loadForRequest " + url);
        if (isDownloadInterface(url) && cookies != null) {
            ConfigManager.getLogger().log(Level.FINE, "Returning cookies for download interface: " + cookies);
            return cookies;
        } else {
            return new ArrayList<>();
        }
    }

    private static boolean isDownloadInterface(HttpUrl url) {
        final URL downloadInterfaceURL = ConfigManager.getInstance().getDownloadInterfaceURL();
        // Matching is exact string equality, so a different query string or trailing slash counts
        // as another URL; a null configured URL matches nothing.
        return downloadInterfaceURL != null && url.toString().equals(downloadInterfaceURL.toString());
    }
}
