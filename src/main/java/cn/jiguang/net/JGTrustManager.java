/*
 * Builds an X509TrustManager from PEM text. Each certificate in the text goes into a fresh
 * in-memory key store under the aliases ca0, ca1 and so on, and the platform's default
 * TrustManagerFactory is initialised with that store. When the text has no BEGIN marker or yields
 * no certificates, the factory gets a null key store and so uses the platform's trust store. Every
 * check is forwarded to the first X509TrustManager the factory returns.
 */
package cn.jiguang.net;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Collection;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

// Trusts the certificates given in PEM form; with none given, the platform's trust store.
public class JGTrustManager implements X509TrustManager {
    private final X509TrustManager delegate;

    public JGTrustManager(String pem) throws Exception {
        KeyStore ks = null;
        if (pem != null && pem.contains("-----BEGIN")) {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            // A malformed certificate makes the factory throw, and the constructor passes that
            // exception on.
            Collection<? extends Certificate> certs = cf.generateCertificates(new ByteArrayInputStream(pem.getBytes(StandardCharsets.US_ASCII)));
            if (!certs.isEmpty()) {
                ks = KeyStore.getInstance(KeyStore.getDefaultType());
                // Loading with null arguments creates an empty store that can then take
                // certificate entries.
                ks.load(null, null);
                int i = 0;
                for (Certificate c : certs) ks.setCertificateEntry("ca" + (i++), c);
            }
        }
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // A null key store here selects the system's default certificate authorities.
        tmf.init(ks);
        X509TrustManager found = null;
        for (TrustManager tm : tmf.getTrustManagers()) {
            if (tm instanceof X509TrustManager) {
                found = (X509TrustManager) tm;
                break;
            }
        }
        delegate = found;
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
