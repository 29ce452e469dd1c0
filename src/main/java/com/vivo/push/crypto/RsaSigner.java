/*
 * Signs strings and verifies signatures with a key pair kept in the platform KeyStore under a
 * fixed alias. The store, the certificate subject and both keys are static, so every instance
 * shares them, and the first successful lookup caches a key for the life of the process. The
 * constructor opens the store and creates the pair if the alias is missing; getPrivateKey and
 * getPublicKey also create it on demand, then read the PrivateKeyEntry and cache its private key
 * or its certificate's public key. sign turns the text into bytes, signs them and returns
 * single-line Base64, while verify checks a signature against any supplied public key. Failures
 * are logged and returned as null or false, never thrown.
 */
package com.vivo.push.crypto;

import android.content.Context;
import android.security.KeyPairGeneratorSpec;
import android.text.TextUtils;
import android.util.Base64;

import apkmanager.stringen.v1.XorStringCodec;

import com.vivo.push.util.LogUtil;

import java.math.BigInteger;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.util.Calendar;

import javax.security.auth.x500.X500Principal;

public final class RsaSigner implements Signer
{
    /**
     * Used to build the key-pair spec; when it is null, key creation and private-key lookup give
     * up.
     */
    private Context context;
    private static PublicKey publicKey;
    private static PrivateKey privateKey;
    /**
     * Shared by all instances; hasAlias opens it if it is still null.
     */
    private static KeyStore keyStore;
    /**
     * Subject of the pair's self-signed certificate; set only by initKeyStore.
     */
    private static X500Principal subject;
    
