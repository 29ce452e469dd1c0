/*
 * Makes one transaction with code 1 that carries only an interface token on a remote binder, and
 * returns the string from the reply. The token is decrypted at construction, and errors are logged
 * and give an empty string.
 */
package cn.jiguang.commons.config;

import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

import apkmanager.stringen.v1.XorStringCodec;

public final class RemoteStringProxy implements IInterface {
   private IBinder remote;
   private String interfaceToken;

   public RemoteStringProxy(IBinder remote) {
      this.remote = remote;
      this.interfaceToken = AesCipher.decrypt(XorStringCodec.xorTransform("")
            .intern(), Config.cipherKey);
   }

   @Override
   public final IBinder asBinder() {
      return null;
   }

   public final String queryRemoteString(Context context) {
      String result = "";
      // The context is checked for null and not otherwise used in the call.
      if (context == null) {
         return "";
      } else {
         Parcel data = Parcel.obtain();
         Parcel reply = Parcel.obtain();

         try {
            data.writeInterfaceToken(this.interfaceToken);
            this.remote.transact(1, data, reply, 0);
            // A remote exception is rethrown here and logged, and the initial "" is returned.
            reply.readException();
            result = reply.readString();
         } catch (Throwable e) {
            Logger3.logWarnQuiet(XorStringCodec.xorTransform("").intern(),
                  (new StringBuilder())
                     .append(XorStringCodec.xorTransform("").intern())
                     .append(e.getMessage())
                     .toString());
         } finally {
            // Both parcels are recycled on every path, including after a failure.
            reply.recycle();
            data.recycle();
         }

         return result;
      }
   }
}
