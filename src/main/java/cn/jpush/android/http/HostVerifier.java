/*
 * Accepts a TLS peer only when the host being checked matches the host fixed at construction and
 * the platform's default HTTPS verifier also accepts it for the session.
 */
package cn.jpush.android.http;

import android.text.TextUtils;

import apkmanager.stringen.v1.XorStringCodec;

import cn.jpush.android.helper.Logger;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class HostVerifier implements HostnameVerifier {

    public String expectedHost;

    public HostVerifier(String Host) {
        this.expectedHost = Host;
    }

    @Override
    public boolean verify(String host, SSLSession session) {
        // Both host names are logged before any check, so rejected connections also leave a trace.
        String log = new StringBuilder(XorStringCodec._se_v1("").intern()).append(host).append(XorStringCodec._se_v1("").intern()).append(expectedHost).toString();
        Logger.d(XorStringCodec._se_v1("").intern(), log);
        if (TextUtils.isEmpty(host)) {
            return false;
        }
        // The match is exact and case-sensitive, and because && short-circuits, the default
        // verifier runs only after the names match.
        return TextUtils.equals(expectedHost, host) && HttpsURLConnection.getDefaultHostnameVerifier().verify(host, session);
    }
}
