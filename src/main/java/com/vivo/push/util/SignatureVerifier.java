package com.vivo.push.util;

import com.vivo.push.crypto.RsaSigner;

import java.security.PublicKey;

/** Checks a message signature with the SDK's signer. */
public final class SignatureVerifier {
    private SignatureVerifier() {
    }

    public static boolean verify(byte[] data, PublicKey publicKey, byte[] signature) {
        return new RsaSigner(null).verify(data, publicKey, signature);
    }
}
