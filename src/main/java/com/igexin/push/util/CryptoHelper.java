/*
 * Generates two symmetric keys for the push client and wraps encryption, decryption and hashing
 * around them. The class initializer and reinitialize() fill both keys and set the initialized
 * flag. Other methods read the static keys and the public fields publicKey and keySource at call
 * time, so those fields must be assigned before the calls that use them. buildEncodedPayload wraps
 * the secondary key with the public key and appends it to app info. The CryptTools-based methods
 * catch failures, log them and return an empty array instead of throwing.
 */
package com.igexin.push.util;

import android.text.TextUtils;
import android.util.Base64;

import apkmanager.stringen.v1.XorStringCodec;

import com.getui.gtc.base.crypt.CryptTools;
import com.igexin.codec.ByteCodec;
import com.igexin.core.kit.crypto.CodecUtils;
import com.igexin.log.core.PushLogger;
import com.igexin.push.core.PushGlobals;
import com.igexin.push.protocol.Packet;

import java.security.MessageDigest;
import java.security.PublicKey;

import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptoHelper {
   private static final String logTag = "";
   /**
    * Parsed again on every wrapping call, so a new value takes effect on the next call.
    */
   public static String publicKey = "";
   public static String secretSeed = "";
   /**
    * Read on every derived-key call; an encryption and its decryption need the same keySource and
    * iv.
    */
   public static String keySource = "";
   private static final int maxLength = 200;
   /**
    * Only the class initializer sets this; reinitialize() leaves it unchanged.
    */
   public static String errorMessage = "";
   /**
    * True only if both keys came out non-null on the latest generation attempt.
    */
   private static boolean initialized = false;
   private static int sequence = 0;
   private static byte[] primaryKey;
   private static byte[] secondaryKey;

   static {
      try {
         primaryKey = generatePrimaryKey();
         secondaryKey = generateSecondaryKey();
         // A generator returns null on failure, and that alone leaves the class uninitialized.
         initialized = primaryKey != null && secondaryKey != null && secretSeed.getBytes() != null;
      } catch (Throwable e) {
         PushLogger.logException(e);
         PushLogger.filelogFormatted(logTag + XorStringCodec._se_v1("").intern() + e.toString(), new Object[0]);
         initialized = false;
         errorMessage = e.getMessage();
      }

      if (!initialized) {
         PushLogger.errorTagged(logTag, XorStringCodec._se_v1("").intern());
         PushLogger.filelogFormatted(logTag + XorStringCodec._se_v1("").intern(), new Object[0]);
         // Covers the case where a generator returned null, so nothing was thrown and no message
         // was recorded.
         if (TextUtils.isEmpty(errorMessage)) {
            errorMessage = XorStringCodec._se_v1("").intern();
         }
      } else {
         PushLogger.errorTagged(logTag, XorStringCodec._se_v1("").intern());
         PushLogger.filelogFormatted(logTag + XorStringCodec._se_v1("").intern(), new Object[0]);
      }
   }

   /**
    * Returns app info bytes followed by the wrapped secondary key, as one Base64 string.
    */
   public static String buildEncodedPayload() {
      byte[] encryptedKey = encryptSecondaryWithPublicKey();
      byte[] appInfo = AppInfo.getInfo().getBytes();
      // Example: 10 info bytes and a 4-byte wrapped key give a 14-byte buffer, with the key
      // starting at offset 10.
      byte[] payload = new byte[appInfo.length + encryptedKey.length];
      int offset = 0;
      // The offset returned here is where the wrapped key starts.
      offset = ByteCodec.copyBytes(appInfo, payload, offset, appInfo.length);
      ByteCodec.copyBytes(encryptedKey, payload, offset, encryptedKey.length);
      // Flag 2 is Base64.NO_WRAP, so the result is one line with no line breaks.
      return Base64.encodeToString(payload, 2);
   }

   /**
    * Replaces both keys, so data encrypted under the old keys can no longer be decrypted by this
    * class.
    */
   public static boolean reinitialize() {
      try {
         primaryKey = generatePrimaryKey();
         secondaryKey = generateSecondaryKey();
         initialized = primaryKey != null && secondaryKey != null && secretSeed.getBytes() != null;
      } catch (Throwable e) {
         PushLogger.logException(e);
         PushLogger.filelogFormatted(logTag + XorStringCodec._se_v1("").intern() + e.toString(), new Object[0]);
         initialized = false;
      }

      if (!initialized) {
         PushLogger.errorTagged(logTag, XorStringCodec._se_v1("").intern());
         PushLogger.filelogFormatted(logTag + XorStringCodec._se_v1("").intern(), new Object[0]);
      } else {
         PushLogger.errorTagged(logTag, XorStringCodec._se_v1("").intern());
         PushLogger.filelogFormatted(logTag + XorStringCodec._se_v1("").intern(), new Object[0]);
      }

      return initialized;
   }

   /**
    * Returns the encoded bytes of a CryptTools key requested with size 128. Returns null if that
    * throws, which callers turn into initialized = false.
    */
   private static byte[] generatePrimaryKey() {
      byte[] result = null;

      try {
         result = CryptTools.generateKey(XorStringCodec._se_v1("").intern(), 128).getEncoded();
      } catch (Throwable e) {
         PushLogger.errorTagged(logTag, XorStringCodec._se_v1("").intern());
         PushLogger.filelogFormatted(logTag + XorStringCodec._se_v1("").intern(), new Object[0]);
      }

      return result;
   }

   private static byte[] generateSecondaryKey() {
      byte[] result = null;

      try {
         result = CryptTools.generateKey(XorStringCodec._se_v1("").intern(), 128).getEncoded();
      } catch (Throwable e) {
         PushLogger.errorTagged(logTag, XorStringCodec._se_v1("").intern());
         PushLogger.filelogFormatted(logTag + XorStringCodec._se_v1("").intern(), new Object[0]);
      }

      return result;
   }

   /**
    * Does not check initialized. A null secondaryKey throws inside the try and yields an empty
    * array, which buildEncodedPayload then appends as zero bytes.
    */
   private static byte[] encryptSecondaryWithPublicKey() {
      byte[] result = emptyBytes();

      try {
         // The cipher gets a copy, so anything it does to its input array cannot alter the stored
         // key.
         byte[] keyCopy = new byte[secondaryKey.length];
         System.arraycopy(secondaryKey, 0, keyCopy, 0, secondaryKey.length);
         PublicKey publicKey = CryptTools.parsePublicKey(XorStringCodec._se_v1("").intern(), CryptoHelper.publicKey);
         result = CryptTools.encrypt(XorStringCodec._se_v1("").intern(), publicKey, keyCopy);
      } catch (Throwable e) {
         PushLogger.logException(e);
         PushLogger.filelogFormatted(logTag + XorStringCodec._se_v1("").intern(), new Object[0]);
      }

      return result;
   }

   public static byte[] encryptWithPublicKey() {
      byte[] result = emptyBytes();
      // An uninitialized class yields an empty array, the same result as a failed encryption.
      if (!initialized) {
         return result;
      } else {
         try {
            byte[] keyCopy = new byte[primaryKey.length];
            System.arraycopy(primaryKey, 0, keyCopy, 0, primaryKey.length);
            PublicKey publicKey = CryptTools.parsePublicKey(XorStringCodec._se_v1("").intern(), CryptoHelper.publicKey);
            result = CryptTools.encrypt(XorStringCodec._se_v1("").intern(), publicKey, keyCopy);
         } catch (Throwable e) {
            PushLogger.logException(e);
            PushLogger.filelogFormatted(logTag + XorStringCodec._se_v1("").intern() + e.getMessage(), new Object[0]);
         }

         return result;
      }
   }

   /**
    * Does not check initialized. A null primaryKey makes SecretKeySpec throw, which is caught and
    * gives an empty result. Decryption needs the same iv.
    */
   public static byte[] encryptWithPrimaryKey(byte[] payload, byte[] iv) {
      byte[] result = emptyBytes();

      try {
         IvParameterSpec ivSpec = new IvParameterSpec(iv);
         SecretKeySpec keySpec = new SecretKeySpec(primaryKey, XorStringCodec._se_v1("").intern());
         result = CryptTools.encrypt(XorStringCodec._se_v1("").intern(), keySpec, ivSpec, payload);
      } catch (Throwable e) {
         PushLogger.errorTagged(logTag, XorStringCodec._se_v1("").intern());
         PushLogger.filelogFormatted(logTag + XorStringCodec._se_v1("").intern(), new Object[0]);
      }

      return result;
   }

   public static byte[] decryptWithPrimaryKey(byte[] payload, byte[] iv) {
      byte[] result = emptyBytes();

      try {
         IvParameterSpec ivSpec = new IvParameterSpec(iv);
         SecretKeySpec keySpec = new SecretKeySpec(primaryKey, XorStringCodec._se_v1("").intern());
         result = CryptTools.decrypt(XorStringCodec._se_v1("").intern(), keySpec, ivSpec, payload);
      } catch (Throwable e) {
         PushLogger.logException(e);
         PushLogger.filelogFormatted(logTag + XorStringCodec._se_v1("").intern(), new Object[0]);
      }

      return result;
   }

   /**
    * Decrypts with a key derived from keySource; it must mirror encryptWithDerivedKey step for
    * step, or the round trip fails.
    */
   public static byte[] decryptWithDerivedKey(byte[] payload, byte[] iv) {
      byte[] result = emptyBytes();

      try {
         byte[] sourceBytes = keySource.getBytes();
         byte[] reversed = new byte[sourceBytes.length];

         // key material: keySource bytes in reverse order, each bitwise inverted
         for (int i = 0; i < sourceBytes.length; i++) {
            // Example: keySource "AB" (0x41, 0x42) becomes {~0x42, ~0x41} = {0xBD, 0xBE}.
            reversed[i] = (byte) ~(sourceBytes[sourceBytes.length - i - 1] & 255);
         }

         // The key is a digest, so its length is the digest length whatever the length of
         // keySource.
         byte[] derivedKey = digestBytes(reversed);
         // The iv is hashed as well, so a caller can pass an iv of any length. Only the digest
         // reaches the cipher.
         byte[] derivedIv = digestBytes(iv);
         SecretKeySpec keySpec = new SecretKeySpec(derivedKey, XorStringCodec._se_v1("").intern());
         IvParameterSpec ivSpec = new IvParameterSpec(derivedIv);
         result = CryptTools.decrypt(XorStringCodec._se_v1("").intern(), keySpec, ivSpec, payload);
      } catch (Throwable e) {
         PushLogger.logException(e);
         PushLogger.filelogFormatted(logTag + XorStringCodec._se_v1("").intern(), new Object[0]);
      }

      return result;
   }

   /**
    * Encrypts with the same derivation as decryptWithDerivedKey, so passing the same keySource and
    * iv there restores the payload.
    */
   public static byte[] encryptWithDerivedKey(byte[] payload, byte[] iv) {
      byte[] result = emptyBytes();

      try {
         byte[] sourceBytes = keySource.getBytes();
         byte[] reversed = new byte[sourceBytes.length];

         // key material: keySource bytes in reverse order, each bitwise inverted
         for (int i = 0; i < sourceBytes.length; i++) {
            reversed[i] = (byte) ~(sourceBytes[sourceBytes.length - i - 1] & 255);
         }

         byte[] derivedKey = digestBytes(reversed);
         byte[] derivedIv = digestBytes(iv);
         SecretKeySpec keySpec = new SecretKeySpec(derivedKey, XorStringCodec._se_v1("").intern());
         IvParameterSpec ivSpec = new IvParameterSpec(derivedIv);
         result = CryptTools.encrypt(XorStringCodec._se_v1("").intern(), keySpec, ivSpec, payload);
      } catch (Throwable e) {
         PushLogger.logException(e);
         PushLogger.filelogFormatted(logTag + XorStringCodec._se_v1("").intern(), new Object[0]);
      }

      return result;
   }

   private static byte[] emptyBytes() {
      return new byte[0];
   }

   public static boolean isInitialized() {
      return initialized;
   }

   /**
    * Uses the secondary key, the one that buildEncodedPayload wraps for the other side.
    */
   public static byte[] encryptAes(byte[] payload, byte[] iv) {
      byte[] result = emptyBytes();

      try {
         SecretKeySpec keySpec = new SecretKeySpec(secondaryKey, XorStringCodec._se_v1("").intern());
         IvParameterSpec ivSpec = new IvParameterSpec(iv);
         result = CryptTools.encrypt(XorStringCodec._se_v1("").intern(), keySpec, ivSpec, payload);
      } catch (Throwable e) {
         PushLogger.errorTagged(logTag, XorStringCodec._se_v1("").intern());
         PushLogger.filelogFormatted(logTag + XorStringCodec._se_v1("").intern(), new Object[0]);
      }

      return result;
   }

   /**
    * Returns an empty array if secondaryKey is null or the payload or iv does not decrypt.
    */
   public static byte[] decryptAes(byte[] payload, byte[] iv) {
      byte[] result = emptyBytes();

      try {
         SecretKeySpec keySpec = new SecretKeySpec(secondaryKey, XorStringCodec._se_v1("").intern());
         IvParameterSpec ivSpec = new IvParameterSpec(iv);
         result = CryptTools.decrypt(XorStringCodec._se_v1("").intern(), keySpec, ivSpec, payload);
      } catch (Throwable e) {
         PushLogger.errorTagged(logTag, XorStringCodec._se_v1("").intern());
         PushLogger.filelogFormatted(logTag + XorStringCodec._se_v1("").intern(), new Object[0]);
      }

      return result;
   }

   // layout: type (4) | sequence (4) | length (2) | command (1) | data
   public static byte[] buildPacket(Packet packet, int type, int sequenceNumber) {
      byte[] packetData = new byte[packet.payloadLength + 7 + 4];
      ByteCodec.writeInt(type, packetData, 0);
      ByteCodec.writeInt(sequenceNumber, packetData, 4);
      // The short cast writes only the low 16 bits of payloadLength.
      ByteCodec.writeShort((short) packet.payloadLength, packetData, 8);
      // The one-byte slot at offset 10 holds trailerFlag.
      packetData[10] = packet.trailerFlag;
      ByteCodec.copyBytes(packet.payload, packetData, 11, packet.payloadLength);
      return messageDigest(packetData);
   }

   /**
    * Post-increment, so the first call returns 0, then 1, and so on.
    */
   public static int nextSequence() {
      return sequence++;
   }

   /**
    * Hashes the input's bytes followed by extra and returns the hash as one NO_WRAP Base64 line. A
    * null extra throws to the caller.
    */
   public static String hashAndEncode(String input, byte[] extra) throws Exception {
      // getBytes() uses the platform default charset, so non-ASCII input depends on it.
      byte[] inputBytes = input.getBytes();
      byte[] combined = new byte[inputBytes.length + extra.length];
      int offset = 0;
      offset = ByteCodec.copyBytes(inputBytes, combined, offset, inputBytes.length);
      if (extra.length > 0) {
         ByteCodec.copyBytes(extra, combined, offset, extra.length);
      }

      byte[] hash = messageDigest(combined);
      return Base64.encodeToString(hash, 2);
   }

   /**
    * Returns null rather than an empty array when the digest algorithm is unavailable.
    */
   private static byte[] messageDigest(byte[] input) {
      byte[] result = null;

      try {
         MessageDigest digest = MessageDigest.getInstance(XorStringCodec._se_v1("").intern());
         result = digest.digest(input);
      } catch (Exception e) {
         PushLogger.logException(e);
      }

      return result;
   }

   public static byte[] hashBytes(byte[] input) {
      return digestBytes(input);
   }

   /**
    * Encodes with the default charset and returns a new array on each call.
    */
   public static byte[] getSeedBytes() {
      return secretSeed.getBytes();
   }

   /**
    * Returns null on failure. The derived-key methods then fail in SecretKeySpec and return an
    * empty array.
    */
   public static byte[] digestBytes(byte[] input) {
      byte[] result = null;

      try {
         MessageDigest digest = MessageDigest.getInstance(XorStringCodec._se_v1("").intern());
         digest.update(input);
         result = digest.digest();
      } catch (Exception e) {
         PushLogger.logException(e);
      }

      return result;
   }

   /**
    * Uses the shared PushGlobals.cipherKey, not either key generated here.
    */
   public static byte[] encryptDefault(byte[] input) {
      return CodecUtils.encrypt(input, PushGlobals.cipherKey);
   }
}
