/*
 * Signs strings and verifies byte data under a given public key.
 */
package com.vivo.push.crypto;

import java.security.PublicKey;

public interface Signer {
    String sign(String str);

    boolean verify(byte[] bArr, PublicKey publicKey, byte[] bArr2);

    PublicKey getPublicKey();
}
