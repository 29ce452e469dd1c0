/*
 * Reads one string from a content provider whose URI is decrypted with the shared config key,
 * picking the URI by a numeric type and, for some types, appending a caller suffix. Any failure is
 * logged and gives a null result, and the cursor is closed on every path.
 */
package cn.jiguang.commons.config;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import apkmanager.stringen.v1.XorStringCodec;

public final class ContentQueryHelper {
   private Context context;

   public ContentQueryHelper(Context context) {
      this.context = context;
   }

   /**
    * Type 0 uses a fixed URI and ignores suffix, while types 1 and 2 append suffix to their own
    * base. Any other type leaves the URI null, and the failure that follows from querying it is
    * caught and logged.
    */
   public final String queryProvider(int type, String suffix) {
      String closeErrorPrefix = XorStringCodec.xorTransform("").intern();
      String tag = XorStringCodec.xorTransform("").intern();
      String result = null;
      Cursor cursor = null;
      try {
         Uri uri;
         if (type == 0) {
            uri = Uri.parse(AesCipher.decrypt(XorStringCodec.xorTransform("").intern(), Config.cipherKey));
         } else if (type == 1) {
            uri = Uri.parse(AesCipher.decrypt(XorStringCodec.xorTransform("").intern(), Config.cipherKey) + suffix);
         } else if (type == 2) {
            uri = Uri.parse(AesCipher.decrypt(XorStringCodec.xorTransform("").intern(), Config.cipherKey) + suffix);
         } else {
            uri = null;
         }

         cursor = this.context.getContentResolver().query(uri, null, null, null, null);
         if (cursor != null) {
            // Only the first row is read, and an empty cursor leaves result null.
            if (cursor.moveToNext()) {
               result = cursor.getString(cursor.getColumnIndex(XorStringCodec.xorTransform("").intern()));
            }
         } else {
            // A null cursor is only logged at debug level, and the method returns null.
            Logger3.logDebug(tag, XorStringCodec.xorTransform("").intern());
         }
      } catch (Throwable e) {
         Logger3.logWarnQuiet(tag, (new StringBuilder())
               .append(XorStringCodec.xorTransform("").intern())
               .append(e.getMessage())
               .toString());
      } finally {
         // A failure while closing is logged at debug level and does not change the returned
         // value.
         if (cursor != null) {
            try {
               cursor.close();
            } catch (Throwable e) {
               Logger3.logDebug(tag, (new StringBuilder()).append(closeErrorPrefix).append(e.getMessage()).toString());
            }
         }
      }

      return result;
   }
}
