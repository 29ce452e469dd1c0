/*
 * Certificate helpers for checking signed data. They load an X.509 certificate from a keystore in
 * the app assets, decode Base64 or raw certificates, and turn a JSON array of encoded certificates
 * into a list. They also match subject fields, verify a chain from a root, and verify a signature
 * over data. Chain checking links each certificate's public key to the next one, then requires
 * every certificate except the last to be a CA. Caught exceptions are logged and turned into null,
 * false or an empty list.
 */
package com.huawei.hms.device;

import android.content.Context;
import android.text.TextUtils;

import apkmanager.stringen.v1.XorStringCodec;

import com.huawei.hms.support.log.HMSLog;
import com.huawei.hms.support.log.common.Base64;
import com.huawei.hms.utils.IOUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Supply certificate utilities.
 **/
public class CertificateUtils {
    /**
     * Extract the value of a field from a distinguished name.
     */
    public static String a(String issuerDN, String section) {
        // The search runs on the upper-cased name, so section must be given in upper case. The
        // offset found is then applied to the original string, so the returned value keeps its
        // case.
        int issuerPosition = issuerDN.toUpperCase(Locale.getDefault()).indexOf(section + XorStringCodec._se_v1("").intern());
        if (issuerPosition == -1) {
            return null;
        } else {
            // The value starts after the section name and one more character, and runs to the next
            // delimiter. If there is no delimiter, the field is the last one and the rest of the
            // string is returned.
            int end = issuerDN.indexOf(XorStringCodec._se_v1("").intern(), issuerPosition);
            if (end != -1) {
                return issuerDN.substring(issuerPosition + section.length() + 1, end);
            } else {
                return issuerDN.substring(issuerPosition + section.length() + 1);
            }
        }
    }

    /**
     * Load certificate from asset.
     *
     * @param context Context implementation.
     * @return X509Certificate.
     */
    public static X509Certificate a(Context context) {
        // Uses a fixed default alias.
        return a(context, XorStringCodec._se_v1("").intern());
    }

    /**
     * Load the certificate with the given alias from the keystore in assets.
     */
    public static X509Certificate a(Context context, String certificateAlias) {
        String aliasMissingPrefix = XorStringCodec._se_v1("").intern();
        String errorPrefix = XorStringCodec._se_v1("").intern();
        String hmsLogTag = XorStringCodec._se_v1("").intern();
        InputStream inputStream = null;
        // A null context or an empty alias returns null without opening the asset.
        if (context == null || TextUtils.isEmpty(certificateAlias)) {
            HMSLog.e(hmsLogTag,
                XorStringCodec._se_v1("").intern());
            return null;
        }
        
        try {
            // Load keystore.
            KeyStore keystore = KeyStore.getInstance(XorStringCodec._se_v1("").intern());
            inputStream = context.getAssets().open(XorStringCodec._se_v1("").intern());
            keystore.load(inputStream, "".toCharArray());
            // Only an X.509 entry under the alias is returned. A missing alias is logged, while an
            // entry of another type gives null with no log.
            if (keystore.containsAlias(certificateAlias)) {
                Certificate certificate = keystore.getCertificate(certificateAlias);
                if (certificate instanceof X509Certificate) {
                    // Check the certificate validity.
                    X509Certificate x509Certificate = (X509Certificate) certificate;
                    // An expired or not-yet-valid certificate throws a CertificateException here.
                    // The catch below turns that into a null result.
                    x509Certificate.checkValidity();
                    return x509Certificate;
                }                
            } else {
                HMSLog.e(hmsLogTag, aliasMissingPrefix + certificateAlias);
            }
        } catch (KeyStoreException
                | IOException
                | CertificateException
                | NoSuchAlgorithmException exception) {
            HMSLog.e(hmsLogTag, errorPrefix + exception.getMessage());
        } finally {
            // The asset stream is closed on every path, including the early return after a
            // failure.
            IOUtils.closeQuietly(inputStream);
        }
        return null;
    }

    /**
     * Decode certificate.
     *
     * <p>return null if input base64 encoded certificate is invalid.
     *
     * @param base64Cert Base64 encoded certificate.
     * @return X509Certificate.
     */
    public static X509Certificate a(String base64Cert) {
        // A decoding failure that surfaces as IllegalArgumentException is logged and gives null.
        if (TextUtils.isEmpty(base64Cert)) {
            return null;
        }
        try {
            byte[] certRaw = Base64.decode(base64Cert);
            return a(certRaw);
        } catch (IllegalArgumentException exception) {
            HMSLog.e(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern() + exception.getMessage());
        }
        return null;
    }

    /**
     * Parse an encoded certificate.
     */
    public static X509Certificate a(byte[] certRaw) {
        try {
            CertificateFactory certFactory = CertificateFactory.getInstance(XorStringCodec._se_v1("").intern());
            // A parse failure is logged and gives null, so callers must handle null rather than an
            // exception.
            return (X509Certificate) certFactory.generateCertificate(new ByteArrayInputStream(certRaw));
        } catch (CertificateException exception) {
            HMSLog.e(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern() + exception.getMessage());
        }
        return null;
    }

