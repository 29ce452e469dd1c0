/*
 * Holds one configuration record read from JSON: parse turns text into a JSONObject and hands it
 * to fromJson, which fills the public fields from the keys named by the KEY_ constants and keeps
 * the whole source text in json. The version key is the one field that can reject a record, and
 * fromJson relies on isVersionString and toVersionNumber to turn it into an integer. Failures
 * return null rather than throwing, so callers must check the result.
 */
package cn.jiguang.report4;

import android.text.TextUtils;

import apkmanager.stringen.v1.XorStringCodec;

import cn.jiguang.codec.ByteStringDecoder;
import cn.jiguang.log.Logger2;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigInfo {
   /**
    * Filled once by the static block through ByteStringDecoder and read by fromJson for every
    * field lookup.
    */
   public static final String KEY_CODE;
   public static final String KEY_NAME;
   public static final String KEY_VERSION;
   public static final String KEY_SOURCE_PATH;
   public static final String KEY_DESCRIPTION;
   public static final String KEY_CATEGORY;
   public static final String KEY_URL;
   public static final String KEY_PRIORITY;
   public static final String KEY_EXTRA;
   public static final String KEY_REVISION;
   public static final String KEY_ENABLED;
   public static final String KEY_FORCED;
   public int code = 0;
   public String name = "";
   public String version = "";
   public int versionNumber;
   public String sourcePath = "";
   public int revision;
   public String category = "";
   public String description = "";
   public String extra = "";
   public String url = "";
   public int priority;
   public String remark = "";
   public boolean enabled = false;
   public boolean forced = false;
   public String json;

   static {
      KEY_CODE = ByteStringDecoder.decode(new byte[]{});
      KEY_NAME = ByteStringDecoder.decode(new byte[]{});
      KEY_VERSION = ByteStringDecoder.decode(new byte[]{});
      KEY_SOURCE_PATH = ByteStringDecoder.decode(new byte[]{});
      KEY_DESCRIPTION = ByteStringDecoder.decode(new byte[]{});
      KEY_CATEGORY = ByteStringDecoder.decode(new byte[]{});
      KEY_URL = ByteStringDecoder.decode(new byte[]{});
      KEY_PRIORITY = ByteStringDecoder.decode(new byte[]{});
      KEY_EXTRA = ByteStringDecoder.decode(new byte[]{});
      KEY_REVISION = ByteStringDecoder.decode(new byte[]{});
      KEY_ENABLED = ByteStringDecoder.decode(new byte[]{});
      KEY_FORCED = ByteStringDecoder.decode(new byte[]{});
   }

   public ConfigInfo(String json) {
      this.json = json;
   }

   /**
    * Null or empty text logs a warning and yields null; text that is not valid JSON also yields
    * null but logs nothing, so the caller cannot tell the two apart.
    */
   public static ConfigInfo parse(String text) {
      if (TextUtils.isEmpty(text)) {
         Logger2.warn(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
         return null;
      } else {
         try {
            return fromJson(new JSONObject(text));
         } catch (JSONException e) {
            return null;
         }
      }
   }

   /**
    * Missing keys fall back to the optInt, optString and optBoolean defaults of 0, empty string
    * and false, so a sparse object still yields a record; only a null object or an unacceptable
    * version gives null. remark is not read here and keeps its empty initial value.
    */
   public static ConfigInfo fromJson(JSONObject object) {
      String tag = XorStringCodec._se_v1("").intern();
      if (object == null) {
         Logger2.error(tag, XorStringCodec._se_v1("").intern());
         return null;
      } else {
         ConfigInfo info = new ConfigInfo(object.toString());
         info.code = object.optInt(KEY_CODE);
         info.name = object.optString(KEY_NAME);
         info.url = object.optString(KEY_URL);
         info.description = object.optString(KEY_DESCRIPTION);
         String versionText = object.optString(KEY_VERSION, "");
         int versionNumber;
         // Text matching isVersionString keeps the text and packs it with toVersionNumber; text
         // matching the second pattern keeps the text and lets optInt read a number from the same
         // key; any other non-empty text rejects the whole record.
         if (!TextUtils.isEmpty(versionText)) {
            if (isVersionString(versionText)) {
               info.version = versionText;
               versionNumber = toVersionNumber(versionText);
            } else {
               if (!versionText.matches(XorStringCodec._se_v1("").intern())) {
                  Logger2.warn(tag, XorStringCodec._se_v1("").intern() + versionText);
                  return null;
               }

               info.version = versionText;
               versionNumber = object.optInt(KEY_VERSION, 0);
            }
         } else {
            // A missing or empty version leaves version at its default, and optInt then gives 0.
            versionNumber = object.optInt(KEY_VERSION, 0);
         }

         info.versionNumber = versionNumber;
         info.sourcePath = object.optString(KEY_SOURCE_PATH, "");
         info.revision = object.optInt(KEY_REVISION);
         info.category = object.optString(KEY_CATEGORY);
         info.extra = object.optString(KEY_EXTRA);
         info.priority = object.optInt(KEY_PRIORITY);
         info.enabled = object.optBoolean(KEY_ENABLED);
         info.forced = object.optBoolean(KEY_FORCED);
         return info;
      }
   }

   public static boolean isVersionString(String value) {
      return !TextUtils.isEmpty(value) && value.matches(XorStringCodec._se_v1("").intern());
   }

   // Packs each component of the version into two decimal digits.
   public static int toVersionNumber(String version) {
      String tag = XorStringCodec._se_v1("").intern();

      // A part that Integer.parseInt rejects is caught below and gives 0, the same value returned
      // for text failing isVersionString.
      try {
         if (!isVersionString(version)) {
            return 0;
         } else {
            int result = 0;
            String[] parts = version.split(XorStringCodec._se_v1("").intern());
            int count = parts.length;

            for(int index = 0; index < count; ++index) {
               String part = parts[index];
               // Each step shifts the running value two decimal places: parts 1, 2 and 3 give
               // ((0*100+1)*100+2)*100+3 = 10203.
               result = result * 100 + Integer.parseInt(part);
            }

            return result;
         }
      } catch (Throwable e) {
         Logger2.warn(tag, XorStringCodec._se_v1("").intern() + e.getMessage());
         return 0;
      }
   }

   @Override
   public String toString() {
      return XorStringCodec._se_v1("").intern() + this.code + XorStringCodec._se_v1("").intern() + this.name + XorStringCodec._se_v1("").intern() + this.versionNumber + XorStringCodec._se_v1("").intern() + this.version + XorStringCodec._se_v1("").intern() + this.sourcePath + XorStringCodec._se_v1("").intern() + this.revision + XorStringCodec._se_v1("").intern() + this.category + XorStringCodec._se_v1("").intern() + this.description + XorStringCodec._se_v1("").intern() + this.extra + XorStringCodec._se_v1("").intern() + this.url + XorStringCodec._se_v1("").intern() + this.priority + XorStringCodec._se_v1("").intern() + this.remark + XorStringCodec._se_v1("").intern() + this.enabled + XorStringCodec._se_v1("").intern() + this.forced + XorStringCodec._se_v1("").intern();
   }
}
