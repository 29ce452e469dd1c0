/*
 * Singleton that keeps, for each caller key, two integer sets stored under fixed inner keys, and
 * merges changes into them from bundles. syncPages applies a bundle's two integer lists to the
 * sets for one key under the instance lock, then calls buildBundle. buildBundle copies the outer
 * map, joins the sets of every key into two lists, puts them in a new Bundle and reports each id
 * in the second list through ReportManager.
 */
package cn.jiguang.control;

import android.content.Context;
import android.os.Bundle;

import apkmanager.stringen.v1.XorStringCodec;

import cn.jiguang.control3.Logger2;
import cn.jiguang.report.ReportManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class SetSyncManager {
    private static String KEY_ID_LIST;
    private static String KEY_PAGE_LIST;
    private static String TAG;
    private Context appContext;
    /**
     * Maps caller key to an inner map of two sets; only syncPages writes it, and always under the
     * instance lock.
     */
    private ConcurrentHashMap<String, ConcurrentHashMap<String, Set<Integer>>> pageSets = new ConcurrentHashMap<>();

    /**
     * The holder class creates the instance on first use of getInstance, relying on the JVM's
     * class-init locking instead of explicit locks.
     */
    private static final class InstanceHolder {
        private static final SetSyncManager INSTANCE;

        static {
            INSTANCE = new SetSyncManager();
        }
    }

    static {
        TAG = "";
        KEY_PAGE_LIST = "";
        KEY_ID_LIST = "";
    }

    private SetSyncManager() {
    }

    public static SetSyncManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * The bundle must not be null. Ids in the first list go into the first set and leave the
     * second set, and ids in the second list do the reverse; an id in both lists ends up only in
     * the first set, because the first list is applied last to each set. Example: sets {1} and
     * {2}, lists [2] and [1,3] give first set {2} and second set {1,3}.
     */
    public Bundle syncPages(Context context, String str, Bundle bundle) {
        Bundle bundleBuildBundle;
        synchronized (this) {
            Logger2.debug(TAG, new StringBuilder(XorStringCodec.xorTransform("").intern()).append(bundle).append(XorStringCodec.xorTransform("").intern()).append(str).toString());
            this.appContext = context;
            ConcurrentHashMap<String, Set<Integer>> concurrentHashMap = new ConcurrentHashMap<>();
            if (this.pageSets.get(str) != null) {
                concurrentHashMap = this.pageSets.get(str);
            }
            Set<Integer> hashSet = concurrentHashMap.get(XorStringCodec.xorTransform("").intern()) == null ? new HashSet<>() : concurrentHashMap.get(XorStringCodec.xorTransform("").intern());
            ArrayList<Integer> integerArrayList = bundle.getIntegerArrayList(XorStringCodec.xorTransform("").intern());
            Set<Integer> hashSet2 = concurrentHashMap.get(XorStringCodec.xorTransform("").intern()) == null ? new HashSet<>() : concurrentHashMap.get(XorStringCodec.xorTransform("").intern());
            ArrayList<Integer> integerArrayList2 = bundle.getIntegerArrayList(XorStringCodec.xorTransform("").intern());
            if (integerArrayList2 != null) {
                hashSet2.addAll(integerArrayList2);
            }
            if (integerArrayList != null) {
                Iterator<Integer> it = integerArrayList.iterator();
                while (it.hasNext()) {
                    hashSet2.remove(Integer.valueOf(it.next().intValue()));
                }
            }
            if (integerArrayList2 != null) {
                Iterator<Integer> it2 = integerArrayList2.iterator();
                while (it2.hasNext()) {
                    hashSet.remove(Integer.valueOf(it2.next().intValue()));
                }
            }
            if (integerArrayList != null) {
                hashSet.addAll(integerArrayList);
            }
            concurrentHashMap.put(XorStringCodec.xorTransform("").intern(), hashSet);
            concurrentHashMap.put(XorStringCodec.xorTransform("").intern(), hashSet2);
            // Stores the map back, since a new inner map was created when the key was unseen.
            this.pageSets.put(str, concurrentHashMap);
            // Called while still holding the lock; the nested synchronized in buildBundle
            // re-enters the same monitor.
            bundleBuildBundle = buildBundle();
        }
        return bundleBuildBundle;
    }

    public Bundle buildBundle() {
        try {
            ArrayList arrayList = new ArrayList();
            ArrayList arrayList2 = new ArrayList();
            Bundle bundle = new Bundle();
            ConcurrentHashMap concurrentHashMap = new ConcurrentHashMap();
            // Only the outer map is copied under the lock; the inner maps and sets are the live
            // ones.
            synchronized (this) {
                concurrentHashMap.putAll(this.pageSets);
            }
            // With no keys yet, the returned bundle carries no lists and nothing is reported.
            if (!concurrentHashMap.isEmpty()) {
                for (Map.Entry entry : (Set<Map.Entry>) concurrentHashMap.entrySet()) {
                    ConcurrentHashMap concurrentHashMap2 = (ConcurrentHashMap) entry.getValue();
                    Set set = (Set) concurrentHashMap2.get(XorStringCodec.xorTransform("").intern());
                    if (set != null) {
                        arrayList.addAll(new ArrayList(set));
                    }
                    Set set2 = (Set) concurrentHashMap2.get(XorStringCodec.xorTransform("").intern());
                    if (set2 != null) {
                        arrayList2.addAll(new ArrayList(set2));
                    }
                }
                // Lists are concatenated across keys, so an id held by two keys appears twice and
                // is reported twice.
                bundle.putIntegerArrayList(KEY_ID_LIST, arrayList2);
                bundle.putIntegerArrayList(KEY_PAGE_LIST, arrayList);
            }
            if (!arrayList2.isEmpty()) {
                Iterator it = arrayList2.iterator();
                while (it.hasNext()) {
                    ReportManager.getInstance().reportCode(((Integer) it.next()).intValue());
                }
            }
            Logger2.debug(TAG, XorStringCodec.xorTransform("").intern() + bundle);
            return bundle;
        } catch (Throwable th) {
            Logger2.debug(TAG, new StringBuilder(XorStringCodec.xorTransform("").intern()).append(th).toString());
            return null;
        }
    }
}
