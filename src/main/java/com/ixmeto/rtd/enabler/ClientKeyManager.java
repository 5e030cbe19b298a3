/*
 * Offers one fixed client certificate chain and private key to a TLS handshake, under a single
 * alias set at construction. The handshake first asks chooseClientAlias, which returns that alias
 * whatever key types, issuers or socket it is given, and then looks up the chain and key by that
 * alias. A lookup with any other alias gets no chain. The server-side and alias-listing methods
 * throw UnsupportedOperationException, so this manager can only serve the client side of a
 * connection.
 */
package com.ixmeto.rtd.enabler;

import java.net.Socket;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509KeyManager;

final class ClientKeyManager implements X509KeyManager {
    private static int counterA = 0;
    private static int counterB = 1;
    /**
     * Compared with equals in both lookups, so a null alias given to the constructor makes those
     * lookups throw NullPointerException.
     */
    private final String keyAlias;
    private final X509Certificate[] certificateChain;
    private final PrivateKey privateKey;

    /**
     * Stores the three references as given, with no copying or checking.
     */
    ClientKeyManager(String alias, X509Certificate[] chain, PrivateKey key) throws CertificateException {
        this.keyAlias = alias;
        this.certificateChain = chain;
        this.privateKey = key;
    }

    /**
     * No filtering by key type or by the server's accepted issuers is done, so the same alias is
     * offered to every server.
     */
    @Override // javax.net.ssl.X509KeyManager
    public final String chooseClientAlias(String[] keyTypes, Principal[] issuers, Socket socket) {
        int i = counterA + 101;
        counterB = i % 128;
        int i3 = counterB + 63;
        counterA = i3 % 128;
        return this.keyAlias;
    }

    /**
     * Server-side selection is unsupported, so this manager cannot be used on a listening TLS
     * endpoint.
     */
    @Override // javax.net.ssl.X509KeyManager
    public final String chooseServerAlias(String keyType, Principal[] issuers, Socket socket) {
        throw new UnsupportedOperationException();
    }

    /**
     * Returns the stored array itself, not a copy.
     */
    @Override // javax.net.ssl.X509KeyManager
    public final X509Certificate[] getCertificateChain(String alias) {
        if (!this.keyAlias.equals(alias)) {
            return null;
        }
        int start = counterA;
        int i = start + 25;
        counterB = i % 128;
        if (i % 2 == 0) {
            Object obj = null;
            obj.getClass();
        }
        int i2 = start + 41;
        counterB = i2 % 128;
        return this.certificateChain;
    }

    @Override // javax.net.ssl.X509KeyManager
    public final String[] getClientAliases(String keyType, Principal[] issuers) {
        throw new UnsupportedOperationException();
    }

    @Override // javax.net.ssl.X509KeyManager
    public final String[] getServerAliases(String keyType, Principal[] issuers) {
        throw new UnsupportedOperationException();
    }

    /**
     * A matching alias yields the key held since construction.
     */
    @Override // javax.net.ssl.X509KeyManager
    public final PrivateKey getPrivateKey(String alias) {
        if (!this.keyAlias.equals(alias)) {
            int i = counterA + 37;
            counterB = i % 128;
            if (i % 2 == 0) {
                Object obj = null;
                obj.getClass();
            }
            return null;
        }
        int i2 = counterB + 65;
        counterA = i2 % 128;
        if (i2 % 2 != 0) {
            int i3 = 3 / 0;
        }
        return this.privateKey;
    }
}
