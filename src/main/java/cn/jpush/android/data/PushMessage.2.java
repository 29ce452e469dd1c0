package cn.jpush.android.data;

import android.text.TextUtils;

import apkmanager.stringen.v1.XorStringCodec;

import cn.jpush.android.receiver.ActionUtil;
import cn.jpush.android.receiver.AdUtil;
import cn.jpush.android.helper.Logger;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class PushMessage implements Serializable {

		private static HashMap<String, String> keyValueCache = new HashMap<>();
		public String aliasName = "";
		public boolean enabled;
		public boolean enabled2;
		public String msgId;
		public String appId;
		public String actionUrl;
		public String msgPayload;
		public String msgFieldAA = "";
		public String msgFieldBt;
		public boolean isDirty = false;
		public int alpha;
		public String appKey;
		public int badge;
		public long delayTime;
		public String dataToken;
		public int anchorIndex = 0;
		public String msgFieldH;
		public String deviceTag = "";
		public byte flagBits = 0;
		public ArrayList<String> tagList = new ArrayList<>();
		public String label;
		public long lastUpdate;
		public String imageUrl2;
		public int msgType;
		public int codeGroup;
		public int count;
		public int flags = 0;
		public String extraData;
		public long expireTime;
		public int expireSeconds;
		public long intervalTime;
		public String extraPayload;
		public int msgFieldAc;

		public String inAppShowTarget;
		public JSONArray buttons;
		public String bodyTitle = "";
		public String bodyText = "";
		public int inAppMsgShowPos = 0;
		public String inAppExtras;
		public int maxRetry = 5;
		public int maxLines;
		public JSONObject bodyJson;
		public JSONObject configJson;

		
		public static PushMessage fillFromJson(PushMessage msg) {
			JSONArray targets;
			JSONObject localBody;
			String keyScreenPos = XorStringCodec._se_v1("").intern();
			String keyInAppRoot = XorStringCodec._se_v1("").intern();
			String keyBtnNested = XorStringCodec._se_v1("").intern();
			String keyBodyRoot = XorStringCodec._se_v1("").intern();
			String keyTargetList = XorStringCodec._se_v1("").intern();
			String warnTagA = XorStringCodec._se_v1("").intern();
			String logPrefix = XorStringCodec._se_v1("").intern();
			try {
				localBody = new JSONObject(msg.msgPayload);
				int code = localBody.getInt(XorStringCodec._se_v1("").intern());
				if (!isValidCode(code)) {
					Logger.ke(warnTagA, logPrefix + code);
					return null;
				}
				if (localBody.has(keyTargetList)) {
					targets = localBody.optJSONArray(keyTargetList);
					if (targets.length() > 0) msg.inAppShowTarget = targets.optString(0);
				}
				msg.lastUpdate = System.currentTimeMillis();
				msg.delayTime = localBody.getInt(XorStringCodec._se_v1("").intern());
				msg.expireTime = Long.parseLong(localBody.getString(XorStringCodec._se_v1("").intern()));
				msg.intervalTime = localBody.getInt(XorStringCodec._se_v1("").intern());
				msg.codeGroup = classifyCode(code);
				msg.maxLines = code;
				msg.inAppExtras = localBody.optString(XorStringCodec._se_v1("").intern());
				msg.buttons = localBody.optJSONArray(XorStringCodec._se_v1("").intern());
				boolean hasBody = localBody.has(keyBodyRoot);
				String keyTitleObj = XorStringCodec._se_v1("").intern();
				String keyContentObj = XorStringCodec._se_v1("").intern();
				String emptyTarget = XorStringCodec._se_v1("").intern();
				String keyText = XorStringCodec._se_v1("").intern();
				String containedKey = XorStringCodec._se_v1("").intern();
				String keyMaxLines = XorStringCodec._se_v1("").intern();
				if (hasBody) {
					JSONObject bodyObj = localBody.getJSONObject(keyBodyRoot);
					if (10 == code) {
						msg.bodyJson = bodyObj.getJSONObject(keyContentObj);
						msg.configJson = bodyObj.getJSONObject(keyTitleObj);
						msg.bodyTitle = msg.bodyJson.optString(containedKey);
						msg.bodyText = msg.configJson.optString(containedKey);
					}
					if (11 == code) {
						String text = localBody.getString(keyText);
						if (TextUtils.isEmpty(text)) {
							Logger.ke(warnTagA, emptyTarget);
							return null;
						}
						msg.msgFieldBt = text;
					}
					// stored in milliseconds, kept in seconds
					if (null != bodyObj && bodyObj.has(keyMaxLines)) msg.maxRetry = bodyObj.getInt(keyMaxLines) / 1000;
					if (null != bodyObj && bodyObj.has(keyScreenPos)) msg.inAppMsgShowPos = bodyObj.getInt(keyScreenPos);
				}
				if (localBody.has(keyBtnNested)) {
					String text = localBody.getString(keyText);
					if (TextUtils.isEmpty(text)) {
						Logger.ke(warnTagA, emptyTarget);
						return null;
					}
					msg.msgFieldBt = text;
					JSONObject btnObj = localBody.getJSONObject(keyBtnNested);
					if (null != btnObj && btnObj.has(keyMaxLines)) msg.maxRetry = btnObj.getInt(keyMaxLines) / 1000;
				}
				if (localBody.has(keyInAppRoot)) {
					if (21 == code) {
						String text = localBody.getString(keyText);
						if (TextUtils.isEmpty(text)) {
							Logger.ke(warnTagA, emptyTarget);
							return null;
						}
						msg.msgFieldBt = text;
					}
					JSONObject inAppObj = localBody.optJSONObject(keyInAppRoot);
					JSONObject goodsContentChild = inAppObj.optJSONObject(keyContentObj);
					if (null != goodsContentChild) msg.bodyTitle = goodsContentChild.optString(containedKey);
					JSONObject labelObj = inAppObj.optJSONObject(keyTitleObj);
					if (null != labelObj) msg.bodyText = labelObj.optString(containedKey);
				}
			} catch (Throwable e) {
				Logger.ke(warnTagA, XorStringCodec._se_v1("").intern() + e);
				return null;
			}
			return msg;
		}

		public static PushMessage parseMessage(String raw, String packageName, String appKey, long fallbackCount) {
			String warnTagA = XorStringCodec._se_v1("").intern();
			String logPrefix = XorStringCodec._se_v1("").intern();
			PushMessage msg = null;
			try {
				JSONObject root = new JSONObject(raw);
				msg = new PushMessage();
				String id = root.optString(XorStringCodec._se_v1("").intern(), "");
				if (TextUtils.isEmpty(id)) id = root.optString(XorStringCodec._se_v1("").intern(), "");
				if (TextUtils.isEmpty(id)) id = root.optString(XorStringCodec._se_v1("").intern(), "");
				if (TextUtils.isEmpty(id)) id = fallbackCount + "";
				Logger.d(warnTagA, logPrefix + id);
				msg.msgId = id;
				msg.appId = packageName;
				msg.appKey = appKey;
				msg.label = parseContent(id, root);
				msg.msgFieldAA = root.optString(XorStringCodec._se_v1("").intern(), "");
				addMapping(id, msg.msgFieldAA);
				boolean en = 1 == root.optInt(XorStringCodec._se_v1("").intern(), 0);
				int cnt = en ? root.optInt(XorStringCodec._se_v1("").intern(), 0) : 0;
				msg.enabled = en;
				msg.count = cnt;
				msg.msgPayload = raw;
				msg.msgType = root.optInt(XorStringCodec._se_v1("").intern(), 3);
				msg.flagBits = (byte) root.optInt(XorStringCodec._se_v1("").intern());
				msg.flags = root.optInt(XorStringCodec._se_v1("").intern(), 0);
				msg.msgFieldH = root.optString(XorStringCodec._se_v1("").intern(), "");
				msg.imageUrl2 = root.optString(XorStringCodec._se_v1("").intern(), "");
				msg.dataToken = root.optString(XorStringCodec._se_v1("").intern(), "");
				msg.actionUrl = root.optString(XorStringCodec._se_v1("").intern(), "");
				msg.inAppExtras = root.optString(XorStringCodec._se_v1("").intern(), "");
			} catch (Throwable e) {
				Logger.w(warnTagA, XorStringCodec._se_v1("").intern() + e.getMessage());
			}
			return msg;
		}

		public static String parseContent(String id, JSONObject root) {
			String logPrefix = XorStringCodec._se_v1("").intern();
			if (TextUtils.isEmpty(id) || root == null) return null;
			try {
				String content = root.optString(XorStringCodec._se_v1("").intern(), "");
				Logger.d(XorStringCodec._se_v1("").intern(), logPrefix + content);
				putCache(id, content);
				return content;
			} catch (Throwable e) {
				return null;
			}
		}

		public static void putCache(String id, String value) {
			if (null != keyValueCache && !TextUtils.isEmpty(id) && !TextUtils.isEmpty(value)) keyValueCache.put(id, value);
		}

		private void parseFields(JSONObject root) {
			isDirty = true;
			extraPayload = root.optString(XorStringCodec._se_v1("").intern(), "").trim();
			extraData = root.optString(XorStringCodec._se_v1("").intern(), "").trim();
			if (!TextUtils.isEmpty(extraPayload) && false == ActionUtil.isValidUrl(extraPayload)) {
				extraPayload = XorStringCodec._se_v1("").intern() + extraPayload;
				String log = XorStringCodec._se_v1("").intern() + extraPayload;
				Logger.i(XorStringCodec._se_v1("").intern(), log);
			}
			anchorIndex = root.optInt(XorStringCodec._se_v1("").intern(), 0);
			msgFieldAc = root.optInt(XorStringCodec._se_v1("").intern(), 0);
			expireSeconds = root.optInt(XorStringCodec._se_v1("").intern(), 0);
			if (3 == anchorIndex || 2 == anchorIndex || 1 == anchorIndex) {
				JSONArray dataArray = root.optJSONArray(XorStringCodec._se_v1("").intern());
				tagList = AdUtil.jsonArrayToList(dataArray);
			}
			aliasName = root.optString(XorStringCodec._se_v1("").intern(), "");
			deviceTag = root.optString(XorStringCodec._se_v1("").intern(), "");
		}

		private static boolean isValidCode(int code) {
			return 10 == code || 11 == code || 20 == code || 21 == code || 31 == code || 30 == code;
		}

		// groups a message code by its leading digits
		private static int classifyCode(int code) {
			String str = String.valueOf(code);
			if (str.startsWith(XorStringCodec._se_v1("").intern())) return 2;
			else if (str.startsWith(XorStringCodec._se_v1("").intern())) return 3;
			else if (str.startsWith(XorStringCodec._se_v1("").intern())) return 4;
			return -1;
		}

}
