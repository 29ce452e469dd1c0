/*
 * Carries one installed package's metadata in public fields and turns it into several JSON views
 * of differing breadth. Each view method chains JSONObject.put calls with keys from
 * XorStringCodec.xorTransform and passes the label through truncate first, so no view emits more
 * than 128 label characters. Every view returns null on JSONException rather than throwing, so
 * callers must check the result. equals and toString work on the raw fields without truncation.
 */
package cn.jiguang.commons.config;

import apkmanager.stringen.v1.XorStringCodec;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public final class PackageInfo2 {
    /**
     * Only toStateJson and toString report this value.
     */
    public int state;
    /**
     * Written by toJson, toDetailJson and toString; the simple, permission and state views leave
     * it out.
     */
    public int flags;
    /**
     * firstInstallTime and lastUpdateTime go out as raw long numbers in toJson, toSimpleJson and
     * toDetailJson, with no conversion.
     */
    public long firstInstallTime;
    public long lastUpdateTime;
    /**
     * Never emitted as a JSON array: toPermissionJson and toString both flatten it with
     * Arrays.toString, so a null array becomes the text null and an empty one becomes [].
     */
    public String[] permissions;
    public String[] activities;
    public String label;
    public int versionCode;
    public String packageName;
    public String version;
    public String signature;
    public String installer;
    public String source;

    /**
     * Cuts the sequence to at most {@code max} characters.
     */
    private static CharSequence truncate(CharSequence sequence, int max) {
        // Returns the input unchanged when it is null, when max is negative or when it already
        // fits; a 200-character label with max 128 yields its first 128 characters, while one of
        // exactly 128 is returned as is because max < length fails.
        return sequence != null && max >= 0 && max < sequence.length() ? sequence.subSequence(0, max) : sequence;
    }

    /**
     * Broadest view: every scalar field except state, with the label truncated. A null field such
     * as signature leaves its key out, since org.json removes the mapping when put receives null.
     */
    public final JSONObject toJson(int level) {
        try {
            JSONObject json = new JSONObject();
            return json.put(XorStringCodec.xorTransform("").intern(),
                    this.packageName)
                    .put(XorStringCodec.xorTransform("").intern(), truncate(this.label, 128))
                    .put(XorStringCodec.xorTransform("").intern(), this.version)
                    .put(XorStringCodec.xorTransform("").intern(),
                            this.versionCode)
                    .put(XorStringCodec.xorTransform("").intern(), this.flags)
                    .put(XorStringCodec.xorTransform("").intern(),
                            this.firstInstallTime)
                    .put(XorStringCodec.xorTransform("").intern(),
                            this.lastUpdateTime)
                    .put(XorStringCodec.xorTransform("").intern(),
                            this.signature)
                    .put(XorStringCodec.xorTransform("").intern(),
                            this.installer)
                    .put(XorStringCodec.xorTransform("").intern(),
                            this.source);
        } catch (org.json.JSONException localJSONException) {
            // Callers receive null instead of a partial object when any put fails.
            return null;
        }
    }

    /**
     * Drops package name, version and flags, keeping label, install and update times, signature,
     * installer and source.
     */
    public final JSONObject toSimpleJson(int level) {
        try {
            JSONObject json = new JSONObject();
            return json.put(XorStringCodec.xorTransform("").intern(),
                    truncate(this.label, 128))
                    .put(XorStringCodec.xorTransform("").intern(),
                            this.firstInstallTime)
                    .put(XorStringCodec.xorTransform("").intern(),
                            this.lastUpdateTime)
                    .put(XorStringCodec.xorTransform("").intern(),
                            this.signature)
                    .put(XorStringCodec.xorTransform("").intern(),
                            this.installer)
                    .put(XorStringCodec.xorTransform("").intern(),
                            this.source);
        } catch (org.json.JSONException localJSONException) {
            return null;
        }
    }

    /**
     * Identity fields plus the permission list as a single string, not a JSON array.
     */
    public final JSONObject toPermissionJson(int level) {
        try {
            JSONObject json = new JSONObject();
            return json.put(XorStringCodec.xorTransform("").intern(),
                    this.packageName)
                    .put(XorStringCodec.xorTransform("").intern(), truncate(this.label, 128))
                    .put(XorStringCodec.xorTransform("").intern(), this.version)
                    .put(XorStringCodec.xorTransform("").intern(),
                            this.versionCode)
                    .put(XorStringCodec.xorTransform("").intern(),
                            Arrays.toString(this.permissions));
        } catch (org.json.JSONException localJSONException) {
            return null;
        }
    }

    /**
     * Same as toJson minus signature, installer and source.
     */
    public final JSONObject toDetailJson(int level) {
        try {
            JSONObject json = new JSONObject();
            return json.put(XorStringCodec.xorTransform("").intern(),
                    this.packageName)
                    .put(XorStringCodec.xorTransform("").intern(), truncate(this.label, 128))
                    .put(XorStringCodec.xorTransform("").intern(), this.version)
                    .put(XorStringCodec.xorTransform("").intern(),
                            this.versionCode)
                    .put(XorStringCodec.xorTransform("").intern(), this.flags)
                    .put(XorStringCodec.xorTransform("").intern(),
                            this.firstInstallTime)
                    .put(XorStringCodec.xorTransform("").intern(),
                            this.lastUpdateTime);
        } catch (org.json.JSONException localJSONException) {
            return null;
        }
    }

    /**
     * Smallest view: truncated label, version name and state.
     */
    public final JSONObject toStateJson(int level) {
        try {
            JSONObject json = new JSONObject();
            return json.put(XorStringCodec.xorTransform("").intern(), truncate(this.label, 128))
                    .put(XorStringCodec.xorTransform("").intern(), this.version)
                    .put(XorStringCodec.xorTransform("").intern(), this.state);
        } catch (org.json.JSONException localJSONException) {
            return null;
        }
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (other == null || getClass() != other.getClass()) {
            return false;
        }
        // Equality rests only on versionCode and label; two objects differing in packageName or
        // signature still compare equal.
        PackageInfo2 info = (PackageInfo2) other;
        if (this.versionCode != info.versionCode) {
            return false;
        }
        // A null label equals only another null label.
        return this.label != null ? this.label.equals(info.label) : info.label == null;
    }

    @Override
    public final String toString() {
        // Lists all fields except activities, with the label untruncated and permissions flattened
        // by Arrays.toString, then closes with a literal brace.
        return new StringBuilder(XorStringCodec.xorTransform("").intern())
                .append(this.packageName)
                .append(XorStringCodec.xorTransform("").intern()).append(this.label)
                .append(XorStringCodec.xorTransform("").intern()).append(this.version)
                .append(XorStringCodec.xorTransform("").intern()).append(this.versionCode)
                .append(XorStringCodec.xorTransform("").intern()).append(this.flags)
                .append(XorStringCodec.xorTransform("").intern()).append(this.state)
                .append(XorStringCodec.xorTransform("").intern()).append(this.signature)
                .append(XorStringCodec.xorTransform("").intern()).append(this.installer)
                .append(XorStringCodec.xorTransform("").intern()).append(this.source)
                .append(XorStringCodec.xorTransform("").intern())
                .append(this.firstInstallTime)
                .append(XorStringCodec.xorTransform("").intern())
                .append(this.lastUpdateTime)
                .append(XorStringCodec.xorTransform("").intern())
                .append(Arrays.toString(this.permissions)).append('}').toString();
    }
}
