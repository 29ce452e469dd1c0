/*
 * Builds an X509TrustManager whose trust anchors are exactly the certificates parsed from a
 * stream, and forwards every check to it. The constructor loads each certificate into a fresh
 * in-memory KeyStore, initialises the platform's default TrustManagerFactory on that store and
 * keeps the X509 manager it yields. The three interface methods only delegate, so chain building
 * and validity checks are the platform's.
 */
package com.huawei.secure.android.common.ssl;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Trusts only the certificates read from the given stream (X.509, PEM or DER).
 */
public class SecureX509TrustManager implements X509TrustManager {
    private final X509TrustManager delegate;

    public SecureX509TrustManager(InputStream certStream, String password) throws IOException, NoSuchAlgorithmException {
        try {
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading from a null stream creates an empty store, which the loop below fills.
            keyStore.load(null, password == null ? null : password.toCharArray());
            int index = 0;
            // Each certificate gets its position as alias ("0", "1", ...), so aliases never clash,
            // even for duplicate certificates.
            for (Certificate cert : CertificateFactory.getInstance("X.509").generateCertificates(certStream)) {
                keyStore.setCertificateEntry(String.valueOf(index++), cert);
            }
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init(keyStore);
            X509TrustManager found = null;
            // If the factory returns several X509 managers, the last one is kept.
            for (TrustManager tm : factory.getTrustManagers()) {
                if (tm instanceof X509TrustManager) {
                    found = (X509TrustManager) tm;
                }
            }
            if (found == null) {
                throw new NoSuchAlgorithmException("");
            }
            delegate = found;
        } catch (KeyStoreException | CertificateException e) {
            // Store and parse failures surface as IOException, while NoSuchAlgorithmException
            // propagates unchanged.
            throw new IOException(e);
        } finally {
            // The stream is closed on success and on failure alike, so the caller must not reuse
            // it.
            certStream.close();
        }
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        delegate.checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        delegate.checkServerTrusted(chain, authType);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return delegate.getAcceptedIssuers();
    }
}
