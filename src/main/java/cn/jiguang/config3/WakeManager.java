/*
 * Records app wake events and turns them into daily summaries. handleWake first tells a receiver
 * declared in the manifest about the wake, then posts a task in which reportWake builds a JSON
 * record, storeRecord adds device status and appends it to a private JSON file, and an upload is
 * requested once the record is stored. loadRecords reads a stored array back and aggregateRecords
 * folds it into one object per day, with counts per name and code. The static receiver cache and
 * the wokenOnce flag are shared across calls. File reads and writes run inside blocks synchronized
 * on interned string constants, so each read-modify-write of a file is one step.
 */
package cn.jiguang.config3;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import apkmanager.stringen.v1.XorStringCodec;

import cn.jiguang.util.FileUtils;
import cn.jiguang.util.PackageInfoCache;
import cn.jiguang.util.CommonUtils;
import cn.jiguang.appinfo2.EventReporter;
import cn.jpush.android.service.WakedResultReceiver;
import cn.jiguang.control.SessionController;
import cn.jiguang.task.Task;
import cn.jiguang.throttle.ThrottledSender;
import cn.jiguang.device.DeviceStatus;
import cn.jiguang.control3.Logger2;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class WakeManager
{
  /**
   * Holds the receiver once found, so findReceiver skips the package scan on later wakes;
   * notifyReceiver stores each lookup result here.
   */
  private static WakedResultReceiver wakeReceiver = null;
  /**
   * Becomes true after the first reportWake that gets past its checks. Its earlier value goes into
   * each record, so the first such record in a process carries false and later ones carry true.
   */
  public static boolean wokenOnce = false;

  // Groups the records by day, then by name and code, and counts flagged and unflagged wakes.
  public static JSONArray aggregateRecords(Context context, JSONArray records) {
    // Joins the four numbers that make up each output code string.
    String separator = XorStringCodec._se_v1("").intern();
    String tag = XorStringCodec._se_v1("").intern();
    // Null input is returned as is, and so is an empty array below, rather than an empty result.
    if (records == null)
      return records;
    try
    {
      if (records.length() <= 0)
        return records;
      // Nested maps: day key (seconds) to name to Integer code to count key to Integer count.
      HashMap days = new HashMap();
      String acceptedType = XorStringCodec._se_v1("").intern();
      String timeKey = XorStringCodec._se_v1("").intern();
      String typeKey = XorStringCodec._se_v1("").intern();
      String flagSetKey = XorStringCodec._se_v1("").intern();
      String flagUnsetKey = XorStringCodec._se_v1("").intern();
      for (int i = 0; i < records.length(); i++) {
        JSONObject record = records.getJSONObject(i);
        String type = record.optString(typeKey);
        long time = record.optLong(timeKey);
        Map dayEntries = null;
        // Linear search of the existing day keys; times are in seconds and are scaled by 1000 for
        // isSameDay.
        Iterator dayIterator = days.entrySet().iterator();
        while (dayIterator.hasNext()) {
          Map.Entry dayEntry = (Map.Entry)dayIterator.next();
          long dayTime = ((Long)dayEntry.getKey()).longValue();
          if (CommonUtils.isSameDay(time * 1000L, dayTime * 1000L)) {
            dayEntries = (Map)dayEntry.getValue();
            // Reuses the first key seen for that day, so the put below adds to the existing
            // bucket. For example, records at 1000 and 1500 on the same day both land under 1000
            // if 1000 came first.
            time = dayTime;
            break;
          }
        }
        if (dayEntries == null) {
          dayEntries = new HashMap();
        }
        // Records whose type matches neither accepted value are logged and skipped. Skipped
        // records never create a day bucket, because the put below sits in the other branch.
        if (!XorStringCodec._se_v1("").intern().equals(type) && !acceptedType.equals(type)) {
          Logger2.warn(tag, XorStringCodec._se_v1("").intern() + type);
        } else {
          String name = record.optString(XorStringCodec._se_v1("").intern());
          // The boolean field picks which of the two counters this record adds to.
          String countKey = record.optBoolean(XorStringCodec._se_v1("").intern()) ? flagSetKey : flagUnsetKey;
          int code = record.optInt(XorStringCodec._se_v1("").intern());
          // Two records with the same name and code, one flagged and one not, end as counts {set:
          // 1, unset: 1}.
          if (dayEntries.containsKey(name)) {
            Map codes = (Map)dayEntries.get(name);
            Map counts;
            if (codes.containsKey(Integer.valueOf(code))) {
              counts = (Map)codes.get(Integer.valueOf(code));
              counts.put(countKey, counts.containsKey(countKey)
                  ? Integer.valueOf(((Integer)counts.get(countKey)).intValue() + 1)
                  : Integer.valueOf(1));
            } else {
              counts = new HashMap();
              counts.put(countKey, Integer.valueOf(1));
            }
            // Needed when counts was newly created; otherwise it rewrites the same map.
            codes.put(Integer.valueOf(code), counts);
            dayEntries.put(name, codes);
          } else {
            Map counts = new HashMap();
            counts.put(countKey, Integer.valueOf(1));
            Map codes = new HashMap();
            codes.put(Integer.valueOf(code), counts);
            dayEntries.put(name, codes);
          }
          days.put(Long.valueOf(time), dayEntries);
          String extra = record.optString(XorStringCodec._se_v1("").intern());
          Logger2.debug(tag, XorStringCodec._se_v1("").intern() + extra);
          // The nested string is passed to cacheRecord. If extra is not valid JSON, the
          // constructor throws and the whole aggregation returns null from the catch below.
          if (!TextUtils.isEmpty(extra)) {
            String pending = new JSONObject(extra).optString(XorStringCodec._se_v1("").intern());
            if (!TextUtils.isEmpty(pending))
              cacheRecord(context, pending);
          }
        }
      }
      JSONArray result = new JSONArray();
      Iterator dayIterator = days.entrySet().iterator();
      while (dayIterator.hasNext()) {
        Map.Entry dayEntry = (Map.Entry)dayIterator.next();
        JSONObject dayObject = new JSONObject();
        JSONArray nameArray = new JSONArray();
        Iterator nameIterator = ((Map)dayEntry.getValue()).entrySet().iterator();
        while (nameIterator.hasNext()) {
          Map.Entry nameEntry = (Map.Entry)nameIterator.next();
          JSONObject nameObject = new JSONObject();
          nameObject.put(XorStringCodec._se_v1("").intern(), nameEntry.getKey());
          Logger2.debug(tag, XorStringCodec._se_v1("").intern() + (String)nameEntry.getKey());
          Iterator codeIterator = ((Map)nameEntry.getValue()).entrySet().iterator();
          JSONArray codeArray = new JSONArray();
          while (codeIterator.hasNext()) {
            Map.Entry codeEntry = (Map.Entry)codeIterator.next();
            int code = ((Integer)codeEntry.getKey()).intValue();
            Logger2.debug(tag, XorStringCodec._se_v1("").intern() + code);
            Map counts = (Map)codeEntry.getValue();
            Logger2.debug(tag, XorStringCodec._se_v1("").intern() + counts);
            int flagSetCount = counts.containsKey(flagSetKey) ? ((Integer)counts.get(flagSetKey)).intValue() : 0;
            int flagUnsetCount = counts.containsKey(flagUnsetKey) ? ((Integer)counts.get(flagUnsetKey)).intValue() : 0;
            // Code 3 with set 2 and unset 1 gives "3", then total 3, then 2, then 1, each joined
            // by separator.
            codeArray.put(code + separator + (flagSetCount + flagUnsetCount) + separator + flagSetCount + separator + flagUnsetCount);
          }
          nameObject.put(XorStringCodec._se_v1("").intern(), codeArray);
          nameArray.put(nameObject);
        }
        if (nameArray.length() > 0) {
          dayObject.put(XorStringCodec._se_v1("").intern(), nameArray);
          dayObject.put(timeKey, ((Long)dayEntry.getKey()).longValue());
          // Every output day carries acceptedType, even when its records had the other type that
          // passes the filter.
          dayObject.put(typeKey, acceptedType);
          result.put(dayObject);
        }
      }

      // If no day produced output, the original array is returned unchanged.
      if (result.length() > 0)
        return result;
      return records;
    }
    catch (Throwable e)
    {
      // Any failure during parsing or building ends with null, not a partial result.
      Logger2.fileWarn(tag, new StringBuilder(XorStringCodec._se_v1("").intern()).append(e.getMessage()).toString());
      return null;
    }
  }

  /**
   * Builds a record with the wake type, the source string (null becomes "") and the earlier woken
   * flag; returns null if a put fails.
   */
  private static JSONObject buildRecord(String source, int wakeType, boolean wokenBefore)
  {
    try
    {
      String value = source == null ? "" : source;
      JSONObject record = new JSONObject();
      record.put(XorStringCodec._se_v1("").intern(), wakeType);
      record.put(XorStringCodec._se_v1("").intern(), value);
      record.put(XorStringCodec._se_v1("").intern(), wokenBefore);
      return record;
    } catch (Throwable e) {
      String message = new StringBuilder(XorStringCodec._se_v1("").intern()).append(e.getMessage()).toString();
      Logger2.warn(XorStringCodec._se_v1("").intern(), message);
      return null;
    }
  }

  /**
   * Does nothing when the context is null or the value is empty; the context is used only for that
   * check. Wraps the value in an object and appends it to an array in a private JSON file.
   * Failures are only logged.
   */
  public static void cacheRecord(Context context, String value)
  {
    String prefix = XorStringCodec._se_v1("").intern();
    if ((context == null) || (TextUtils.isEmpty(value))) {
      return;
    }
    try {
      JSONObject entry = new JSONObject();
      entry.put(XorStringCodec._se_v1("").intern(), value);
      // An interned literal gives one monitor for the whole process, so concurrent appends cannot
      // overwrite each other's read-modify-write.
      synchronized (XorStringCodec._se_v1("").intern()) {
        JSONObject cache = FileUtils.parseJsonObject(XorStringCodec._se_v1("").intern());
        if (cache == null) {
          cache = new JSONObject();
        }
        JSONArray entries = cache.optJSONArray(XorStringCodec._se_v1("").intern());
        if (entries == null) {
          entries = new JSONArray();
        }
        entries.put(entry);
        cache.put(XorStringCodec._se_v1("").intern(), entries);
        FileUtils.writeToPrivate(XorStringCodec._se_v1("").intern(), cache);
        String message = new StringBuilder(prefix).append(value).append(XorStringCodec._se_v1("").intern()).toString();
        Logger2.debug(XorStringCodec._se_v1("").intern(), message);
      }
    } catch (Throwable e) {
      String message = new StringBuilder(XorStringCodec._se_v1("").intern()).append(e.getMessage()).toString();
      Logger2.warn(XorStringCodec._se_v1("").intern(), message);
    }
  }

  /**
   * Deletes the private file by name; the context is not used.
   */
  public static void clearCache(Context context) {
    FileUtils.deletePrivate(XorStringCodec._se_v1("").intern());
  }

  // Returns the cached receiver, or instantiates the first manifest receiver extending WakedResultReceiver.
  private static WakedResultReceiver findReceiver(Context context) {
    // When a receiver is already cached, the package scan is skipped.
    WakedResultReceiver receiver = wakeReceiver;
    if (receiver != null) {
      return receiver;
    }
    try {
      PackageInfo packageInfo = PackageInfoCache.getPackageInfo(context, PackageManager.GET_RECEIVERS);
      if (packageInfo == null)
        return null;
      ActivityInfo[] receivers = packageInfo.receivers;
      // If the manifest declares no receivers, this array access throws and the outer catch
      // returns null.
      int count = receivers.length;
      for (int index = 0; index < count; index++) {
        try {
          // Loading with initialize=false tests the type without running static initializers. A
          // match is created through its no-arg constructor. Failures for one receiver are ignored
          // and the scan moves on.
          if (WakedResultReceiver.class.isAssignableFrom(Class.forName(receivers[index].name, false, WakedResultReceiver.class.getClassLoader())))
          {
            WakedResultReceiver found = (WakedResultReceiver)Class.forName(receivers[index].name).newInstance();
            return found;
          }
        } catch (Throwable ignored) {
        }
      }
    }
    catch (Throwable e) {
      String message = new StringBuilder(XorStringCodec._se_v1("").intern()).append(e.getMessage()).toString();
      Logger2.warn(XorStringCodec._se_v1("").intern(), message);
    }
    return null;
  }

  /**
   * Order: the receiver is notified on the calling thread, then the reporting task is posted, then
   * the other reporters run. Any exception is logged at debug level and not rethrown.
   */
  public static void handleWake(final Context context, final Bundle bundle, final int wakeType)
  {
    String tag = XorStringCodec._se_v1("").intern();
    try {
      Logger2.debug(tag, XorStringCodec._se_v1("").intern());
      notifyReceiver(context, wakeType);
      SessionController.postTask(new Task()
      {
        @Override
        public void execute() {
          // An upload is requested only when a record was actually stored.
          if (WakeManager.reportWake(context, bundle, wakeType))
            Scheduler.getInstance().uploadIfAllowed(context);
        }
      });
      EventReporter.report(context);
      ThrottledSender.reportWithThrottle(context, 2);
    }
    catch (Throwable e) {
      String message = new StringBuilder(XorStringCodec._se_v1("").intern()).append(e.getLocalizedMessage()).toString();
      Logger2.debug(tag, message);
    }
  }

  /**
   * Reads under the lock and returns null when the file or array is missing or empty. Otherwise it
   * returns whatever aggregateRecords gives, which can also be null or the original array.
   */
  public static JSONArray loadRecords(Context context) {
    JSONObject cache;
    synchronized (XorStringCodec._se_v1("").intern()) {
      cache = FileUtils.parseJsonObject(XorStringCodec._se_v1("").intern());
    }
    JSONArray records = (cache == null ? new JSONObject() : cache).optJSONArray(XorStringCodec._se_v1("").intern());
    if ((records == null) || (records.length() == 0)) {
      Logger2.debug(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
      return null;
    }
    return aggregateRecords(context, records);
  }

  /**
   * Passes the receiver a two-entry map holding the context and the wake type.
   */
  private static void notifyReceiver(Context context, int wakeType) {
    String tag = XorStringCodec._se_v1("").intern();
    if (context == null) {
      Logger2.warn(tag, XorStringCodec._se_v1("").intern());
      return;
    }
    // findReceiver returns the cached value when one is set, so this assignment cannot clear a
    // receiver that was already found.
    wakeReceiver = findReceiver(context);
    if (wakeReceiver == null) {
      Logger2.warn(tag, XorStringCodec._se_v1("").intern());
      return;
    }
    HashMap wakeData = new HashMap(2);
    wakeData.put(XorStringCodec._se_v1("").intern(), context);
    wakeData.put(XorStringCodec._se_v1("").intern(), Integer.valueOf(wakeType));
    wakeReceiver.onWakeMap(wakeData);
  }

  /**
   * Returns false without recording when the bundle is null or wake reporting is turned off in
   * WakeConfig; otherwise it returns storeRecord's result.
   */
  private static boolean reportWake(Context context, Bundle bundle, int wakeType) {
    String extraKey = XorStringCodec._se_v1("").intern();
    String tag = XorStringCodec._se_v1("").intern();
    if (bundle == null) {
      String message = XorStringCodec._se_v1("").intern();
      Logger2.warn(tag, message);
      return false;
    }
    if (!WakeConfig.getInstance(context).wakeReportEnabled) {
      String message = XorStringCodec._se_v1("").intern();
      Logger2.warn(tag, message);
      return false;
    }
    String source = null;
    try {
      // A failing lookup leaves source null, which is then turned into "".
      source = bundle.getString(XorStringCodec._se_v1("").intern());
    } catch (Throwable ignored) {
    }
    JSONObject record = buildRecord(source == null ? "" : source, wakeType, wokenOnce);
    // Set after the build even if the build failed, so a failed first record still marks later
    // ones as woken before.
    wokenOnce = true;
    if (record == null) {
      return false;
    }
    try {
      // The optional extra string is copied under the same key it was read from. A failure here is
      // logged and the record is still stored.
      String extra = bundle.getString(extraKey);
      if (!TextUtils.isEmpty(extra))
        record.put(extraKey, extra);
    }
    catch (Throwable e)
    {
      Logger2.warn(tag, new StringBuilder(XorStringCodec._se_v1("").intern()).append(e.getMessage()).toString());
    }
    return storeRecord(context, record);
  }

  /**
   * Adds device status and one more field, then appends the record to a stored array and writes it
   * back. Returns true only when the write path finished without throwing.
   */
  private static boolean storeRecord(Context context, JSONObject record) {
    String prefix = XorStringCodec._se_v1("").intern();
    if (record == null) {
      return false;
    }
    try {
      record.put(XorStringCodec._se_v1("").intern(), DeviceStatus.read(context));
      record.put("", XorStringCodec._se_v1("").intern());
      synchronized ("") {
        // Read, append and write happen inside one synchronized block, so appends made under this
        // same lock are not lost.
        JSONObject stored = FileUtils.parseJsonObject(XorStringCodec._se_v1("").intern());
        if (stored == null)
          stored = new JSONObject();
        JSONArray entries = stored.optJSONArray(XorStringCodec._se_v1("").intern());
        if (entries == null)
          entries = new JSONArray();
        entries.put(record);
        stored.put("", entries);
        FileUtils.writeToPrivate("", stored);
        Logger2.debug("", new StringBuilder(prefix).append(stored.toString()).toString());
      }
      return true;
    }
    catch (Throwable e)
    {
      Logger2.warn("", new StringBuilder(XorStringCodec._se_v1("").intern()).append(e.getMessage()).toString());
      return false;
    }
  }
}
