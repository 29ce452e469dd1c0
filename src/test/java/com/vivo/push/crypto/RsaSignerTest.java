package com.vivo.push.crypto;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The key store and algorithm names are hidden (blank) and the JVM has no Android key store:
 * the signer then signs nothing and accepts no signature, without throwing.
 */
@RunWith(RobolectricTestRunner.class)
public class RsaSignerTest {
    @Test
    public void withoutAKeyStoreNothingIsSignedAndNoSignaturePasses() throws Exception {
        RsaSigner signer = new RsaSigner(RuntimeEnvironment.getApplication());
        assertNull(signer.sign("payload"));
        assertNull(signer.getPublicKey());

        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair pair = generator.generateKeyPair();
        Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initSign(pair.getPrivate());
        signature.update("payload".getBytes("UTF-8"));
        assertFalse(signer.verify("payload".getBytes("UTF-8"), pair.getPublic(), signature.sign()));
    }
}
