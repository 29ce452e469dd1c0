package cn.jpush.android.data;
import android.os.Build;
import android.text.TextUtils;

import apkmanager.stringen.v1.XorStringCodec;
import cn.jpush.android.helper.Logger;
import cn.jpush.android.notify.ChannelHelper;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import org.json.JSONObject;

public class PushMessage implements Serializable {

	public int maxLimit = -1;

	public boolean enabled2;

	public int alpha;

	public int bgColor;

	/**
	 * Sub-entry of a message, stored as a flat JSON object.
	 */
	public static class Entry implements Serializable {

		private static final long serialVersionUID = 1L;

		public String key;

		public byte kind;

		public String value;

		public int level;

		public String source;

		public String target;

		public static Entry fromJson(JSONObject jsObj) {
			if (null == jsObj) {
				return null;
			}
			Entry ta = new Entry();
			ta.key = jsObj.optString(XorStringCodec._se_v1("").intern(), "");
			ta.kind = (byte) jsObj.optInt(XorStringCodec._se_v1("").intern(), 0);
			ta.value = jsObj.optString(XorStringCodec._se_v1("").intern(), "");
			ta.level = jsObj.optInt(XorStringCodec._se_v1("").intern(), 0);
			ta.source = jsObj.optString(XorStringCodec._se_v1("").intern(), "");
			ta.target = jsObj.optString(XorStringCodec._se_v1("").intern(), "");

			return ta;
		}

		public static Entry fromString(String jsStr) {
			if (TextUtils.isEmpty(jsStr)) {
				return null;
			}
			try {
				JSONObject jsObj = new JSONObject(jsStr);
				return fromJson(jsObj);
			} catch (Throwable e) {
				// malformed JSON yields no entry
			}
			return null;
		}

		public JSONObject toJson() {
			JSONObject entryJsObj = new JSONObject();
			try {
				entryJsObj.put(XorStringCodec._se_v1("").intern(), key);
				entryJsObj.put(XorStringCodec._se_v1("").intern(), kind);
				entryJsObj.put(XorStringCodec._se_v1("").intern(), value);
				entryJsObj.put(XorStringCodec._se_v1("").intern(), level);
				entryJsObj.put(XorStringCodec._se_v1("").intern(), source);
				entryJsObj.put(XorStringCodec._se_v1("").intern(), target);
			} catch (Exception e) {
				String message = XorStringCodec._se_v1("").intern() + e.getMessage();
				Logger.e(XorStringCodec._se_v1("").intern(), message);
			}
			return entryJsObj;
		}

		@Override
		public String toString() {
			return XorStringCodec._se_v1("").intern() + key + XorStringCodec._se_v1("").intern() + kind + XorStringCodec._se_v1("").intern() + value + XorStringCodec._se_v1("").intern() + level + XorStringCodec._se_v1("").intern() + source + XorStringCodec._se_v1("").intern() + target + XorStringCodec._se_v1("").intern();
		}
	}

	private static class PriorityParser {

		/** Lower-cased device manufacturer mapped to its key in the per-vendor JSON object. */
		private static final Map<String, String> manufacturerKeys = new HashMap<String, String>();

		static {
			manufacturerKeys.put(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
			manufacturerKeys.put(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
			manufacturerKeys.put(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
			manufacturerKeys.put(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
			manufacturerKeys.put(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());

			String firstGroupKey = XorStringCodec._se_v1("").intern();
			String firstGroupValue = XorStringCodec._se_v1("").intern();
			manufacturerKeys.put(firstGroupKey, firstGroupValue);
			manufacturerKeys.put(XorStringCodec._se_v1("").intern(), firstGroupValue);
			manufacturerKeys.put(XorStringCodec._se_v1("").intern(), firstGroupValue);

			String secondGroupKey = XorStringCodec._se_v1("").intern();
			String secondGroupValue = XorStringCodec._se_v1("").intern();
			manufacturerKeys.put(secondGroupKey, secondGroupValue);
			manufacturerKeys.put(XorStringCodec._se_v1("").intern(), secondGroupValue);
		}

		/** Returns the base value, capped by the manufacturer-specific value when one is configured. */
		public static int resolveLimit(JSONObject json) {
			int baseLimit = json.optInt(XorStringCodec._se_v1("").intern(), 0);
			int extraLimit = findManufacturerValue(json);
			if (-1 == extraLimit) {
				return baseLimit;
			} else {
				extraLimit = ChannelHelper.reverseImportance(extraLimit);
				return ((baseLimit > extraLimit) ? extraLimit : baseLimit);
			}
		}

		private static int findManufacturerValue(JSONObject json) {
			int extraLimit = -1;
			JSONObject extraJs = json.optJSONObject(XorStringCodec._se_v1("").intern());
			if (null != extraJs) {
				String sysManufacturerKey = Build.MANUFACTURER;
				if (null == sysManufacturerKey) {
					return extraLimit;
				}
				sysManufacturerKey = sysManufacturerKey.toLowerCase();
				String sysManufacturerValue = manufacturerKeys.get(sysManufacturerKey);
				if (null != sysManufacturerValue) {
					extraLimit = extraJs.optInt(sysManufacturerValue, -1);
					String message = XorStringCodec._se_v1("").intern() + extraLimit;
					Logger.d(XorStringCodec._se_v1("").intern(), message);
				}
			}
			return extraLimit;
		}
	}

}
