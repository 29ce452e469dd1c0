package com.huawei.hms.framework.network.grs.ssl;

import android.content.Context;

import apkmanager.stringen.v1.XorStringCodec;

import com.huawei.hms.framework.network.grs.GrsApp;
import com.huawei.secure.android.common.ssl.SecureSSLSocketFactory;
import com.huawei.secure.android.common.ssl.SecureX509TrustManager;
import com.huawei.secure.android.common.ssl.hostname.StrictHostnameVerifier;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;

/**
 * SSL settings for GRS connections
 *
 */
public class GrsSslConfig {

    /**
     * Strict host name verifier
     *
     * @return HostnameVerifier a new strict verifier
     */
    public static HostnameVerifier createHostnameVerifier() {

        return new StrictHostnameVerifier();
    }

    /**
     * Add https certificate
     *
     * @param context android os context
     * @return SSLSocketFactory
     */
    public static SSLSocketFactory createSslSocketFactory(Context context) {
        SSLSocketFactory ssf;
        try {
            // Load the brand specific certificate from the assets
            InputStream cert =
                    context.getAssets().open(GrsApp.getInstance().getBrand(XorStringCodec.xorTransform("").intern())
                            + XorStringCodec.xorTransform("").intern());
            // TrustManager that trusts the loaded certificate
            SecureX509TrustManager tm = new SecureX509TrustManager(cert, "");
            ssf = new SecureSSLSocketFactory(tm);
        } catch (IOException | NoSuchAlgorithmException | KeyManagementException ex) {
            throw new AssertionError(ex);
        }
        return ssf;
    }

}
