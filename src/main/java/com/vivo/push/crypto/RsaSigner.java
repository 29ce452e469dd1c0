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
    private Context context;
    private static PublicKey publicKey;
    private static PrivateKey privateKey;
    private static KeyStore keyStore;
    private static X500Principal subject;
    
    private static void createKeyPair(final Context context) 
    {
        final String string = XorStringCodec._se_v1("").intern();
        final String string2 = XorStringCodec._se_v1("").intern();
        try 
	{
            if (context == null) 
	    {
                LogUtil.debug(string2, "");
                return;
            }
            if (!hasAlias(string)) 
	    {
                final Calendar instance = Calendar.getInstance();
                final Calendar instance2 = Calendar.getInstance();
                instance2.add(1, 999);
                final KeyPairGeneratorSpec keyPairGeneratorSpec = new KeyPairGeneratorSpec.Builder(context.getApplicationContext()).setAlias(string).setSubject(RsaSigner.subject).setSerialNumber(BigInteger.valueOf(1337L)).setStartDate(instance.getTime()).setEndDate(instance2.getTime()).build();
                final KeyPairGenerator instance3 = KeyPairGenerator.getInstance(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
                instance3.initialize(keyPairGeneratorSpec);
                instance3.generateKeyPair();
                return;
            }
            LogUtil.debug(string2, "");
        }
        catch (Exception ex) 
	{
            ex.printStackTrace();
            final StringBuilder sb = new StringBuilder(XorStringCodec._se_v1("").intern());
            sb.append(ex.getMessage());
            LogUtil.error(string2, sb.toString());
        }
    }
    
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
            final String string = XorStringCodec._se_v1("").intern();
	    final StringBuilder sb = new StringBuilder(string);
	    final String intern = sb.append(ex.getMessage()).toString();
            LogUtil.error(XorStringCodec._se_v1("").intern(), intern);
        }
    }
    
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
            final String string = XorStringCodec._se_v1("").intern();
	    final StringBuilder sb = new StringBuilder(string);
	    final String intern = sb.append(ex.getMessage()).toString();
            LogUtil.error(XorStringCodec._se_v1("").intern(), intern);
            return false;
        }
    }
    
    private static PrivateKey getPrivateKey(final Context context) 
    {
        final String string = XorStringCodec._se_v1("").intern();
	final String string2 = XorStringCodec._se_v1("").intern();
	try
	{
            if (RsaSigner.privateKey != null) 
	    {
                return RsaSigner.privateKey;
            }
            if (context == null) 
	    {
                LogUtil.debug(string2, XorStringCodec._se_v1("").intern());
                return null;
            }
            if (!hasAlias(string)) 
	    {
                createKeyPair(context);
            }
            final KeyStore.Entry entry = RsaSigner.keyStore.getEntry(string, null);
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
            LogUtil.error(string2, sb.toString());
        }
        return null;
    }
    
    @Override
    public final String sign(final String s) 
    {
        final String intern = XorStringCodec._se_v1("").intern();
        try 
	{
            if (!TextUtils.isEmpty(s) && getPrivateKey(this.context) != null) 
	    {
                final byte[] bytes = s.getBytes(XorStringCodec._se_v1("").intern());
                final PrivateKey privateKey = getPrivateKey(this.context);
                final Signature instance = Signature.getInstance(XorStringCodec._se_v1("").intern());
                instance.initSign(privateKey);
                instance.update(bytes);
                final byte[] sign = instance.sign();
                final String encodeToString = Base64.encodeToString(sign, 2);
                final StringBuilder sb = new StringBuilder();
                sb.append(s.hashCode());
                sb.append(XorStringCodec._se_v1("").intern());
		final StringBuilder sb2 = sb.append(encodeToString);
                LogUtil.debug(intern, sb2.toString());
                return encodeToString;
            }
        }
        catch (Exception ex) 
	{
            ex.printStackTrace();
            final StringBuilder sb3 = new StringBuilder(XorStringCodec._se_v1("").intern());
            sb3.append(ex.getMessage());
            LogUtil.error(intern, sb3.toString());
        }
        return null;
    }
    
    @Override
    public final boolean verify(final byte[] array, final PublicKey publicKey, final byte[] array2) 
    {
        try 
	{
            final Signature instance = Signature.getInstance(XorStringCodec._se_v1("").intern());
            instance.initVerify(publicKey);
            instance.update(array);
            return instance.verify(array2);
        }
        catch (Exception ex) 
	{
            ex.printStackTrace();
            final String string = XorStringCodec._se_v1("").intern();
	    final StringBuilder sb = new StringBuilder(string);
	    final String intern = sb.append(ex.getMessage()).toString();
            LogUtil.error(XorStringCodec._se_v1("").intern(), intern);
            return false;
        }
    }
    
    @Override
    public final PublicKey getPublicKey() 
    {
        final String string = XorStringCodec._se_v1("").intern();
        try 
	{
            if (RsaSigner.publicKey != null) 
	    {
                return RsaSigner.publicKey;
            }
            if (!hasAlias(string)) 
	    {
                createKeyPair(this.context);
            }
            final KeyStore.Entry entry = RsaSigner.keyStore.getEntry(string, null);
            if (entry instanceof KeyStore.PrivateKeyEntry) 
	    {
                RsaSigner.publicKey = ((KeyStore.PrivateKeyEntry)entry).getCertificate().getPublicKey();
                return RsaSigner.publicKey;
            }
        }
        catch (Exception ex) 
	{
            ex.printStackTrace();
            final String string2 = XorStringCodec._se_v1("").intern();
	    final StringBuilder sb = new StringBuilder(string2);
	    final String intern = sb.append(ex.getMessage()).toString();
            LogUtil.error(XorStringCodec._se_v1("").intern(), intern);
        }
        return null;
    }
    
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
            final String string = XorStringCodec._se_v1("").intern();
	    final StringBuilder sb = new StringBuilder(string);
	    final String intern = sb.append(ex.getMessage()).toString();
            LogUtil.error(XorStringCodec._se_v1("").intern(), intern);
        }
    }
}
