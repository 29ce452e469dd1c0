package cn.jiguang.commons.config;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/** Accepts the session only for the host that was asked for, checked by the platform's default verifier. */
final class HostnameMatchVerifier implements HostnameVerifier {
    private final String host;

    HostnameMatchVerifier(String host) {
        this.host = host;
    }

    @Override
    public boolean verify(String hostname, SSLSession session) {
        return host != null && host.equalsIgnoreCase(hostname)
                && HttpsURLConnection.getDefaultHostnameVerifier().verify(host, session);
    }
}
