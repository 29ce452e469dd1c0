/*
 * Discovers other installed apps that expose a service for a codec-supplied intent action, and
 * keeps per-name counters that are written to a private JSON file and later merged by day.
 * findPeers and scanPeers both ask PackageManager for services handling that action, skip the host
 * package, and key ComponentInfo2 entries by package. scanPeers also requires each package to hold
 * a permission named after itself, and caches its result in peerCache. encodePeers and parsePeers
 * turn peer lists into delimited strings and back, and filterWithConfig narrows name lists through
 * a ReportConfig whitelist mode and blacklist. sendReport appends a report built from ValueCounter
 * lists to the stored file under lock, and loadStats reads it under the same lock and folds
 * records by day through aggregateStats.
 */
package cn.jiguang.config3;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import apkmanager.stringen.v1.XorStringCodec;

import cn.jiguang.appinfo2.AppInfo;
import cn.jiguang.config2.ComponentInfo2;
import cn.jiguang.config2.ReportConfig;
import cn.jiguang.config2.ValueCounter;
import cn.jiguang.control3.Logger2;
import cn.jiguang.stats2.ConditionChecker;
import cn.jiguang.util.CommonUtils;
import cn.jiguang.util.FileUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PeerUtils {

    /**
     * 应用信息缓存
     */
    private static HashMap<String, ComponentInfo2> peerCache;

    /**
     * Guards the stored report file, so saveReport's read-append-write cycle and loadStats's read
     * cannot interleave.
     */
    private static final Object lock = new Object();

    /**
     * Copies each entry as a string extra. A null or empty map gives null rather than an empty
     * Bundle, so callers must check for null.
     */
    public static Bundle toBundle(HashMap<String, String> hashMap) {
        Bundle bundle;
        if (hashMap == null || hashMap.isEmpty()) {
            return null;
        }

        bundle = new Bundle();
        for (String key : hashMap.keySet()) {
            String value = hashMap.get(key);
            bundle.putString(key, value);
        }
        return bundle;
    }


    /**
     * Builds an entry with an empty value and the installed package's targetSdkVersion. If the
     * package is not installed (getApplicationInfo throws NameNotFoundException) or any other
     * error occurs, the message is logged and null is returned.
     */
    public static ComponentInfo2 getPeerInfo(Context context, String str) {
        try {
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(str, 0);
            return new ComponentInfo2(str, "", applicationInfo.targetSdkVersion);
        } catch (Throwable th) {
            String message = new StringBuilder(XorStringCodec._se_v1("").intern()).append(th.getMessage()).toString();
            String tag = XorStringCodec._se_v1("").intern();
            Logger2.warn(tag, message);
        }
        return null;
    }

    /**
     * For each element this appends the key, a separator, the value and a second separator, so
     * non-empty output always ends with the second separator. With two entries (a,b) and (c,d) the
     * pattern is a S1 b S2 c S1 d S2. An empty list gives an empty string.
     */
    public static String encodePeers(List<ComponentInfo2> list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            String str = list.get(i).key;
            String str2 = list.get(i).value;
            sb.append(str);
            sb.append(XorStringCodec._se_v1("").intern());
            sb.append(str2);
            sb.append(XorStringCodec._se_v1("").intern());
        }
        return sb.toString();
    }

    public static HashMap<String, ComponentInfo2> findPeers(Context context) {
        String tag = XorStringCodec._se_v1("").intern();
        try {
            HashMap<String, ComponentInfo2> hashMap = new HashMap<String, ComponentInfo2>();
            PackageManager packageManager = context.getPackageManager();
            Intent intent = new Intent();
            intent.setAction(XorStringCodec._se_v1("").intern());
            List<ResolveInfo> queryIntentServices = packageManager.queryIntentServices(intent, 0);
            // No matching service at all yields null, but matches that are all filtered out below
            // yield an empty map, so callers see two different "nothing found" results.
            if (queryIntentServices == null || queryIntentServices.size() == 0) {
                return null;
            }
            for (int i = 0; i < queryIntentServices.size(); i++) {
                ServiceInfo serviceInfo = queryIntentServices.get(i).serviceInfo;
                String str = serviceInfo.name;
                String str2 = serviceInfo.packageName;
                // Skips services with a missing name or package, services that are not exported or
                // are disabled (another app could not bind to them), and the host app's own
                // services.
                if (!(str == null || str2 == null || TextUtils.isEmpty(str) || TextUtils.isEmpty(str2) || !serviceInfo.exported || !serviceInfo.enabled || context.getPackageName().equals(str2))) {
                    // Entries for which buildTarget returns null are dropped without logging.
                    ComponentInfo2 buildTarget = ComponentHelper.buildTarget(context, packageManager, str2, str);
                    if (buildTarget != null) {
                        Logger2.debug(tag, XorStringCodec._se_v1("").intern() + buildTarget.toString());
                        // Entries are keyed by their key, so a later service that produces the
                        // same key replaces the earlier one.
                        hashMap.put(buildTarget.key, buildTarget);
                    }
                }
            }
            return hashMap;
        } catch (Throwable th) {
            Logger2.warn(tag, new StringBuilder(XorStringCodec._se_v1("").intern()).append(th.getMessage()).toString());
            return null;
        }
    }

    /**
     * Works like findPeers with different filters: the hashMap argument lists package names to
     * skip, the exported and enabled flags are not checked, and a permission and app-key test
     * decides inclusion.
     */
    public static HashMap<String, ComponentInfo2> scanPeers(Context context, HashMap<String, ComponentInfo2> hashMap) {
        String tag = XorStringCodec._se_v1("").intern();
        try {
            // A cached non-empty result wins even if the caller passes a different skip map.
            if (peerCache != null && !peerCache.isEmpty()) {
                return peerCache;
            }
            HashMap<String, ComponentInfo2> hashMap2 = new HashMap<String, ComponentInfo2>();
            PackageManager packageManager = context.getPackageManager();
            Intent intent = new Intent();
            intent.setAction(XorStringCodec._se_v1("").intern());
            List<ResolveInfo> queryIntentServices = packageManager.queryIntentServices(intent, 0);
            // Returns null without touching the cache, so the next call queries again.
            if (queryIntentServices == null || queryIntentServices.size() == 0) {
                return null;
            }
            for (int i = 0; i < queryIntentServices.size(); i++) {
                ServiceInfo serviceInfo = queryIntentServices.get(i).serviceInfo;
                String str = serviceInfo.name;
                String str2 = serviceInfo.packageName;
                // Packages already present in the caller's map, or equal to the host package, are
                // skipped before any permission lookup.
                if (!(str == null || str2 == null || TextUtils.isEmpty(str) || TextUtils.isEmpty(str2) || ((hashMap != null && hashMap.containsKey(str2)) || context.getPackageName().equals(str2)))) {
                    // 检查服务接口权限
                    String serviceAccessPermission = str2 + XorStringCodec._se_v1("").intern();
                    // checkPermission returns PackageManager.PERMISSION_GRANTED (0) when the
                    // package holds the permission, which is the value tested below.
                    int checkPermission = packageManager.checkPermission(serviceAccessPermission, str2);// 服务标准访问权限
                    // If the package disappears between the query and this call,
                    // NameNotFoundException reaches the outer catch and the whole scan returns
                    // null instead of skipping one package.
                    ApplicationInfo applicationInfo = packageManager.getApplicationInfo(str2, PackageManager.GET_META_DATA);
                    if (applicationInfo != null && applicationInfo.metaData != null) {
                        // 校验appkey
                        String appKey = AppInfo.getAppKey(context);
                        // Besides the granted permission, this requires the host app's own app key
                        // to be exactly 24 characters. Because that test does not depend on the
                        // peer, a missing or wrong-length host key excludes every peer.
                        if (!(checkPermission != 0 || TextUtils.isEmpty(appKey) || appKey.length() != 24 || context.getPackageName().equals(applicationInfo.packageName))) {
                            ComponentInfo2 componentInfo = new ComponentInfo2(str2, "", applicationInfo.targetSdkVersion);
                            componentInfo.tag = str2 + XorStringCodec._se_v1("").intern();
                            hashMap2.put(componentInfo.key, componentInfo);
                        }
                    }
                }
            }
            // An empty result is stored too, but the cache check above needs a non-empty map, so
            // an empty scan is repeated on the next call.
            peerCache = hashMap2;
            Logger2.debug(tag, XorStringCodec._se_v1("").intern() + hashMap2.toString());
            return hashMap2;
        } catch (Throwable th) {
            Logger2.warn(tag, new StringBuilder(XorStringCodec._se_v1("").intern()).append(th.getMessage()).toString());
            return null;
        }
    }

    /**
     * Overwrites each entry's priority with its package's targetSdkVersion, mutating the list in
     * place and returning it. Entries whose package lookup fails keep their old priority. A null
     * or empty list gives null.
     */
    public static List<ComponentInfo2> fillTargetSdk(Context context, List<ComponentInfo2> list) {
        if (list == null || list.isEmpty()) {
            return null;
        }
        for (int i = 0; i < list.size(); i++) {
            String key;
            try {
                key = list.get(i).key;
                ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(key, PackageManager.GET_META_DATA);
                list.get(i).priority = applicationInfo.targetSdkVersion;
            } catch (Throwable th) {
            }
        }
        return list;
    }

    /**
     * A null config returns the input unchanged. Otherwise the token-selected whitelist mode runs
     * first, then blacklisted names are removed. Example: list [a,b,c] in keep mode with whitelist
     * [a,b] and blacklist [b] gives [a].
     */
    public static List<String> filterWithConfig(ReportConfig reportConfig, List<String> list) {
        if (reportConfig == null) {
            return list;
        }
        return excludeBlacklist(reportConfig, selectByToken(reportConfig, list));
    }

    public static List<ComponentInfo2> parsePeers(String str) {
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        String string_single = XorStringCodec._se_v1("").intern();
        // String.split treats the separator as a regular expression and drops trailing empty
        // strings, so a segment with an empty value has one part and is skipped below.
        String[] split = str.split(string_single);
        List<ComponentInfo2> list = new ArrayList<ComponentInfo2>();
        for (String split2 : split) {
            String string_separator = XorStringCodec._se_v1("").intern();
            String[] split3 = split2.split(string_separator);
            // Malformed segments are logged and skipped rather than failing the whole parse. Parts
            // beyond the second are ignored.
            if (split3.length < 2) {
                String message = new StringBuilder(XorStringCodec._se_v1("").intern()).append(split2).toString();
                Logger2.debug(XorStringCodec._se_v1("").intern(), message);
            } else {
                String str2 = split3[0];
                String str3 = split3[1];
                ComponentInfo2 componentInfo = new ComponentInfo2();
                componentInfo.key = str2;
                componentInfo.value = str3;
                // Every parsed entry starts with retryTimes 1 and state 4, whatever these fields
                // held when the string was encoded.
                componentInfo.retryTimes = 1;
                componentInfo.state = 4;
                list.add(componentInfo);
            }
        }
        return list;
    }

    // 排除列表
    private static List<String> excludeFrom(List<String> list, List<String> list2) {
        return filterList(list, list2, false);
    }

    /**
     * list is the reference and list2 the candidates. With z true it keeps candidates found in the
     * reference, and with z false it keeps those not found. A null or empty reference returns
     * list2 itself whatever z is, so keep mode with an empty whitelist keeps everything. Otherwise
     * a new list is returned in candidate order, with duplicate candidates kept.
     */
    private static List<String> filterList(List<String> list, List<String> list2, boolean z) {
        if (list == null || list.size() == 0) {
            return list2;
        }
        List<String> list3 = new ArrayList<String>();
        for (String str : list2) {
            String tag = XorStringCodec._se_v1("").intern();
            if (list.contains(str)) {
                if (z) {
                    Logger2.debug(tag, new StringBuilder().append(str).append(XorStringCodec._se_v1("").intern()).toString());
                    list3.add(str);
                } else {
                    Logger2.debug(tag, new StringBuilder().append(str).append(XorStringCodec._se_v1("").intern()).toString());
                }
            } else if (!z) {
                Logger2.debug(tag, new StringBuilder().append(str).append(XorStringCodec._se_v1("").intern()).toString());
                list3.add(str);
            }
        }
        return list3;
    }

    /**
     * Merges stored report records into one record per day. Nesting is time -> name -> first int
     * -> second int -> number of count items seen.
     */
    private static JSONArray aggregateStats(Context context, JSONArray jsonArray) {
        String tag = XorStringCodec._se_v1("").intern();
        String string_single = XorStringCodec._se_v1("").intern();
        if (jsonArray != null) {
            try {
                // An empty array is returned as-is. A null array falls through to the final
                // return.
                if (jsonArray.length() <= 0) {
                    return jsonArray;
                }
                Map<Long, Map<String, Map<Integer, Map<Integer, Integer>>>> hashMap = new HashMap<Long, Map<String, Map<Integer, Map<Integer, Integer>>>>();
                String flgTimeKey = XorStringCodec._se_v1("").intern();
                String typeValue = XorStringCodec._se_v1("").intern();
                String typeKey = XorStringCodec._se_v1("").intern();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject flgCount = jsonArray.getJSONObject(i);
                    String optString = flgCount.optString(typeKey);
                    // Records whose type field differs from the expected value are logged and
                    // skipped, and take no part in the result.
                    if (!typeValue.equals(optString)) {
                        Logger2.warn(tag, XorStringCodec._se_v1("").intern() + optString);
                        continue;
                    }
                    JSONArray jSONArray = flgCount.optJSONArray(XorStringCodec._se_v1("").intern());
                    // Records after this point are never read, and since the result replaces the
                    // input, they are absent from the returned array.
                    if (jSONArray == null || jSONArray.length() <= 0) {
                        // 遇到没有计数的记录时停止汇总
                        break;
                    }
                    // The stored time is in seconds and is multiplied by 1000 for isSameDay. When
                    // a group matches, its key is reused, so every record of one day lands under
                    // the first-seen time of that day.
                    long flgTime = flgCount.optLong(flgTimeKey);
                    Map<String, Map<Integer, Map<Integer, Integer>>> map = null;
                    // 同一天的记录合并到一起
                    for (Map.Entry<Long, Map<String, Map<Integer, Map<Integer, Integer>>>> entry : hashMap.entrySet()) {
                        long longValue = ((Long) entry.getKey()).longValue();
                        if (CommonUtils.isSameDay(flgTime * 1000, longValue * 1000)) {
                            map = entry.getValue();
                            flgTime = longValue;
                            break;
                        }
                    }
                    if (map == null) {
                        map = new HashMap<String, Map<Integer, Map<Integer, Integer>>>();
                    }
                    for (int i3 = 0; i3 < jSONArray.length(); i3++) {
                        JSONObject optJSONObject = jSONArray.optJSONObject(i3);
                        // getJSONArray and getInt throw on a missing field, and optJSONObject may
                        // return null. Any of these reaches the outer catch and makes the whole
                        // method return null.
                        JSONArray jSONArray2 = optJSONObject.getJSONArray(XorStringCodec._se_v1("").intern());
                        if (jSONArray2 != null && jSONArray2.length() > 0) {
                            String cnKey = optJSONObject.optString(XorStringCodec._se_v1("").intern());
                            for (int i5 = 0; i5 < jSONArray2.length(); i5++) {
                                JSONObject countItem = jSONArray2.getJSONObject(i5);
                                if (countItem != null) {
                                    int i6 = countItem.getInt(XorStringCodec._se_v1("").intern());
                                    int i7 = countItem.getInt(XorStringCodec._se_v1("").intern());
                                    // Each count item adds 1 to its bucket; the second int is used
                                    // as a key, not summed. Example: items (5,1), (5,1) and
                                    // (5,101) for one name give bucket 5 -> {1:2, 101:1}.
                                    if (map.containsKey(cnKey)) {
                                        Map<Integer, Map<Integer, Integer>> hashMap4 = map.get(cnKey);
                                        if (hashMap4.containsKey(Integer.valueOf(i6))) {
                                            Map<Integer, Integer> hashMap3 = hashMap4.get(Integer.valueOf(i6));
                                            if (hashMap3.containsKey(Integer.valueOf(i7))) {
                                                hashMap3.put(Integer.valueOf(i7), Integer.valueOf(((Integer) hashMap3.get(Integer.valueOf(i7))).intValue() + 1));
                                            } else {
                                                hashMap3.put(Integer.valueOf(i7), Integer.valueOf(1));
                                            }
                                            hashMap4.put(Integer.valueOf(i6), hashMap3);
                                        } else {
                                            Map<Integer, Integer> hashMap3 = new HashMap<Integer, Integer>();
                                            hashMap3.put(Integer.valueOf(i7), Integer.valueOf(1));
                                            hashMap4.put(Integer.valueOf(i6), hashMap3);
                                        }
                                        map.put(cnKey, hashMap4);
                                    } else {
                                        Map<Integer, Integer> hashMap4 = new HashMap<Integer, Integer>();
                                        hashMap4.put(Integer.valueOf(i7), Integer.valueOf(1));
                                        Map<Integer, Map<Integer, Integer>> hashMap3 = new HashMap<Integer, Map<Integer, Integer>>();
                                        hashMap3.put(Integer.valueOf(i6), hashMap4);
                                        map.put(cnKey, hashMap3);
                                    }
                                }
                            }
                        }
                    }
                    // Stores the group under the merged day key, adding it if it is new and
                    // re-putting the same map if it already existed.
                    hashMap.put(Long.valueOf(flgTime), map);
                }
                JSONArray jSONArray3 = new JSONArray();
                for (Map.Entry<Long, Map<String, Map<Integer, Map<Integer, Integer>>>> entry2 : hashMap.entrySet()) {
                    JSONObject jSONObject;
                    JSONArray jsonArray_child = new JSONArray();
                    Map<String, Map<Integer, Map<Integer, Integer>>> cnMap = entry2.getValue();
                    for (Map.Entry<String, Map<Integer, Map<Integer, Integer>>> entry3 : cnMap.entrySet()) {
                        jSONObject = new JSONObject();
                        jSONObject.put(XorStringCodec._se_v1("").intern(), entry3.getKey());
                        JSONArray jSONArray5 = new JSONArray();
                        Map<Integer, Map<Integer, Integer>> flgTimeMap = entry3.getValue();
                        for (Map.Entry<Integer, Map<Integer, Integer>> entry4 : flgTimeMap.entrySet()) {
                            int intValue = ((Integer) entry4.getKey()).intValue();
                            Map<Integer, Integer> comFlag = entry4.getValue();
                            // Only second-level keys 1, 101, 102 and 103 are read, and counts
                            // under any other key do not appear in the output.
                            int i8 = comFlag.containsKey(Integer.valueOf(1)) ? ((Integer) comFlag.get(Integer.valueOf(1))).intValue() : 0;
                            int countByType = comFlag.containsKey(Integer.valueOf(101)) ? ((Integer) comFlag.get(Integer.valueOf(101))).intValue() : 0;
                            int countByType2 = comFlag.containsKey(Integer.valueOf(102)) ? ((Integer) comFlag.get(Integer.valueOf(102))).intValue() : 0;
                            int countByType3 = comFlag.containsKey(Integer.valueOf(103)) ? ((Integer) comFlag.get(Integer.valueOf(103))).intValue() : 0;
                            // Builds "first, total, c1, c101, c102, c103" joined by the separator.
                            // For bucket 5 -> {1:2, 101:1} this gives 5 S 3 S 2 S 1 S 0 S 0.
                            StringBuilder append = new StringBuilder().append(intValue).append(string_single);
                            int i9 = i8 + countByType + countByType2 + countByType3;
                            jSONArray5.put(append.append(i9).append(string_single).append(i8).append(string_single).append(countByType).append(string_single).append(countByType2).append(string_single).append(countByType3).toString());
                        }
                        jSONObject.put(XorStringCodec._se_v1("").intern(), jSONArray5);
                        jsonArray_child.put(jSONObject);
                    }
                    // Day groups with no names are left out of the output.
                    if (jsonArray_child.length() > 0) {
                        jSONObject = new JSONObject();
                        jSONObject.put(XorStringCodec._se_v1("").intern(), jsonArray_child);
                        jSONObject.put(flgTimeKey, entry2.getKey().longValue());
                        jSONObject.put(typeKey, typeValue);
                        jSONArray3.put(jSONObject);
                    }
                }
                // If nothing could be built, the original input is returned instead of an empty
                // array.
                return jSONArray3.length() > 0 ? jSONArray3 : jsonArray;
            } catch (Throwable th) {
                Logger2.fileWarn(tag, new StringBuilder(XorStringCodec._se_v1("").intern()).append(th.getMessage()).toString());
                return null;
            }
        }
        return jsonArray;
    }

    /**
     * reportConfig must be non-null. A report is built and saved only when strictMode is true;
     * otherwise a warning is logged and nothing is stored.
     */
    public static void sendReport(Context context, ReportConfig reportConfig, List<ValueCounter> list) {
        String tag = XorStringCodec._se_v1("").intern();
        if (reportConfig.strictMode) {
            JSONObject buildStatReport = buildStatReport(list);
            Logger2.debug(tag, new StringBuilder(XorStringCodec._se_v1("").intern()).append(buildStatReport).toString());
            saveReport(context, buildStatReport);
        } else {
            Logger2.warn(tag, XorStringCodec._se_v1("").intern());
        }
    }

    private static void saveReport(Context context, JSONObject jSONObject) {
        String tag = XorStringCodec._se_v1("").intern();
        // A null report, which buildStatReport returns for a null or empty counter list, is
        // ignored.
        if (jSONObject == null) {
            return;
        }

        try {
            jSONObject.put(XorStringCodec._se_v1("").intern(), ConditionChecker.check(context));
            jSONObject.put("", XorStringCodec._se_v1("").intern());
            // Reading, appending and writing under one lock stops two concurrent saves from each
            // reading the old file and losing the other's record.
            synchronized (lock) {
                JSONObject stored = FileUtils.parseJsonObject(XorStringCodec._se_v1("").intern());
                // A missing or unparsable file is treated as an empty object, so the first save
                // creates the structure.
                if (stored == null) {
                    stored = new JSONObject();
                }
                JSONArray optJSONArray = stored.optJSONArray(XorStringCodec._se_v1("").intern());
                if (optJSONArray == null) {
                    optJSONArray = new JSONArray();
                }
                optJSONArray.put(jSONObject);
                stored.put("", optJSONArray);
                // The whole object is rewritten on each save, and the file grows by one record per
                // save until clearStorage deletes it.
                FileUtils.writeToPrivate("", stored);
                Logger2.debug("", new StringBuilder(tag).append(stored.toString()).toString());
            }
        } catch (Throwable th) {
            Logger2.warn("", new StringBuilder(XorStringCodec._se_v1("").intern()).append(th.getMessage()).toString());
        }
    }

    /**
     * Uri.Builder percent-encodes each key and value. With only query parameters set, the string
     * is the query part alone, such as ?a=1&b=2, in HashMap iteration order. A null or empty map
     * gives null.
     */
    public static String toQueryString(HashMap<String, String> hashMap) {
        if (hashMap == null || hashMap.isEmpty()) {
            return null;
        }
        Uri.Builder builder = new Uri.Builder();
        for (String key : hashMap.keySet()) {
            String value = hashMap.get(key);
            builder.appendQueryParameter(key, value);
        }
        return builder.toString();
    }

    /**
     * An empty token, or one equal to the first codec value, leaves the list unchanged. The second
     * value removes whitelist names, and the third keeps only whitelist names. Any other token
     * also leaves the list unchanged, so the same whitelist field serves both modes.
     */
    private static List<String> selectByToken(ReportConfig reportConfig, List<String> list) {
        if (!TextUtils.isEmpty(reportConfig.token) && !reportConfig.token.equals(XorStringCodec._se_v1("").intern())) {
            List<String> list2 = reportConfig.whitelist;
            String str = reportConfig.token;
            if (str.equals(XorStringCodec._se_v1("").intern())) {
                return excludeFrom(list2, list);
            }
            if (str.equals(XorStringCodec._se_v1("").intern())) {
                return keepMatching(list2, list);
            }
        }
        return list;
    }

    private static List<String> keepMatching(List<String> list, List<String> list2) {
        return filterList(list, list2, true);
    }

    /**
     * Only the file read is locked. Aggregation then works on the parsed copy outside the lock.
     * This method does not delete the file.
     */
    public static JSONArray loadStats(Context context) {
        JSONObject stored;
        synchronized (lock) {
            stored = FileUtils.parseJsonObject(XorStringCodec._se_v1("").intern());
        }
        JSONArray jSONArray = (stored == null ? new JSONObject() : stored).optJSONArray(XorStringCodec._se_v1("").intern());
        // A missing file or an empty record array gives null rather than an empty array.
        if (jSONArray == null || jSONArray.length() == 0) {
            Logger2.debug(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
            return null;
        }
        return aggregateStats(context, jSONArray);
    }

    /**
     * Turns each counter with non-empty counts into a name plus an array of key/count objects. A
     * counter that throws is logged and skipped, so the others still appear. A null or empty list
     * gives null, but a list whose counters are all empty gives an object holding an empty array.
     */
    private static JSONObject buildStatReport(List<ValueCounter> list) {
        String string = XorStringCodec._se_v1("").intern();
        if (list == null || list.size() == 0) {
            Logger2.debug(string, XorStringCodec._se_v1("").intern());
            return null;
        }
        JSONArray jSONArray = new JSONArray();
        for (ValueCounter valueCounter : list) {
            try {
                if (!(valueCounter.counts == null || valueCounter.counts.isEmpty())) {
                    JSONObject jSONObject = new JSONObject();
                    jSONObject.put(XorStringCodec._se_v1("").intern(), valueCounter.name);
                    JSONArray jSONArray2 = new JSONArray();
                    HashMap<Integer, Integer> hashMap = valueCounter.counts;
                    for (Integer num : hashMap.keySet()) {
                        JSONObject jSONObject2 = new JSONObject();
                        jSONObject2.put(XorStringCodec._se_v1("").intern(), num);
                        jSONObject2.put(XorStringCodec._se_v1("").intern(), hashMap.get(num));
                        jSONArray2.put(jSONObject2);
                    }
                    jSONObject.put(XorStringCodec._se_v1("").intern(), jSONArray2);
                    jSONArray.put(jSONObject);
                }
            } catch (Throwable th) {
                Logger2.error(string, new StringBuilder(XorStringCodec._se_v1("").intern()).append(th).toString());
            }
        }
        JSONObject jSONObject3 = new JSONObject();
        try {
            // A failure here is swallowed, and the object is returned without the array.
            jSONObject3.put(XorStringCodec._se_v1("").intern(), jSONArray);
        } catch (JSONException e) {
        }
        return jSONObject3;
    }

    /**
     * A null or empty blacklist leaves the list unchanged, by the rule in filterList.
     */
    private static List<String> excludeBlacklist(ReportConfig reportConfig, List<String> list) {
        return excludeFrom(reportConfig.blacklist, list);
    }

    /**
     * Deletes the private file named by the codec string, without taking the lock.
     */
    public static void clearStorage(Context context) {
        FileUtils.deletePrivate(XorStringCodec._se_v1("").intern());
    }
}
