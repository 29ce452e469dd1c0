/*
 * Accumulates counters for one action kind within one app code, channel and cached id: okCount and
 * errorCount through their increment methods, and totalCount plus a per-key tally through
 * recordKey. equals treats two instances as the same bucket when kind, channel, appCode, parsedId,
 * label and packageName match, whatever their counts, and merge folds an equal instance's counters
 * into this one. toJson and fromJson write and read the same field set, so stats can be stored and
 * rebuilt, though a rebuilt instance has no Context.
 */
package cn.jiguang.report4;

import android.content.Context;
import android.text.TextUtils;

import apkmanager.stringen.v1.XorStringCodec;

import cn.jiguang.cache4.CacheManager;
import cn.jiguang.util2.ComponentResolver;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class SessionStats {
   private Context context;
   private int appCode;
   private int channel;
   private int kind;
   private int okCount;
   private int errorCount;
   private int totalCount;
   private int parsedId;
   private String label;
   /**
    * Stays null after the no-argument constructor until fromJson runs, so recordKey and merge need
    * the other constructor or fromJson first.
    */
   private Map<String, Integer> keyCounts;
   private String packageName;

   public SessionStats() {
   }

   /**
    * A null actionType leaves kind at 0 and label null; packageName is taken from
    * ComponentResolver.getProcessName for the given context.
    */
   public SessionStats(Context context, ActionType actionType, int appCode, int channel) {
      if (actionType != null) {
         this.kind = actionType.code;
         this.label = actionType.label;
      }

      this.context = context;
      this.setIds(appCode, channel);
      this.keyCounts = new HashMap();
      this.packageName = ComponentResolver.getProcessName(context);
   }

   public int getKind() {
      return this.kind;
   }

   /**
    * parsedId comes from the bundle string CacheManager returns for appCode with index 4; an empty
    * value or one Integer.parseInt rejects leaves the previous parsedId, which is 0 on a fresh
    * instance.
    */
   public void setIds(int appCode, int channel) {
      this.appCode = appCode;
      this.channel = channel;
      String value = CacheManager.getBundleString(appCode, 4);
      if (!TextUtils.isEmpty(value)) {
         try {
            this.parsedId = Integer.parseInt(value);
         } catch (Throwable ignored) {
            ;
         }
      }

   }

   /**
    * Does nothing unless other equals this, so counts from a different bucket are never mixed in.
    * Keys in both maps are summed, keys only in other are copied, and null values are skipped:
    * this {a=2} merged with other {a=3, b=1} gives {a=5, b=1}.
    */
   public void merge(SessionStats other) {
      if (this.equals(other)) {
         this.okCount += other.okCount;
         this.errorCount += other.errorCount;
         this.totalCount += other.totalCount;
         Iterator keys = other.keyCounts.keySet().iterator();

         while(keys.hasNext()) {
            String key = (String)keys.next();
            if (this.keyCounts.containsKey(key)) {
               Integer mine = (Integer)this.keyCounts.get(key);
               Integer theirs = (Integer)other.keyCounts.get(key);
               if (mine != null && theirs != null) {
                  this.keyCounts.put(key, mine + theirs);
               }
            } else {
               Integer value = (Integer)other.keyCounts.get(key);
               if (value != null) {
                  this.keyCounts.put(key, value);
               }
            }
         }
      }

   }

   /**
    * totalCount counts only recordKey calls; incrementOkCount and incrementErrorCount leave it
    * unchanged.
    */
   public void recordKey(String key) {
      ++this.totalCount;
      Integer count = (Integer)this.keyCounts.get(key);
      if (count == null) {
         this.keyCounts.put(key, 1);
      } else {
         this.keyCounts.put(key, count + 1);
      }

   }

   /**
    * A null object leaves the instance untouched; otherwise every field is overwritten and
    * keyCounts is replaced, not merged, with one entry per object element of the array, skipping
    * non-object elements. context is never set here.
    */
   public void fromJson(JSONObject object) {
      if (object != null) {
         this.kind = object.optInt(XorStringCodec._se_v1("").intern());
         this.label = object.optString(XorStringCodec._se_v1("").intern());
         this.channel = object.optInt(XorStringCodec._se_v1("").intern());
         this.appCode = object.optInt(XorStringCodec._se_v1("").intern());
         this.parsedId = object.optInt(XorStringCodec._se_v1("").intern());
         this.okCount = object.optInt(XorStringCodec._se_v1("").intern());
         this.errorCount = object.optInt(XorStringCodec._se_v1("").intern());
         this.totalCount = object.optInt(XorStringCodec._se_v1("").intern());
         this.packageName = object.optString(XorStringCodec._se_v1("").intern());
         JSONArray array = object.optJSONArray(XorStringCodec._se_v1("").intern());
         this.keyCounts = new HashMap();

         for(int index = 0; index < array.length(); ++index) {
            JSONObject item = array.optJSONObject(index);
            if (item != null) {
               String key = item.optString(XorStringCodec._se_v1("").intern());
               int count = item.optInt(XorStringCodec._se_v1("").intern());
               this.keyCounts.put(key, count);
            }
         }

      }
   }

   /**
    * True only when a package name and a context are both present and differ, so an instance
    * rebuilt by fromJson always gives false.
    */
   public boolean isOtherPackage() {
      return !TextUtils.isEmpty(this.packageName) && this.context != null ? !this.packageName.equals(this.context.getPackageName()) : false;
   }

   public void incrementOkCount() {
      ++this.okCount;
   }

   public void incrementErrorCount() {
      ++this.errorCount;
   }

   /**
    * Writes keyCounts as an array of key and count objects; any exception while building is
    * swallowed and whatever was built so far is returned.
    */
   public String toJson() {
      JSONObject object = new JSONObject();

      try {
         object.put(XorStringCodec._se_v1("").intern(), this.label);
         object.put(XorStringCodec._se_v1("").intern(), this.kind);
         object.put(XorStringCodec._se_v1("").intern(), this.channel);
         object.put(XorStringCodec._se_v1("").intern(), this.appCode);
         object.put(XorStringCodec._se_v1("").intern(), this.parsedId);
         object.put(XorStringCodec._se_v1("").intern(), this.okCount);
         object.put(XorStringCodec._se_v1("").intern(), this.errorCount);
         object.put(XorStringCodec._se_v1("").intern(), this.totalCount);
         object.put(XorStringCodec._se_v1("").intern(), this.packageName);
         Set entries = this.keyCounts.entrySet();
         JSONArray array = new JSONArray();
         Iterator iterator = entries.iterator();

         while(iterator.hasNext()) {
            Entry entry = (Entry)iterator.next();
            JSONObject item = new JSONObject();
            item.put(XorStringCodec._se_v1("").intern(), entry.getKey());
            item.put(XorStringCodec._se_v1("").intern(), entry.getValue());
            array.put(item);
         }

         object.put(XorStringCodec._se_v1("").intern(), array);
      } catch (Throwable ignored) {
         ;
      }

      return object.toString();
   }

   @Override
   public boolean equals(Object o) {
      if (this == o) {
         return true;
      } else if (o != null && this.getClass() == o.getClass()) {
         SessionStats other = (SessionStats)o;
         if (this.getKind() != other.getKind()) {
            return false;
         } else if (this.channel != other.channel) {
            return false;
         } else if (this.appCode != other.appCode) {
            return false;
         } else if (this.parsedId != other.parsedId) {
            return false;
         } else {
            boolean result;
            // A matching packageName breaks out of this block to the true result; a label or
            // packageName mismatch returns false first, and two nulls count as a match.
            samePackage: {
               if (this.label != null) {
                  if (!this.label.equals(other.label)) {
                     return false;
                  }
               } else if (other.label != null) {
                  return false;
               }

               if (this.packageName != null) {
                  if (this.packageName.equals(other.packageName)) {
                     break samePackage;
                  }
               } else if (other.packageName == null) {
                  break samePackage;
               }

               result = false;
               return result;
            }

            result = true;
            return result;
         }
      } else {
         return false;
      }
   }

   public String getPackageName() {
      return this.packageName;
   }
}