    /**
     * Check if certificate is CA certificate.
     *
     * @param cert The certificate.
     * @return boolean True if the certificate is CA certificate.
     */
    public static boolean a(X509Certificate cert) {
        if (cert == null) {
            return false;
        }
        // getBasicConstraints returns -1 for a certificate that is not a CA. The key usage bit at
        // index 5 is keyCertSign, and a missing or shorter key usage array gives false.
        if (cert.getBasicConstraints() == -1) {
            return false;
        }
        boolean[] keyUsage = cert.getKeyUsage();
        int keyCertSign = 5;
        if (keyUsage != null && keyCertSign < keyUsage.length) {
            return keyUsage[keyCertSign];
        }
        return false;
    }

    /**
     * Check subject.
     *
     * @param cert The certificate.
     * @param subject The subject.
     * @return Boolean.
     */
    public static boolean a(X509Certificate cert, String subject) {
        // Delegates to the three-argument check with a fixed field type.
        return b(cert, XorStringCodec._se_v1("").intern(), subject);
    }

    /**
     * Verify signature.
     *
     * @param cert The certificate.
     * @param data The data.
     * @param signBase64 Base64 string.
     * @return true if the sign is verified successfully.
     */
    public static boolean a(X509Certificate cert, String data, String signBase64) {
        try {
            // The data is encoded with a named charset and the signature is Base64-decoded. A
            // failure in either step is logged and gives false.
            return a(cert, data.getBytes(XorStringCodec._se_v1("").intern()), Base64.decode(signBase64));
        } catch (UnsupportedEncodingException | IllegalArgumentException exception) {
            HMSLog.e(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern() + exception.getMessage());
        }
        return false;
    }

    /**
     * Certificate chain validation.
     *
     * @param rootCert Root certificate.
     * @param certs Certificate chain.
     * @return true if certificate chain is verified.
     */
    public static boolean a(X509Certificate rootCert, List<X509Certificate> certs) {
        // A null or empty chain, or a missing root, is rejected before any key is used.
        if (certs == null || certs.size() == 0) {
            return false;
        }
        
        String hmsLogTag = XorStringCodec._se_v1("").intern();
        if (rootCert == null) {
            HMSLog.e(hmsLogTag,
                XorStringCodec._se_v1("").intern());
            return false;
        }
        // Get the public key of the root certificate.
        PublicKey publicKey = rootCert.getPublicKey();
        try {
            for (X509Certificate serverCert : certs) {
                if (serverCert == null) {
                    return false;
                }
                serverCert.checkValidity();
                serverCert.verify(publicKey);
                publicKey = serverCert.getPublicKey();
            }
            return a(certs);
        } catch (CertificateException
                | NoSuchAlgorithmException
                | InvalidKeyException
                | NoSuchProviderException
                | SignatureException exception) {
            HMSLog.e(hmsLogTag,
                XorStringCodec._se_v1("").intern() + exception.getMessage());
        }
        return false;
    }

    /**
     * Verify certificate signature.
     *
     * @param cert The cert.
     * @param data The data.
     * @param signedData The signed data.
     * @return Boolean.
     */
    public static boolean a(X509Certificate cert, byte[] data, byte[] signedData) {
        try {
            // The algorithm is the certificate's own signature algorithm name. For example, a
            // certificate signed with SHA256withRSA verifies the data with SHA256withRSA under its
            // public key.
            Signature signature = Signature.getInstance(cert.getSigAlgName());
            signature.initVerify(cert.getPublicKey());
            signature.update(data);
            return signature.verify(signedData);
        } catch (NoSuchAlgorithmException | SignatureException | InvalidKeyException exception) {
            HMSLog.e(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern() + exception.getMessage());
        }
        return false;
    }

    public static boolean a(List<X509Certificate> certs) {
        // Check the CA flag of certificate extension.
        for (int i = 0; i < certs.size() - 1; i++) {
            if (!a(certs.get(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Parses the JSON text into strings with c, then decodes each string with b(List).
     */
    public static List<X509Certificate> b(String data) {
        return b(c(data));
    }

    public static List<X509Certificate> b(List<String> certStrings) {
        List<X509Certificate> certs = new ArrayList<>(certStrings.size());
        for (String certString : certStrings) {
            // An entry that cannot be decoded adds null rather than being skipped, so the list
            // keeps the input's length. A chain check on this list then rejects it at that null.
            certs.add(a(certString));
        }
        return certs;
    }

    /**
     * Check a second field in subject.
     *
     * @param cert The cert.
     * @param value The expected value.
     * @return True if valid.
     */
    public static boolean b(X509Certificate cert, String value) {
        return b(cert, XorStringCodec._se_v1("").intern(), value);
    }

    public static boolean b(X509Certificate cert, String type, String value) {
        if (cert == null || TextUtils.isEmpty(type) || TextUtils.isEmpty(value)) {
            return false;
        }
        // The field must equal value exactly and case-sensitively. A missing field yields null,
        // which never equals the non-empty value.
        String subjectField = a(cert.getSubjectDN().getName(), type);
        return value.equals(subjectField);
    }

    public static List<String> c(String data) {
        try {
            JSONArray array = new JSONArray(data);
            // An array of zero or one element gives an empty list, and so does malformed JSON.
            if (array.length() <= 1) {
                return Collections.emptyList();
            }
            List<String> result = new ArrayList<>(array.length());
            for (int i = 0; i < array.length(); i++) {
                result.add(array.getString(i));
            }
            return result;
        } catch (JSONException exception) {
            HMSLog.e(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern() + exception.getMessage());
            return Collections.emptyList();
        }
    }
}
