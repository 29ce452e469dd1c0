/*
 * Checks a host name, ignoring case, against the subject alternative names of the first peer
 * certificate. The common name is never consulted. An empty chain, a non-X509 leaf, a certificate
 * with no alternative names, an unverified peer or unparsable names all yield false.
 */
package com.huawei.secure.android.common.ssl.hostname;

import java.security.cert.Certificate;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;

/**
 * Accepts a host only when it equals a subject alternative name of the peer certificate
 * (DNS or IP; a wildcard covers exactly one leftmost label).
 */
public class StrictHostnameVerifier implements HostnameVerifier {

    @Override
    public boolean verify(String host, SSLSession session) {
        try {
            Certificate[] certs = session.getPeerCertificates();
            if (certs.length == 0 || !(certs[0] instanceof X509Certificate)) {
                return false;
            }
            Collection<List<?>> names = ((X509Certificate) certs[0]).getSubjectAlternativeNames();
            if (names == null) {
                return false;
            }
            String target = host.toLowerCase(Locale.ROOT);
            for (List<?> name : names) {
                // Each entry is [type, value], and only entries whose value is a string are
                // compared, whatever their type.
                if (name.size() < 2 || !(name.get(1) instanceof String)) {
                    continue;
                }
                String value = ((String) name.get(1)).toLowerCase(Locale.ROOT);
                if (value.equals(target)) {
                    return true;
                }
                // For example, "*.example.com" matches "a.example.com" because both tails are
                // ".example.com". It does not match "a.b.example.com" (tail ".b.example.com") or
                // "example.com" (tail ".com").
                if (value.startsWith("*.") && target.indexOf('.') > 0
                        && target.substring(target.indexOf('.')).equals(value.substring(1))) {
                    return true;
                }
            }
            return false;
        } catch (SSLPeerUnverifiedException | CertificateParsingException e) {
            return false;
        }
    }
}
