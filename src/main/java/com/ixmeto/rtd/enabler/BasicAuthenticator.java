/*
 * Supplies HTTP Basic credentials to OkHttp when a response demands authentication, by rebuilding
 * the failed request with an Authorization header made from the stored username and password.
 */
package com.ixmeto.rtd.enabler;

import java.io.IOException;
import java.util.logging.Level;

import okhttp3.Authenticator;
import okhttp3.Credentials;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

final class BasicAuthenticator implements Authenticator {

    private String username;
    private String password;

    BasicAuthenticator(String username, String password) {
        super();
        this.username = username;
        this.password = password;
    }

    @Override
    public final Request authenticate(Route route, Response response) throws IOException {
        // A request that already carried an Authorization header was refused with these
        // credentials, so returning null makes OkHttp give up instead of retrying forever.
        if (response.request().header("Authorization") != null) {
            return null;
        }
        ConfigManager.getLogger().log(Level.FINE, "Authenticating for response: " + response);
        String credential = Credentials.basic(this.username, this.password);
        return response.request().newBuilder().header("Authorization", credential).build();
    }
}
