/*
 * A single shared manager holds a list of listeners and a closed flag, and two static helpers
 * convert named boolean switches to and from strings. encodeSwitches walks four fixed keys in
 * order and appends one marker per key, so the output always has the same key order.
 * decodeSwitches reads one entry of a parameter map and splits it into segments. A segment either
 * sets one fixed switch from an integer or names a key whose Base64 form picks one or more switch
 * names, which all get that segment's value. Within this class the closed flag is only read, so
 * addListener accepts listeners until other code sets it.
 */
package com.getui.gtc.dyc;

import android.text.TextUtils;
import android.util.Base64;

import apkmanager.stringen.v1.XorStringCodec;

import com.getui.gtc.api.OnDycEnableChangedListener;
import com.getui.gtc.logupload.Logger2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Dyc 开关管理类
 */
public final class DycManager {

    /**
     * 监听器池
     */
    public final List<OnDycEnableChangedListener> listeners = new ArrayList<>();

    /**
     * 是否已关闭
     */
    public final AtomicBoolean closed = new AtomicBoolean(false);

    /**
     * 单例模式
     */
    private final static DycManager instance = new DycManager();

    /**
     * Private so the eagerly created static field stays the only instance.
     */
    private DycManager() {
    }

    /**
     * The instance is built during class initialization, which the JVM runs once and publishes
     * safely, so this getter needs no lock and never returns null.
     */
    public static DycManager getInstance() {
        return instance;
    }

    /**
     * 添加监听者
     */
    public final void addListener(final OnDycEnableChangedListener listener) {
        // Listeners are taken only while closed is false, and nulls are dropped. Because the pool
        // is a list, adding the same listener twice keeps both entries.
        if (!closed.get() && listener != null) {
            // The lock is the list object itself, so any code that walks or changes listeners
            // should hold this same monitor to avoid concurrent modification.
            synchronized (listeners) {
                listeners.add(listener);
            }
        }
    }

    /**
     * 编码开关设置
     */
    public static String encodeSwitches(final Map<String, Boolean> switches) {
        // Builds the string that decodeSwitches-style parsing is meant to read back, with one
        // marker appended per fixed key.
        StringBuilder sb = new StringBuilder();
        // The order of this array fixes the position of each switch in the output, so reordering
        // it changes what every encoded string means.
        final String[] keys = {
                XorStringCodec.xorTransform("").intern(),
                XorStringCodec.xorTransform("").intern(),
                XorStringCodec.xorTransform("").intern(),
                XorStringCodec.xorTransform("").intern()
        };
        // Exactly four markers are appended, one per key, so the output's layout does not depend
        // on how many entries the map holds.
        for (String key : keys) {
            // The null check comes before unboxing, so a missing key and a key mapped to null both
            // take the else branch. A null map is not guarded and throws here.
            if (switches.get(key) != null && switches.get(key)) {
                // Chosen only when the map holds Boolean.TRUE for this key.
                sb.append(XorStringCodec.xorTransform("").intern());
            } else {
                // Covers false, null and absent keys alike, so an empty map yields four of this
                // marker.
                sb.append(XorStringCodec.xorTransform("").intern());
            }
        }

        // No separator is placed between markers, so the reader relies on their fixed position and
        // length.
        return sb.toString();
    }

