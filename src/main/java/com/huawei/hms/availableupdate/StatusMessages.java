/*
 * Turns numeric status codes into message text by decoding a literal through
 * XorStringCodec.xorTransform for each case.
 */
package com.huawei.hms.availableupdate;

import apkmanager.stringen.v1.XorStringCodec;

public final class StatusMessages {
   // Maps a status code to its message; unknown codes get a generic message with the code appended.
   public static String getMessage(int statusCode) {
      // Only exact matches hit a case; neighbouring values such as 1001 or 2102, and negative
      // codes, fall through to default.
      switch(statusCode) {
      case 1000:
         // Interning returns the pooled instance, so repeated lookups of one code yield the same
         // String object.
         return XorStringCodec.xorTransform("").intern();
      case 1201:
         return XorStringCodec.xorTransform("").intern();
      case 1202:
         return XorStringCodec.xorTransform("").intern();
      case 1203:
         return XorStringCodec.xorTransform("").intern();
      case 2000:
         return XorStringCodec.xorTransform("").intern();
      case 2100:
         return XorStringCodec.xorTransform("").intern();
      case 2101:
         return XorStringCodec.xorTransform("").intern();
      case 2201:
         return XorStringCodec.xorTransform("").intern();
      case 2202:
         return XorStringCodec.xorTransform("").intern();
      case 2203:
         return XorStringCodec.xorTransform("").intern();
      case 2204:
         return XorStringCodec.xorTransform("").intern();
      default:
         // For code 3000 the result is the interned prefix followed by "3000"; the combined string
         // is not interned.
         return new StringBuilder(XorStringCodec.xorTransform("").intern()).append(statusCode).toString();
      }
   }
}
