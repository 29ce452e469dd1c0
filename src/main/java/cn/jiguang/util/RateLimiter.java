/*
 * Throttles repeated actions per key using a static map of last-allowed time and allowed-call
 * count. A call is throttled if it comes within the time window of the last allowed call or once
 * the count cap is reached. Only allowed calls update the record.
 */
package cn.jiguang.util;

import android.util.Pair;

import apkmanager.stringen.v1.XorStringCodec;
import cn.jiguang.control3.Logger2;

import java.util.HashMap;

public class RateLimiter {
   /**
    * Entries are keyed by caller-supplied objects and are never removed in this class.
    */
   private static HashMap<Object, Pair<Long, Integer>> records = new HashMap();

   public static boolean isThrottled(Object key, long limitS) {
      return isThrottled(key, limitS, 0);
   }

   public static boolean isThrottled(Object key, long limitS, int limitCount) {
      String tag = XorStringCodec._se_v1("").intern();
      String prefix = XorStringCodec._se_v1("").intern();
      // limitS is compared with a millisecond difference, and a non-positive value defaults to
      // 3600000 ms, which is one hour.
      if (limitS <= 0L) {
         limitS = 3600000L;
      }

      // A non-positive count means there is no cap on how many calls are allowed.
      if (limitCount <= 0) {
         limitCount = Integer.MAX_VALUE;
      }

      try {
         int count = 0;
         long now = System.currentTimeMillis();
         if (records.containsKey(key)) {
            Pair<Long, Integer> pair = records.get(key);
            if (pair != null) {
               long t = (Long)pair.first;
               count = (Integer)pair.second;
               // Taking abs means a clock set backwards still counts as elapsed distance.
               long timeDiff = Math.abs(now - t);
               Logger2.debug(tag, prefix + key + XorStringCodec._se_v1("").intern() + limitS + XorStringCodec._se_v1("").intern() + timeDiff + XorStringCodec._se_v1("").intern() + limitCount + XorStringCodec._se_v1("").intern() + count);
               // Example: with limitS 60000 and the last allowed call 30000 ms ago, the call is
               // throttled; with limitCount 3, every call after the third allowed one is throttled
               // no matter how much time has passed.
               if (timeDiff <= limitS || count >= limitCount) {
                  return true;
               }
            }
         }

         Pair<Long, Integer> newPair = new Pair(now, count + 1);
         records.put(key, newPair);
      } catch (Throwable th) {
         // On error the call is logged and treated as not throttled.
         Logger2.warn(tag, "" + th.getMessage());
      }
      return false;
   }
}
