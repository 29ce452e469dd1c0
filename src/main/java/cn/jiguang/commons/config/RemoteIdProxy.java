/*
 * Asks a remote binder service for an identifier string, sending this app's package name, a hash
 * of its first signing certificate and an app id decrypted at construction. queryRemoteId computes
 * and caches the signature hash, then makes one transaction with code 1 and reads a single string
 * from the reply. Every failure is logged and turns into an empty string instead of an exception.
 */
package cn.jiguang.commons.config;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.text.TextUtils;

import apkmanager.stringen.v1.XorStringCodec;

public final class RemoteIdProxy implements IInterface {
   private IBinder remote;
   private String signatureHash;
   private String appId;
   private String appSecret;
   private String channelKey;
   private String interfaceToken;

   /**
    * The four strings are decrypted once here with Config.cipherKey, so every later query reuses
    * them.
    */
   public RemoteIdProxy(IBinder remote) {
      this.remote = remote;
      this.appId = AesCipher.decrypt(XorStringCodec.xorTransform("")
            .intern(), Config.cipherKey);
      this.appSecret = AesCipher.decrypt(XorStringCodec.xorTransform("")
            .intern(), Config.cipherKey);
      this.channelKey = AesCipher.decrypt(XorStringCodec.xorTransform("")
            .intern(), Config.cipherKey);
      this.interfaceToken = AesCipher.decrypt(XorStringCodec.xorTransform("")
            .intern(), Config.cipherKey);
   }

   /**
    * Computes the hash lazily, and a null or empty cache triggers a new attempt, so a failed
    * attempt is retried on the next call. If package info or signatures are missing, the old null
    * or empty value is returned.
    */
   private String getSignatureHash() {
      if (TextUtils.isEmpty(this.signatureHash)) {
         PackageInfo packageInfo = PackageUtils2.getSelfPackageInfo();
         String tag = XorStringCodec.xorTransform("").intern();
         if (packageInfo == null) {
            Logger3.logWarnQuiet(tag, XorStringCodec.xorTransform("").intern());
            return this.signatureHash;
         } else {
            Signature[] signatures = packageInfo.signatures;
            if (signatures != null && signatures.length > 0) {
               // Only the first signature is hashed.
               byte[] signatureBytes = signatures[0].toByteArray();

               try {
                  this.signatureHash = HashUtils.digestSecondaryToHex(signatureBytes);
               } catch (Throwable e) {
                  Logger3.logWarnQuiet(tag, (new StringBuilder())
                        .append(XorStringCodec.xorTransform("").intern())
                        .append(e.getMessage())
                        .toString());
               }
            }

            return this.signatureHash;
         }
      } else {
         return this.signatureHash;
      }
   }

   /**
    * Writes the token, package, signature and app id in that order, and the service reads the
    * parcel in the same order.
    */
   private String transactQuery(String packageName, String signature, String appId) {
      Parcel data = Parcel.obtain();
      Parcel reply = Parcel.obtain();

      String result;
      try {
         data.writeInterfaceToken(this.interfaceToken);
         data.writeString(packageName);
         data.writeString(signature);
         data.writeString(appId);
         this.remote.transact(1, data, reply, 0);
         // readException rethrows an exception the service wrote into the reply, so a remote error
         // reaches the catch instead of being read as the string.
         reply.readException();
         result = reply.readString();
      } catch (Throwable e) {
         try {
            Logger3.logWarnQuiet(XorStringCodec.xorTransform("").intern(),
                  (new StringBuilder())
                     .append(XorStringCodec.xorTransform("").intern())
                     .append(e.getMessage())
                     .toString());
         } finally {
            reply.recycle();
            data.recycle();
         }
         return "";
      }

      // The success path recycles here, so each parcel is recycled once on either path.
      reply.recycle();
      data.recycle();
      return result;
   }

   public final String queryRemoteId(Context context) {
      // A null context gives "" without touching the binder.
      return context == null ? "" : this.transactQuery(context.getPackageName(), this.getSignatureHash(), this.appId);
   }

   @Override
   public final IBinder asBinder() {
      return null;
   }
}
