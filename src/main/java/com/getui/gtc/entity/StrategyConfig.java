/*
 * Builds a set of rules from a response map and writes them back out as JSON or parcels. parse
 * reads a JSON string from one map entry and fills a SparseArray of Rule objects keyed by rule id.
 * It takes the enabled flag from a second entry and marks as selected the rules whose ids appear
 * in a third entry's delimited list. Rule holds one rule's fields and can cross process boundaries
 * as a Parcelable. The toJson methods of both classes write the parsed fields back out, but leave
 * out selected and enabled.
 */
package com.getui.gtc.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.SparseArray;

import apkmanager.stringen.v1.XorStringCodec;

import com.getui.gtc.logupload.Logger2;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class StrategyConfig {

    private String clientId;
    /**
     * Keyed by ruleId, so positional access through keyAt walks the rules in ascending id order.
     */
    public final SparseArray<Rule> items = new SparseArray<>();
    /**
     * Stays false unless the map's enable entry is non-empty and differs from a sentinel value;
     * Boolean.parseBoolean then gives true only for "true" in any letter case, so "1" or "yes"
     * give false.
     */
    public boolean enabled = false;

    public static StrategyConfig parse(Map<String, String> data) {
        String EXPIRE = XorStringCodec.xorTransform("").intern();
        String ACTIVE = XorStringCodec.xorTransform("").intern();
        String DESC = XorStringCodec.xorTransform("").intern();

        StrategyConfig config = null;
        // A missing or empty config entry returns null at once, before the enable and selected
        // entries are read.
        String cfgStr = data.get(XorStringCodec.xorTransform("").intern());
        if (TextUtils.isEmpty(cfgStr)) {
            return null;
        }
        // A missing required key or a wrong type in the root or in any rule throws, and the catch
        // then leaves config null, so one bad rule discards the whole result, not just that rule.
        try {
            JSONObject root = new JSONObject(cfgStr);
            StrategyConfig parsed = new StrategyConfig();
            // The root's client id and each rule's name are read with the same key, DESC.
            parsed.clientId = root.getString(DESC);

            String enable = data.get(XorStringCodec.xorTransform("").intern());
            if (!TextUtils.isEmpty(enable) && !XorStringCodec.xorTransform("").intern().equals(enable))
                parsed.enabled = Boolean.parseBoolean(enable);

            JSONArray array = root.getJSONArray(XorStringCodec.xorTransform("").intern());
            if (array.length() > 0) {
                for (int i = 0, l = array.length(); i < l; i++) {
                    JSONObject item = array.getJSONObject(i);
                    Rule rule = new Rule();
                    rule.ruleId = item.getInt(XorStringCodec.xorTransform("").intern());
                    rule.name = item.getString(DESC);
                    rule.type = item.getString(XorStringCodec.xorTransform("").intern());
                    rule.url = item.getString(XorStringCodec.xorTransform("").intern());
                    rule.description = item.getString(XorStringCodec.xorTransform("").intern());
                    rule.extra = item.getString(XorStringCodec.xorTransform("").intern());
                    rule.value = item.getString(XorStringCodec.xorTransform("").intern());
                    if (item.has(ACTIVE))
                        rule.active = item.getBoolean(ACTIVE);
                    if (item.has(EXPIRE)) {
                        long millis = 0;
                        String duration = item.getString(EXPIRE);
                        try {
                            // Seconds become milliseconds: "30" gives 30000; a non-numeric value
                            // is logged and leaves 0, the same result as an explicit "0".
                            millis = Long.parseLong(duration) * 1000L;
                        } catch (Exception e) {
                            Logger2.logError(e);
                        }
                        rule.expireMillis = millis;
                    }
                    // A later rule with the same ruleId replaces the earlier one.
                    parsed.items.put(rule.ruleId, rule);
                }
            }
            config = parsed;
        } catch (Throwable e) {
            Logger2.logError(e);
        }

        String oldSelected = data.get(XorStringCodec.xorTransform("").intern());
        if (config != null && !TextUtils.isEmpty(oldSelected)) {
            // Entries that are not integers are skipped by the catch, and ids with no matching
            // rule get null from getItem, so both are ignored without error.
            String[] arr = oldSelected.split(XorStringCodec.xorTransform("").intern());
            for (String one : arr) {
                Rule rule = null;
                try {
                    rule = config.getItem(Integer.parseInt(one));
                } catch (Exception e) {
                    // ids that are not numbers are skipped
                }
                if (rule != null) {
                    rule.selected = true;
                }
            }
        }

        return config;
    }

    public static final class Rule implements Parcelable {

        public int ruleId;
        public String name;
        public String type;
        public String url;
        public String description;
        public boolean active;
        public long expireMillis;
        public String value;
        public String extra;

        public boolean selected;

        /**
         * Reads the fields in exactly the order writeToParcel writes them, with description after
         * expireMillis and the two booleans as single bytes; changing one method without the other
         * would shift every later field.
         */
        protected Rule(Parcel in) {
            this.ruleId = in.readInt();
            this.name = in.readString();
            this.type = in.readString();
            this.url = in.readString();
            this.extra = in.readString();
            this.value = in.readString();
            this.expireMillis = in.readLong();
            this.description = in.readString();
            this.active = in.readByte() != 0;
            this.selected = in.readByte() != 0;
        }

        public Rule() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.ruleId);
            dest.writeString(this.name);
            dest.writeString(this.type);
            dest.writeString(this.url);
            dest.writeString(this.extra);
            dest.writeString(this.value);
            dest.writeLong(this.expireMillis);
            dest.writeString(this.description);
            dest.writeByte((byte) (this.active ? 1 : 0));
            dest.writeByte((byte) (this.selected ? 1 : 0));
        }

        public static final Creator<Rule> CREATOR = new Creator<Rule>() {
            @Override
            public Rule createFromParcel(Parcel in) {
                return new Rule(in);
            }

            @Override
            public Rule[] newArray(int size) {
                return new Rule[size];
            }
        };

        /**
         * Writes every field except selected, with expireMillis as a decimal string rather than a
         * number; if a put fails, it is logged and whatever was added so far is returned.
         */
        public String toJson() {
            JSONObject json = new JSONObject();
            try {
                json.put(XorStringCodec.xorTransform("").intern(), this.ruleId);
                json.put(XorStringCodec.xorTransform("").intern(), this.name);
                json.put(XorStringCodec.xorTransform("").intern(), this.type);
                json.put(XorStringCodec.xorTransform("").intern(), this.url);
                json.put(XorStringCodec.xorTransform("").intern(), this.description);
                json.put(XorStringCodec.xorTransform("").intern(), this.active);
                json.put(XorStringCodec.xorTransform("").intern(), String.valueOf(this.expireMillis));
                json.put(XorStringCodec.xorTransform("").intern(), this.value);
                json.put(XorStringCodec.xorTransform("").intern(), this.extra);
            } catch (Exception e) {
                Logger2.logException(e);
            }
            return json.toString();
        }
    }

    /**
     * index is a position in ascending key order, from 0 to items.size() minus 1, not a rule id.
     */
    public Rule getItemAt(int index) {
        return this.items.get(this.items.keyAt(index));
    }

    public Rule getItem(int ruleId) {
        return this.items.get(ruleId);
    }

    public String toJson() {
        JSONObject root = new JSONObject();
        try {
            root.put(XorStringCodec.xorTransform("").intern(), this.clientId);

            JSONArray array = new JSONArray();
            root.put(XorStringCodec.xorTransform("").intern(), array);
            // Rules are written in ascending ruleId order, and each one goes through its own JSON
            // string before being added to the array.
            for (int i = 0, l = this.items.size(); i < l; i++) {
                Rule rule = this.items.get(this.items.keyAt(i));
                JSONObject json = new JSONObject(rule.toJson());
                array.put(i, json);
            }
        } catch (Exception e) {
            Logger2.logException(e);
        }
        return root.toString();
    }

    /**
     * Despite the parameter name, the argument is a position in the array, as for getItemAt; to
     * remove a rule by id, first look up its position with items.indexOfKey.
     */
    public void removeItem(int indexOfRuleId) {
        this.items.removeAt(indexOfRuleId);
    }

}
