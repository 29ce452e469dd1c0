/*
 * Keeps one symmetric SecretKey in a platform KeyStore under a fixed alias. It reuses the stored
 * key when the alias exists and otherwise generates one through a KeyGenParameterSpec. The
 * constructor opens the store first and then resolves the key, so keyStore is filled before
 * secretKey; containsKey reopens the store if it is still null. Each step catches its own
 * exceptions, prints the trace, logs a prefixed message and returns null or false instead of
 * throwing, so a failure leaves secretKey null rather than aborting construction.
 */
package com.vivo.push.crypto;

import android.security.keystore.KeyGenParameterSpec;

import apkmanager.stringen.v1.XorStringCodec;

import com.vivo.push.util.LogUtil;

import java.security.KeyStore;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

public final class AesKeyManager implements KeyProvider
{
    /**
     * Cached result of getOrCreateKey; once non-null it is returned without querying the store
     * again.
     */
    private SecretKey secretKey;
    /**
     * Stays null if initKeyStore failed; containsKey retries opening it.
     */
    private KeyStore keyStore;
    
    private void initKeyStore() 
    {
        // A KeyStore must be loaded before any query; passing null supplies no stream or password.
        try 
	{
            (this.keyStore = KeyStore.getInstance(XorStringCodec._se_v1("").intern())).load(null);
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
    
    private SecretKey loadKey() 
    {
        try 
	{
            // If the alias is missing, getEntry gives null and getSecretKey throws; if the entry
            // is another kind, the cast throws. Either way the catch returns null.
            return ((KeyStore.SecretKeyEntry)this.keyStore.getEntry(XorStringCodec._se_v1("").intern(), null)).getSecretKey();
        }
        catch (Exception ex) 
	{
            ex.printStackTrace();
            final String prefix = XorStringCodec._se_v1("").intern();
	    final StringBuilder sb = new StringBuilder(prefix);
	    final String message = sb.append(ex.getMessage()).toString();
            LogUtil.error(XorStringCodec._se_v1("").intern(), message);
            return null;
        }
    }
    
    private boolean containsKey() 
    {
        try 
	{
            // Lazy open, so a failed open in the constructor is retried here; if it fails again,
            // containsAlias throws and the catch returns false.
            if (this.keyStore == null) 
	    {
                this.initKeyStore();
            }
            return this.keyStore.containsAlias(XorStringCodec._se_v1("").intern());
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
    
    private SecretKey getOrCreateKey() 
    {
        try 
	{
            if (this.secretKey != null) 
	    {
                return this.secretKey;
            }
            // A false result, whether the alias is absent or the store could not be read, leads to
            // generating a new key below.
            if (this.containsKey()) 
	    {
                this.secretKey = this.loadKey();
            }
            else 
	    {
                // The alias given to the spec names the entry the generated key is kept under,
                // which is how a later containsKey finds it.
                final KeyGenerator generator = KeyGenerator.getInstance(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
                // purposes 3 = encrypt | decrypt
                generator.init(new KeyGenParameterSpec.Builder(XorStringCodec._se_v1("").intern(), 3).setBlockModes(new String[] { XorStringCodec._se_v1("").intern() }).setEncryptionPaddings(new String[] { XorStringCodec._se_v1("").intern() }).setKeySize(256).build());
                // Assigned to the cache so later calls return it at the first check.
                this.secretKey = generator.generateKey();
            }
            return this.secretKey;
        }
        catch (Exception ex) 
	{
            ex.printStackTrace();
            final String prefix = XorStringCodec._se_v1("").intern();
	    final StringBuilder sb = new StringBuilder(prefix);
	    final String message = sb.append(ex.getMessage()).toString();
            LogUtil.error(XorStringCodec._se_v1("").intern(), message);
            return null;
        }
    }
    
    public AesKeyManager() 
    {
        this.initKeyStore();
        // The returned key is discarded; this call only fills the secretKey cache or leaves it
        // null on failure.
        this.getOrCreateKey();
    }
}