    /**
     * Creates the pair only when the alias is absent, so an existing pair is never replaced. Its
     * certificate is valid from now until the same moment 999 calendar years later, with the fixed
     * serial 1337.
     */
    private static void createKeyPair(final Context context) 
    {
        final String alias = XorStringCodec._se_v1("").intern();
        final String tag = XorStringCodec._se_v1("").intern();
        try 
	{
            if (context == null) 
	    {
                LogUtil.debug(tag, "");
                return;
            }
            if (!hasAlias(alias)) 
	    {
                final Calendar start = Calendar.getInstance();
                final Calendar end = Calendar.getInstance();
                end.add(Calendar.YEAR, 999);
                final KeyPairGeneratorSpec keyPairGeneratorSpec = new KeyPairGeneratorSpec.Builder(context.getApplicationContext()).setAlias(alias).setSubject(RsaSigner.subject).setSerialNumber(BigInteger.valueOf(1337L)).setStartDate(start.getTime()).setEndDate(end.getTime()).build();
                final KeyPairGenerator generator = KeyPairGenerator.getInstance(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
                generator.initialize(keyPairGeneratorSpec);
                // The returned pair is not kept; getPrivateKey and getPublicKey read the keys back
                // from the store.
                generator.generateKeyPair();
                return;
            }
            LogUtil.debug(tag, "");
        }
        catch (Exception ex) 
	{
            ex.printStackTrace();
            final StringBuilder sb = new StringBuilder(XorStringCodec._se_v1("").intern());
            sb.append(ex.getMessage());
            LogUtil.error(tag, sb.toString());
        }
    }
    
    /**
     * The store and the subject are set together, so if loading throws, the subject is not
     * assigned either.
     */
    private static void initKeyStore() 
    {
        try 
	{
            (RsaSigner.keyStore = KeyStore.getInstance(XorStringCodec._se_v1("").intern())).load(null);
            RsaSigner.subject = new X500Principal(XorStringCodec._se_v1("").intern());
        }
        catch (Exception ex) 
	{
            ex.printStackTrace();
            final String prefix = XorStringCodec._se_v1("").intern();
	    final StringBuilder sb = new StringBuilder(prefix);
	    final String message = sb.append(ex.getMessage()).toString();
            LogUtil.error(XorStringCodec._se_v1("").intern(), message);
        }
    }
    
    /**
     * An empty or null alias gives false without touching the store. Any store error also gives
     * false, which callers treat as a reason to create the pair.
     */
    private static boolean hasAlias(final String s) 
    {
        if (TextUtils.isEmpty(s)) 
	{
            return false;
        }
        try 
	{
            if (RsaSigner.keyStore == null) 
	    {
                initKeyStore();
            }
            return RsaSigner.keyStore.containsAlias(s);
        }
        catch (Exception ex) 
	{
            ex.printStackTrace();
            final String prefix = XorStringCodec._se_v1("").intern();
	    final StringBuilder sb = new StringBuilder(prefix);
	    final String message = sb.append(ex.getMessage()).toString();
            LogUtil.error(XorStringCodec._se_v1("").intern(), message);
            return false;
        }
    }
    
    private static PrivateKey getPrivateKey(final Context context) 
    {
        final String alias = XorStringCodec._se_v1("").intern();
	final String tag = XorStringCodec._se_v1("").intern();
	try
	{
            // Static cache: after the first success every instance gets this key, whatever context
            // it holds.
            if (RsaSigner.privateKey != null) 
	    {
                return RsaSigner.privateKey;
            }
            if (context == null) 
	    {
                LogUtil.debug(tag, XorStringCodec._se_v1("").intern());
                return null;
            }
            if (!hasAlias(alias)) 
	    {
                createKeyPair(context);
            }
            // If creation failed, the entry is null, the instanceof test fails and control falls
            // through to return null.
            final KeyStore.Entry entry = RsaSigner.keyStore.getEntry(alias, null);
            if (entry instanceof KeyStore.PrivateKeyEntry) 
	    {
                privateKey = ((KeyStore.PrivateKeyEntry)entry).getPrivateKey();
                return privateKey;
            }
	}
	catch (Exception ex) 
	{
            ex.printStackTrace();
            final StringBuilder sb = new StringBuilder(XorStringCodec._se_v1("").intern());
            sb.append(ex.getMessage());
            LogUtil.error(tag, sb.toString());
        }
        return null;
    }
    
    @Override
    public final String sign(final String s) 
    {
        final String tag = XorStringCodec._se_v1("").intern();
        try 
	{
            // The first call tests for a key; the second call at the next steps normally returns
            // the static cache.
            if (!TextUtils.isEmpty(s) && getPrivateKey(this.context) != null) 
	    {
                // An unknown charset name throws here, which ends in the catch and a null result.
                final byte[] bytes = s.getBytes(XorStringCodec._se_v1("").intern());
                final PrivateKey privateKey = getPrivateKey(this.context);
                final Signature signature = Signature.getInstance(XorStringCodec._se_v1("").intern());
                signature.initSign(privateKey);
                signature.update(bytes);
                final byte[] sign = signature.sign();
                // NO_WRAP keeps the Base64 text on one line with no trailing newline.
                final String encoded = Base64.encodeToString(sign, Base64.NO_WRAP);
                final StringBuilder sb = new StringBuilder();
                // The debug line logs the input's hashCode, not the input, next to the encoded
                // signature.
                sb.append(s.hashCode());
                sb.append(XorStringCodec._se_v1("").intern());
		sb.append(encoded);
                LogUtil.debug(tag, sb.toString());
                return encoded;
            }
        }
        catch (Exception ex) 
	{
            ex.printStackTrace();
            final StringBuilder sb3 = new StringBuilder(XorStringCodec._se_v1("").intern());
            sb3.append(ex.getMessage());
            LogUtil.error(tag, sb3.toString());
        }
        // Reached for empty input, a missing key or any exception.
        return null;
    }
    
    /**
     * Uses the supplied public key, not the cached one, so it can check signatures from other key
     * pairs. A null key makes initVerify throw, and the result is false.
     */
    @Override
    public final boolean verify(final byte[] array, final PublicKey publicKey, final byte[] array2) 
    {
        try 
	{
            final Signature signature = Signature.getInstance(XorStringCodec._se_v1("").intern());
            signature.initVerify(publicKey);
            signature.update(array);
            return signature.verify(array2);
        }
        catch (Exception ex) 
	{
            ex.printStackTrace();
            final String prefix = XorStringCodec._se_v1("").intern();
	    final StringBuilder sb = new StringBuilder(prefix);
	    final String message = sb.append(ex.getMessage()).toString();
            LogUtil.error(XorStringCodec._se_v1("").intern(), message);
            return false;
        }
    }
    
    /**
     * Unlike getPrivateKey, this does not check the context first. The key comes from the
     * certificate of the private-key entry and is cached statically.
     */
    @Override
    public final PublicKey getPublicKey() 
    {
        final String alias = XorStringCodec._se_v1("").intern();
        try 
	{
            if (RsaSigner.publicKey != null) 
	    {
                return RsaSigner.publicKey;
            }
            if (!hasAlias(alias)) 
	    {
                createKeyPair(this.context);
            }
            final KeyStore.Entry entry = RsaSigner.keyStore.getEntry(alias, null);
            if (entry instanceof KeyStore.PrivateKeyEntry) 
	    {
                RsaSigner.publicKey = ((KeyStore.PrivateKeyEntry)entry).getCertificate().getPublicKey();
                return RsaSigner.publicKey;
            }
        }
        catch (Exception ex) 
	{
            ex.printStackTrace();
            final String prefix = XorStringCodec._se_v1("").intern();
	    final StringBuilder sb = new StringBuilder(prefix);
	    final String message = sb.append(ex.getMessage()).toString();
            LogUtil.error(XorStringCodec._se_v1("").intern(), message);
        }
        return null;
    }
    
    /**
     * Every new instance reopens the shared store and reassigns the shared subject, but keys
     * already cached stay in use.
     */
    public RsaSigner(final Context context) 
    {
        this.context = context;
        try 
	{
            initKeyStore();
            createKeyPair(context);
        }
        catch (Exception ex) 
	{
            ex.printStackTrace();
            final String prefix = XorStringCodec._se_v1("").intern();
	    final StringBuilder sb = new StringBuilder(prefix);
	    final String message = sb.append(ex.getMessage()).toString();
            LogUtil.error(XorStringCodec._se_v1("").intern(), message);
        }
    }
}
