/*
 * Works out a device network type code once, when the class loads. The constructor first reads a
 * saved integer through SystemInfo. Only when that gives 0 does it read a string property, take
 * the part after a separator and look it up in a table of names keyed 1 to 12. The result, or 0
 * when nothing matches, is logged and then returned unchanged by getType for the life of the
 * process.
 */
package com.huawei.updatesdk.network;

import android.text.TextUtils;

import apkmanager.stringen.v1.XorStringCodec;
import com.huawei.updatesdk.device.info.SystemInfo;
import com.huawei.updatesdk.log.UpdateLog;

import java.util.HashMap;
import java.util.Map;

public final class NetworkType {
   private static final Map<Integer, String> typeNames = new HashMap<Integer, String>();
   
   static {
      typeNames.put(Integer.valueOf(1), XorStringCodec._se_v1("").intern());
      typeNames.put(Integer.valueOf(2), XorStringCodec._se_v1("").intern());
      typeNames.put(Integer.valueOf(3), XorStringCodec._se_v1("").intern());
      // 4 and 5 share the same name
      String sharedName = XorStringCodec._se_v1("").intern();
      typeNames.put(Integer.valueOf(4), sharedName);
      typeNames.put(Integer.valueOf(5), sharedName);
      typeNames.put(Integer.valueOf(6), XorStringCodec._se_v1("").intern());
      typeNames.put(Integer.valueOf(7), XorStringCodec._se_v1("").intern());
      typeNames.put(Integer.valueOf(8), XorStringCodec._se_v1("").intern());
      typeNames.put(Integer.valueOf(8), XorStringCodec._se_v1("").intern());
      typeNames.put(Integer.valueOf(9), XorStringCodec._se_v1("").intern());
      typeNames.put(Integer.valueOf(10), XorStringCodec._se_v1("").intern());
      typeNames.put(Integer.valueOf(11), XorStringCodec._se_v1("").intern());
      typeNames.put(Integer.valueOf(12), XorStringCodec._se_v1("").intern());
   }
   
   /**
    * This field must stay below the static block, because the constructor reads typeNames and the
    * table would not yet be filled if this ran first.
    */
   private static NetworkType instance = new NetworkType();
   
   private int type = 0;
   
   private NetworkType() {
            
      this.type = readSavedType();
      
      if (this.type == 0) {
         this.type = lookupType();
      }
      UpdateLog.logInfo(XorStringCodec._se_v1("").intern(), new StringBuilder(XorStringCodec._se_v1("").intern()).append(this.type).toString());
   }
   
   private String extractValue(String str) {
        if (!TextUtils.isEmpty(str)) {

         // split takes a regular expression and drops trailing empty parts, so only exactly two
         // parts count. A key, one separator and a value give the value; a trailing separator or a
         // second separator gives "".
         String[] sArr = str.split(XorStringCodec._se_v1("").intern());
            if (sArr.length == 2) {
            return sArr[1];
         }
      }
      return "";
   }
   
   private int lookupType() {
        String s = extractValue(SystemInfo.callStringMethod(XorStringCodec._se_v1("").intern(), ""));
         if (!TextUtils.isEmpty(s)) {
         // Matching is exact and case-sensitive, so an empty or unknown value falls through to 0.
         for (Map.Entry<Integer,String> e : typeNames.entrySet()) {
            if (s.equals(e.getValue())) {
           return e.getKey().intValue();
         }
      }
   }
   return 0;
  }
  
   private int readSavedType() {
     return SystemInfo.callIntMethod(XorStringCodec._se_v1("").intern(), 0);
   }
   
    public static NetworkType getInstance() {
     return instance;
   }
   
    public int getType() {
     return this.type;
   }
}