    /**
     * 解码开关设置
     */
    public static Map<String, Boolean> decodeSwitches(final Map<String, String> params) {
        // A segment containing this flag is treated as a key/value pair. A segment without it is
        // treated as a bare integer.
        final String keySeparatorFlag = XorStringCodec.xorTransform("").intern();
        // Filled as segments are read. A later segment that maps to the same switch name
        // overwrites the earlier value.
        Map<String, Boolean> dycSwitches = new HashMap<>();
        // The whole parse sits in one try, so a null params map or any malformed segment is logged
        // below instead of reaching the caller.
        try {
            // Only this single entry of params is read, and every other parameter is ignored.
            String gtcDycStr = params.get(XorStringCodec.xorTransform("").intern());
            // TextUtils.isEmpty treats null and "" alike, so either case skips parsing and returns
            // an empty map.
            if (!TextUtils.isEmpty(gtcDycStr)) {
                // String.split takes a regular expression and drops trailing empty strings from
                // the result.
                String[] gtcDycArr = gtcDycStr.split(XorStringCodec.xorTransform("").intern());
                for (String str : gtcDycArr) {
                    if (!str.contains(keySeparatorFlag)) {
                        // A bare segment must be a whole integer. For example "0" gives false and
                        // "2" or "-1" gives true, while a non-numeric segment throws
                        // NumberFormatException and stops all later segments.
                        int enable = Integer.parseInt(str);
                        // Every bare segment writes the same fixed switch name, so if several
                        // appear the last one wins.
                        dycSwitches.put(XorStringCodec.xorTransform("").intern(), enable != 0);
                    } else {
                        // If the key/value split yields a single element, for example when nothing
                        // follows the flag and split drops the empty tail, then keyVal[1] below
                        // throws and parsing ends.
                        String[] keyVal = str.split(keySeparatorFlag);
                        // The key is compared only through its Base64 form, never as plain text.
                        String key = keyVal[0];
                        // Collects the switch names this key stands for. The list stays empty when
                        // the key matches no branch.
                        List<String> gtcSwitchList = new ArrayList<>();

                        // 按开关名的 Base64 编码映射到对应的开关项,未知名称不映射任何开关
                        String encodedKey = Base64.encodeToString(key.getBytes(), Base64.NO_WRAP);
                        // Branches are tested in order and only the first match adds names. A key
                        // may expand to one, two or three switch names, and all of them receive
                        // the same value.
                        if (encodedKey.equals(XorStringCodec.xorTransform("").intern())) {
                            // Keys with several names here let one segment turn a whole group of
                            // switches on or off together.
                            gtcSwitchList.add(XorStringCodec.xorTransform("").intern());
                            gtcSwitchList.add(XorStringCodec.xorTransform("").intern());
                            gtcSwitchList.add(XorStringCodec.xorTransform("").intern());
                        } else if (encodedKey.equals(XorStringCodec.xorTransform("").intern())) {
                            gtcSwitchList.add(XorStringCodec.xorTransform("").intern());
                        } else if (encodedKey.equals(XorStringCodec.xorTransform("").intern())) {
                            gtcSwitchList.add(XorStringCodec.xorTransform("").intern());
                        } else if (encodedKey.equals(XorStringCodec.xorTransform("").intern())) {
                            gtcSwitchList.add(XorStringCodec.xorTransform("").intern());
                        } else if (encodedKey.equals(XorStringCodec.xorTransform("").intern())) {
                            gtcSwitchList.add(XorStringCodec.xorTransform("").intern());
                            gtcSwitchList.add(XorStringCodec.xorTransform("").intern());
                            gtcSwitchList.add(XorStringCodec.xorTransform("").intern());
                        } else if (encodedKey.equals(XorStringCodec.xorTransform("").intern())) {
                            gtcSwitchList.add(XorStringCodec.xorTransform("").intern());
                        } else if (encodedKey.equals(XorStringCodec.xorTransform("").intern())) {
                            gtcSwitchList.add(XorStringCodec.xorTransform("").intern());
                        } else if (encodedKey.equals(XorStringCodec.xorTransform("").intern())) {
                            gtcSwitchList.add(XorStringCodec.xorTransform("").intern());
                        } else if (encodedKey.equals(XorStringCodec.xorTransform("").intern())) {
                            gtcSwitchList.add(XorStringCodec.xorTransform("").intern());
                            gtcSwitchList.add(XorStringCodec.xorTransform("").intern());
                            gtcSwitchList.add(XorStringCodec.xorTransform("").intern());
                        } else if (encodedKey.equals(XorStringCodec.xorTransform("").intern())) {
                            gtcSwitchList.add(XorStringCodec.xorTransform("").intern());
                        } else if (encodedKey.equals(XorStringCodec.xorTransform("").intern())) {
                            gtcSwitchList.add(XorStringCodec.xorTransform("").intern());
                        } else if (encodedKey.equals(XorStringCodec.xorTransform("").intern())) {
                            gtcSwitchList.add(XorStringCodec.xorTransform("").intern());
                        } else if (encodedKey.equals(XorStringCodec.xorTransform("").intern())) {
                            // This key covers two switch names.
                            gtcSwitchList.add(XorStringCodec.xorTransform("").intern());
                            gtcSwitchList.add(XorStringCodec.xorTransform("").intern());
                        } else if (encodedKey.equals(XorStringCodec.xorTransform("").intern())) {
                            gtcSwitchList.add(XorStringCodec.xorTransform("").intern());
                        } else if (encodedKey.equals(XorStringCodec.xorTransform("").intern())) {
                            gtcSwitchList.add(XorStringCodec.xorTransform("").intern());
                        } else if (encodedKey.equals(XorStringCodec.xorTransform("").intern())) {
                            gtcSwitchList.add(XorStringCodec.xorTransform("").intern());
                        } else if (encodedKey.equals(XorStringCodec.xorTransform("").intern())) {
                            gtcSwitchList.add(XorStringCodec.xorTransform("").intern());
                        } else if (encodedKey.equals(XorStringCodec.xorTransform("").intern())) {
                            gtcSwitchList.add(XorStringCodec.xorTransform("").intern());
                        } else if (encodedKey.equals(XorStringCodec.xorTransform("").intern())) {
                            gtcSwitchList.add(XorStringCodec.xorTransform("").intern());
                        } else if (encodedKey.equals(XorStringCodec.xorTransform("").intern())) {
                            gtcSwitchList.add(XorStringCodec.xorTransform("").intern());
                        } else if (encodedKey.equals(XorStringCodec.xorTransform("").intern())) {
                            gtcSwitchList.add(XorStringCodec.xorTransform("").intern());
                        } else if (encodedKey.equals(XorStringCodec.xorTransform("").intern())) {
                            gtcSwitchList.add(XorStringCodec.xorTransform("").intern());
                        } else if (encodedKey.equals(XorStringCodec.xorTransform("").intern())) {
                            gtcSwitchList.add(XorStringCodec.xorTransform("").intern());
                        } else if (encodedKey.equals(XorStringCodec.xorTransform("").intern())) {
                            gtcSwitchList.add(XorStringCodec.xorTransform("").intern());
                        } else if (encodedKey.equals(XorStringCodec.xorTransform("").intern())) {
                            gtcSwitchList.add(XorStringCodec.xorTransform("").intern());
                        } else if (encodedKey.equals(XorStringCodec.xorTransform("").intern())) {
                            gtcSwitchList.add(XorStringCodec.xorTransform("").intern());
                        } else if (encodedKey.equals(XorStringCodec.xorTransform("").intern())) {
                            gtcSwitchList.add(XorStringCodec.xorTransform("").intern());
                        } else if (encodedKey.equals(XorStringCodec.xorTransform("").intern())) {
                            gtcSwitchList.add(XorStringCodec.xorTransform("").intern());
                            gtcSwitchList.add(XorStringCodec.xorTransform("").intern());
                        } else if (encodedKey.equals(XorStringCodec.xorTransform("").intern())) {
                            gtcSwitchList.add(XorStringCodec.xorTransform("").intern());
                        } else if (encodedKey.equals(XorStringCodec.xorTransform("").intern())) {
                            gtcSwitchList.add(XorStringCodec.xorTransform("").intern());
                        } else if (encodedKey.equals(XorStringCodec.xorTransform("").intern())) {
                            gtcSwitchList.add(XorStringCodec.xorTransform("").intern());
                        } else if (encodedKey.equals(XorStringCodec.xorTransform("").intern())) {
                            gtcSwitchList.add(XorStringCodec.xorTransform("").intern());
                        } else if (encodedKey.equals(XorStringCodec.xorTransform("").intern())) {
                            gtcSwitchList.add(XorStringCodec.xorTransform("").intern());
                        } else if (encodedKey.equals(XorStringCodec.xorTransform("").intern())) {
                            gtcSwitchList.add(XorStringCodec.xorTransform("").intern());
                        } else if (encodedKey.equals(XorStringCodec.xorTransform("").intern())) {
                            gtcSwitchList.add(XorStringCodec.xorTransform("").intern());
                        } else if (encodedKey.equals(XorStringCodec.xorTransform("").intern())) {
                            gtcSwitchList.add(XorStringCodec.xorTransform("").intern());
                        } else if (encodedKey.equals(XorStringCodec.xorTransform("").intern())) {
                            gtcSwitchList.add(XorStringCodec.xorTransform("").intern());
                        } else if (encodedKey.equals(XorStringCodec.xorTransform("").intern())) {
                            gtcSwitchList.add(XorStringCodec.xorTransform("").intern());
                        } else if (encodedKey.equals(XorStringCodec.xorTransform("").intern())) {
                            // This key also covers two switch names, and both are set from the
                            // single value that follows.
                            gtcSwitchList.add(XorStringCodec.xorTransform("").intern());
                            gtcSwitchList.add(XorStringCodec.xorTransform("").intern());
                        } else if (encodedKey.equals(XorStringCodec.xorTransform("").intern())) {
                            gtcSwitchList.add(XorStringCodec.xorTransform("").intern());
                        } else if (encodedKey.equals(XorStringCodec.xorTransform("").intern())) {
                            gtcSwitchList.add(XorStringCodec.xorTransform("").intern());
                        } else if (encodedKey.equals(XorStringCodec.xorTransform("").intern())) {
                            gtcSwitchList.add(XorStringCodec.xorTransform("").intern());
                        } else if (encodedKey.equals(XorStringCodec.xorTransform("").intern())) {
                            gtcSwitchList.add(XorStringCodec.xorTransform("").intern());
                        } else if (encodedKey.equals(XorStringCodec.xorTransform("").intern())) {
                            gtcSwitchList.add(XorStringCodec.xorTransform("").intern());
                        } else if (encodedKey.equals(XorStringCodec.xorTransform("").intern())) {
                            gtcSwitchList.add(XorStringCodec.xorTransform("").intern());
                        } else if (encodedKey.equals(XorStringCodec.xorTransform("").intern())) {
                            gtcSwitchList.add(XorStringCodec.xorTransform("").intern());
                        } else if (encodedKey.equals(XorStringCodec.xorTransform("").intern())) {
                            gtcSwitchList.add(XorStringCodec.xorTransform("").intern());
                        }

                        // The value is parsed even when no branch matched, so an unknown key with
                        // a numeric value is skipped quietly, but a non-numeric value still
                        // throws. The result follows the same rule as bare segments, with nonzero
                        // meaning true.
                        int dycValue = Integer.parseInt(keyVal[1]);
                        // With an empty name list this loop does nothing. This is how unknown keys
                        // end up ignored.
                        for (String k : gtcSwitchList) {
                            dycSwitches.put(k, dycValue != 0);
                        }
                    }
                }
            }
        } catch (Throwable e) {
            // Entries put before the failure stay in the map, so the caller may get a partly
            // decoded result rather than an empty one.
            Logger2.error(e);
        }

        // Never null. An empty map means the entry was absent, empty, or failed on its first
        // segment.
        return dycSwitches;
    }
}
