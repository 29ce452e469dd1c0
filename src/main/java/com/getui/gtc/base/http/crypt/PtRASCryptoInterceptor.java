package com.getui.gtc.base.http.crypt;

/** The same RSA/AES scheme, used by the device-info and post-JSON calls. */
public class PtRASCryptoInterceptor extends GtRASCryptoInterceptor {
    public PtRASCryptoInterceptor(String publicKey, String keyId) {
        super(publicKey, keyId);
    }
}
