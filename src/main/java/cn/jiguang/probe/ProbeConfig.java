/*
 * Builds a probe configuration from a JSON string: the constructor reads five endpoint lists, an
 * enabled flag, a nested object and three integer settings, and parseTargets turns each JSON array
 * into an ordered set of valid endpoints. Every failure is swallowed, so a caller always gets an
 * object, possibly with null sets and zero or false fields. isEmpty then tells whether the allow
 * and deny lists carry anything.
 */
package cn.jiguang.probe;

import android.text.TextUtils;

import apkmanager.stringen.v1.XorStringCodec;

import cn.jiguang.control3.Logger2;

import java.util.LinkedHashSet;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProbeConfig {
    public LinkedHashSet<Endpoint> allowTargets;
    public LinkedHashSet<Endpoint> denyTargets;
    public LinkedHashSet<Endpoint> fallbackTargets;
    public LinkedHashSet<Endpoint> priorTargets;
    public LinkedHashSet<Endpoint> backupTargets;
    public boolean enabled;
    public JSONObject extraConfig;
    public int rateLimit;
    public int sampleCount;
    public int retryCount;
    /**
     * Marked transient so Java serialization skips it; the constructor never assigns it.
     */
    public transient Endpoint probeTarget;

    /**
     * Null or empty input leaves every field at its default; if parsing throws partway, fields
     * assigned before the failure keep their values and the rest stay default.
     */
    public ProbeConfig(String str) {
        String logPrefix = XorStringCodec.xorTransform("").intern();
        try {
            if (!TextUtils.isEmpty(str)) {
                JSONObject json = new JSONObject(str);
                this.allowTargets = parseTargets(json, XorStringCodec.xorTransform("").intern());
                this.denyTargets = parseTargets(json, XorStringCodec.xorTransform("").intern());
                this.fallbackTargets = parseTargets(json, XorStringCodec.xorTransform("").intern());
                this.priorTargets = parseTargets(json, XorStringCodec.xorTransform("").intern());
                this.backupTargets = parseTargets(json, XorStringCodec.xorTransform("").intern());
                this.enabled = json.optBoolean(XorStringCodec.xorTransform("").intern());
                this.extraConfig = json.optJSONObject(XorStringCodec.xorTransform("").intern());
                this.rateLimit = json.optInt(XorStringCodec.xorTransform("").intern(), 0);
                this.sampleCount = json.optInt(XorStringCodec.xorTransform("").intern(), 0);
                this.retryCount = json.optInt(XorStringCodec.xorTransform("").intern(), 0);
                Logger2.debug(XorStringCodec.xorTransform("").intern(), new StringBuilder(logPrefix).append(json.toString(2)).toString());
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Never returns null: a missing key, a non-array value or an error gives an empty set.
     * Non-string entries reach Endpoint.parse as null and are skipped when no valid endpoint
     * results; repeats collapse by Endpoint equality while first-seen order is kept.
     */
    private LinkedHashSet<Endpoint> parseTargets(JSONObject json, String key) {
        LinkedHashSet<Endpoint> targets = new LinkedHashSet<>();
        try {
            JSONArray array = json.optJSONArray(key);
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    Endpoint endpoint = Endpoint.parse(array.optString(i, null));
                    if (endpoint != null && endpoint.isValid()) {
                        targets.add(endpoint);
                    }
                }
            }
        } catch (Throwable ignored) {
        }
        return targets;
    }

    /**
     * Only the allow and deny sets count, so a config holding just fallback, prior or backup
     * targets still reports empty.
     */
    public boolean isEmpty() {
        return (this.allowTargets == null || this.allowTargets.isEmpty()) && (this.denyTargets == null || this.denyTargets.isEmpty());
    }
}
