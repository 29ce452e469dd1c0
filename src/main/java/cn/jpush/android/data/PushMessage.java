/*
 * Models a push message as one serializable object with public fields, filled from JSON by several
 * static builders and instance readers that all write into the same fields. A payload enters
 * through one of the two parseMessage methods. The raw-envelope variant keeps the text in
 * msgPayload, while the Context variant reads notification fields from it directly. parse,
 * applyConfig and fillFromJson later reparse msgPayload for notification, config and code-driven
 * display settings, so msgPayload must be set before any of them runs. toJsonString and fromJson
 * carry the fields through a flat JSON string, and toNotificationMessage copies the notification
 * part into NotificationMessage. Two static maps shared by every instance keep strings by message
 * id, and the nested PriorityParser caps a base priority by a per-manufacturer value chosen
 * through Build.MANUFACTURER.
 */
package cn.jpush.android.data;

import android.content.Context;
import android.text.TextUtils;
import apkmanager.stringen.v1.XorStringCodec;
import cn.jpush.android.receiver.AdTimeUtil;
import cn.jpush.android.helper.Logger;
import cn.jpush.android.helper.StatHelper;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONObject;
import cn.jpush.android.receiver.ActionUtil;
import cn.jpush.android.receiver.AdUtil;
import java.util.Arrays;
import cn.jpush.android.api.NotificationMessage;
import cn.jpush.android.local.JPushConstants;
import java.io.LineNumberReader;
import java.io.StringReader;
import android.os.Build;
import cn.jpush.android.notify.ChannelHelper;



/**
 * Every field is public and is written directly by the parsers below. Several fields are filled by
 * more than one method, so the last method called decides the value; maxRetry, for example, is set
 * by applyConfig, fillFromJson and fromJson.
 */
public class PushMessage implements Serializable {

    /**
     * Fixed value, so Java serialization can read back instances written earlier as long as the
     * field layout stays compatible; changing it makes those stored objects fail with
     * InvalidClassException.
     */
    private static final long serialVersionUID = 8407025843324043625L;
    /**
     * Shared by all instances: parseContent stores each non-empty content string under its message
     * id through putCache, and lookupMapping reads it back. A later message with the same id
     * replaces the entry, and nothing here removes entries.
     */
    private static HashMap<String,String> keyValueCache = new HashMap<>();
    /**
     * Written only by putString, which the raw-envelope parseMessage calls with the message id and
     * msgFieldAA. Because the map is static, its entries outlive the message that added them.
     */
    private static Map<String, String> sStringMap = new HashMap<>();
    private static HashMap<String, String> sLookupCache = new HashMap<>();
    public String category;
    public String blurb;
    public String landingPage;
    public int badgeCount;
    public int importance;
    public String deepLink;
    public String channelId;
    public String displayForeground;
    public String iconUrl;
    public String bannerText;
    public String imageUrl;
    public String groupKey;
    public String colorHex;
    public int lightColor;
    public String dataToken;
    public String failedLink;
    public int flags;
    public String cityName;
    public String deviceTag;
    public int count;
    public String inAppExtras;
    public String developerArg;
    public int failedAction;
    public int alpha;
    public long intervalTime;
    public int priority;
    public String inAppMsgExtra;
    public long timestamp;
    public String extraTag;
    public boolean isSilent;
    public boolean isOngoing;
    public long intervalMillis;
    public String htmlContent;
    public String target;
    public String extraData2;
    public String extraPayload;
    public String inAppMsgId;
    public String extraKeyword;
    public int displayLimit;
    public int height;
    public String appId;
    public String extraTarget;
    public int strokeWidth;
    public int bgColor;
    public int maxWidth;
    public String theme;
    public int maxLimit;
    public int badge;
    public long lastUpdate;
    public long expireTime;
    public long startTime;
    public long endTime;
    public String inboxText;
    public String strokeColor;
    public String bypassMode;
    /**
     * These transient JSON holders, and buttons further down, are skipped by Java serialization
     * and read back as null. toJsonString and fromJson carry buttons and actionArray as JSON,
     * while configJson and bodyJson exist only on the instance that fillFromJson filled.
     */
    public transient JSONObject configJson;
    public transient JSONObject bodyJson;
    public transient JSONArray actionArray;
    public String inAppMsgTarget;
    public int maxLines;
    public int codeGroup;
    public boolean autoCancel;
    public boolean showInForeground;
    public String alertContent;
    public String alertTitle;
    public String extraSource;
    public String msgId;
    public int ledOnTime;
    public int ledOffTime;
    public String label;
    public String plainContent;
    public String msgPayload;
    public int msgType;
    public boolean vibrate;
    public int mode;
    public String iconType;
    public String inAppShowTarget;
    public String inAppClickAction;
    public String aliasName;
    public int retryCount;
    public boolean enabled;
    public int notifyMode;
    public String summary;
    public String title;
    public transient JSONArray buttons;
    public String actionUrl;
    public String hostName;
    public int expireSeconds;
    /**
     * notificationId and lockIndex start at -1 rather than 0, and fromJson also falls back to -1
     * for lockIndex when its key is missing.
     */
    public int notificationId = -1;
    public int builderId = 0;
    public int lockIndex = -1;
    public String infoText = "";
    public int styleType = 0;
    public boolean inAppShown = false;
    public boolean isDirty = false;
    public int anchorIndex = 0;
    public String overrideMessageId;
    public String groupIconUrl;
    public int notificationLevel;
    public ArrayList<String> tagList = new ArrayList<>();
    public String iconName = "";
    public String soundName = "";
    /**
     * Filled by casting a JSON int to byte, which keeps only the low eight bits: 300 becomes 44
     * and 200 becomes -56.
     */
    public byte flagBits = 0;
    /**
     * These 200.0 defaults hold only until fromJson runs. fromJson assigns optDouble results
     * unconditionally, and optDouble returns NaN for a missing key.
     */
    public double maxWidthDp = 200.0;
    public double maxHeightDp = 200.0;
    public String localImagePath = "";
    public String localHtmlPath = "";
    public String localResourcePath = "";
    public String bodyTitle = "";
    public String bodyText = "";
    /**
     * These starting values are what parseNestedJson keeps when the nested object lacks type,
     * show_type or show_pos.
     */
    public int inAppMsgType = 1;
    public int inAppMsgShowType = 2;
    public int inAppMsgShowPos = 0;
    public int offsetX = 0;
    public int offsetY = 0;
    public int marginTop = 0;
    public int showTimes = 1;
    public int showState = 0;
    public String cacheKey = "";
    public int closeMode = 0;
    public long delayTime = 0L;
    public int showCount = 0;
    /**
     * applyConfig stores a seconds value multiplied by 1000 here, so this field is in
     * milliseconds.
     */
    public int timeoutMillis = 0;
    public int clickCount = 0;
    public int closeEnabled = 1;
    public int autoClose = 1;
    public String titleColor = XorStringCodec.xorTransform("").intern();
    public String contentColor;
    /**
     * Chained assignment, so contentColor and backgroundColor end up holding the same interned
     * string.
     */
    public String backgroundColor = contentColor = XorStringCodec.xorTransform("").intern();
    public int titleSize = 14;
    public int contentSize = 14;
    public int cornerRadius = 9;
    /**
     * applyConfig falls back to 5 as well. fillFromJson overwrites it with a millisecond value
     * divided by 1000.
     */
    public int maxRetry = 5;
    public float scaleX = 1.0F;
    public float scaleY = 1.0F;
    public String fontName = "";
    public int titleMaxLines = 2;
    public int contentMaxLines = 2;
    public String buttonText = "";
    public String adText = "";
    public float dimAmount = 0.6F;
    public String brandName = "";
    public String reportData = "";
    /**
     * applyConfig appends imageUrl here when it is non-empty. fromJson replaces the whole list
     * from a separated string, and toJsonString joins it back into one.
     */
    public ArrayList<String> labels = new ArrayList<>();
    public int animationType = 0;
    public int randomDelaySeconds = 180;
    public int progress = 0;
    public int retryLimit = 0;
    public String clickAction = "";
    public String extraJson = "";
    public String sourceUrl = "";
    public ArrayList<Float> scaleValues = new ArrayList<>();
    public int displayWidth = 0;
    public int displayHeight = 0;
    public float aspectRatio = -1.0F;
    public int version = 1;
    public int pageIndex = 1;

    /**
     * Fills the display fields of the message from the config object nested in its payload.
     * Returns null when that object is missing or the payload cannot be read.
     */
    public static PushMessage applyConfig(Context context, PushMessage message) {
        // Mutates and returns the same message instance. Because the catch returns null after any
        // failing step, a caller can get null while the message already holds some of the new
        // values.
        try {
            JSONObject root = new JSONObject(message.msgPayload);
            JSONObject config = root.optJSONObject(XorStringCodec.xorTransform("").intern());
            if (config == null) {
                return null;
            }
            // parse runs first so that title, which falls back to the app label when empty, is set
            // before it is copied to bodyTitle. parse logs its own errors instead of throwing, so
            // a bad notification body does not end this method; bodyText takes hostName, which
            // only parseMessage fills.
            message.parse(context);
            message.bodyTitle = message.title;
            message.bodyText = message.hostName;

            // The config holds seconds: the default 10 gives 10 * 1000 = 10000 ms, and a
            // configured 3 gives 3000.
            message.timeoutMillis = config.optInt(
                    XorStringCodec.xorTransform("").intern(), 10) * 1000;
            message.adText = config.optString(
                    XorStringCodec.xorTransform("").intern(), "");
            // Fixed at 1 here, whereas fillFromJson derives the group from the message code
            // through classifyCode.
            message.codeGroup = 1;
            // Only the exact value 1 turns autoCancel on; 0, 2 or -1 all leave it false.
            message.autoCancel = config.optInt(
                    XorStringCodec.xorTransform("").intern(), 0) == 1;
            message.inAppMsgShowPos = config.optInt(
                    XorStringCodec.xorTransform("").intern(), 0);
            message.maxRetry = config.optInt(
                    XorStringCodec.xorTransform("").intern(), 5);
            // imageUrl is used twice. It is appended to labels only when non-empty, and it is also
            // put into the summary JSON below, where a null value leaves that key out.
            String dataUrl = message.imageUrl;
            if (!TextUtils.isEmpty(dataUrl)) {
                message.labels.add(dataUrl);
            }

            // lastUpdate records when the config was applied. expireTime comes from AdTimeUtil
            // parsing the config's time string, which defaults to empty when the key is absent.
            message.lastUpdate = System.currentTimeMillis();
            String expireTime = config.optString(
                    XorStringCodec.xorTransform("").intern(), "");
            message.expireTime = AdTimeUtil.parseTimeMillis(expireTime);
            message.displayLimit = config.optInt(
                    XorStringCodec.xorTransform("").intern(), 10);
            message.showCount = config.optInt(
                    XorStringCodec.xorTransform("").intern(), 1);
            // maxLines is set to a constant 40 here, whereas fillFromJson stores the message code
            // (one of 10 to 31) in the same field.
            message.maxLines = 40;

            // Title, text and image URL are bundled into a small JSON string kept in brandName.
            // toJsonString and fromJson carry that string unchanged.
            JSONObject data = new JSONObject();
            data.put(XorStringCodec.xorTransform("").intern(), message.bodyTitle);
            data.put(XorStringCodec.xorTransform("").intern(), message.bodyText);
            data.put(XorStringCodec.xorTransform("").intern(), dataUrl);
            message.brandName = data.toString();
            return message;
        } catch (Throwable throwable) {
            return null;
        }
    }

    /**
     * Builds a notification message from a raw JSON payload. The id comes from one key, with a
     * second key as fallback, and label comes from parseContent, which also caches it by id.
     * Display fields come from a nested body object when present, or from the root otherwise. Any
     * failure is logged, reported through StatHelper and turned into a null result, so callers
     * never receive a half-built message.
     */
    public static PushMessage parseMessage(Context context, String rawPayload, String messageId) {
        String modeKey = XorStringCodec.xorTransform("").intern();
        PushMessage pushMessage = new PushMessage();
        try {
            JSONObject root = new JSONObject(rawPayload);
            pushMessage.msgId = root.optString(
                    XorStringCodec.xorTransform("").intern());
            // optString returns an empty string for a missing key, so the fallback key is tried
            // whenever the first is absent or empty.
            if (pushMessage.msgId.isEmpty()) {
                pushMessage.msgId = root.optString(XorStringCodec.xorTransform("").intern());
            }

            // parseContent returns null only when msgId is empty; otherwise it also leaves the
            // content in keyValueCache for lookupMapping.
            pushMessage.label = parseContent(pushMessage.msgId, root);
            // Read before the branches, so that if a later step throws, the report in the catch
            // already carries these flags.
            pushMessage.flagBits = (byte) root.optInt(modeKey);
            // -1 means no override. Any other value replaces the msgType chosen below; for
            // example, 5 wins over the 3 or 4 set from the body.
            int typeOverride = root.optInt(
                    XorStringCodec.xorTransform("").intern(), -1);
            JSONObject body = root.optJSONObject(XorStringCodec.xorTransform("").intern());
            // Keys used by both the body branch and the root branch are fetched once here.
            String actionArrayKey = XorStringCodec.xorTransform("").intern();
            String extraData2Key = XorStringCodec.xorTransform("").intern();
            String lockIndexKey = XorStringCodec.xorTransform("").intern();
            String infoTextKey = XorStringCodec.xorTransform("").intern();
            String channelIdKey = XorStringCodec.xorTransform("").intern();
            String buttonsKey = XorStringCodec.xorTransform("").intern();
            String summaryKey = XorStringCodec.xorTransform("").intern();
            String titleKey = XorStringCodec.xorTransform("").intern();
            String hostNameKey = XorStringCodec.xorTransform("").intern();
            String displayForegroundKey = XorStringCodec.xorTransform("").intern();

            if (body != null) {
                pushMessage.hostName = body.optString(hostNameKey);
                pushMessage.title = body.optString(titleKey);
                pushMessage.summary = body.optString(summaryKey);
                pushMessage.channelId = body.optString(channelIdKey);
                pushMessage.infoText = body.optString(infoTextKey);
                pushMessage.displayForeground = body.optString(displayForegroundKey);
                pushMessage.lockIndex = body.optInt(lockIndexKey);
                // badgeCount is the base value capped by a manufacturer-specific value. importance
                // is that manufacturer value alone, or -1 when none applies; see PriorityParser.
                pushMessage.badgeCount = PriorityParser.resolveLimit(body);
                pushMessage.importance = PriorityParser.findManufacturerValue(body);
                pushMessage.displayForeground = body.optString(displayForegroundKey);
                pushMessage.extraData2 = body.optString(extraData2Key);
                // notifyMode falls back to 1 when the body lacks the key; the root branch leaves
                // it at 0.
                pushMessage.notifyMode = body.optInt(XorStringCodec.xorTransform("").intern(), 1);
                pushMessage.buttons = body.optJSONArray(buttonsKey);
                pushMessage.actionArray = body.optJSONArray(actionArrayKey);
                // An in-app config object marks the message dirty and makes it type 3, and
                // parseFields sets isDirty again itself. Without one the message is type 4 with
                // anchorIndex -1 instead of the default 0, and parseFields never runs, so tagList
                // stays as initialised.
                JSONObject inAppConfig = body.optJSONObject(XorStringCodec.xorTransform("").intern());
                if (inAppConfig != null) {
                    pushMessage.isDirty = true;
                    pushMessage.parseFields(inAppConfig);
                    pushMessage.msgType = 3;
                } else {
                    pushMessage.msgType = 4;
                    pushMessage.anchorIndex = -1;
                }
            } else {
                // Without a body, the same fields are read from the root. msgType stays at its
                // default 0 unless typeOverride is set, and only this branch fills plainContent.
                pushMessage.hostName = root.optString(hostNameKey);
                pushMessage.title = root.optString(titleKey);
                pushMessage.summary = root.optString(summaryKey);
                pushMessage.buttons = root.optJSONArray(buttonsKey);
                pushMessage.channelId = root.optString(channelIdKey);
                pushMessage.infoText = root.optString(infoTextKey);
                pushMessage.displayForeground = root.optString(displayForegroundKey);
                pushMessage.lockIndex = root.optInt(lockIndexKey);
                pushMessage.badgeCount = PriorityParser.resolveLimit(root);
                pushMessage.importance = PriorityParser.findManufacturerValue(root);
                pushMessage.displayForeground = root.optString(displayForegroundKey);
                pushMessage.flagBits = (byte) root.optInt(modeKey);
                pushMessage.plainContent = root.optString( XorStringCodec.xorTransform("").intern());
                pushMessage.extraData2 = root.optString(extraData2Key);
                pushMessage.actionArray = root.optJSONArray(actionArrayKey);
            }

            if (typeOverride != -1) {
                pushMessage.msgType = typeOverride;
            }

            // These are set only on success, since the catch returns null and discards the
            // instance.
            pushMessage.retryCount = 0;
            pushMessage.enabled = true;
            pushMessage.appId = context.getPackageName();
        } catch (Throwable throwable) {
            StringBuilder logBuilder = new StringBuilder(XorStringCodec.xorTransform("").intern());
            logBuilder.append(throwable);
            Logger.e(XorStringCodec.xorTransform("").intern(), logBuilder.toString());
            String leadId;
            byte flags;
            // TextUtils.isEmpty covers both a null id, when the JSON failed to parse, and an empty
            // one; in either case a fixed placeholder id and zero flags are reported instead.
            if (!TextUtils.isEmpty(pushMessage.msgId)) {
                leadId = pushMessage.msgId;
                flags = pushMessage.flagBits;
            } else {
                leadId = XorStringCodec.xorTransform("").intern();
                flags = 0;
            }
            // The payload's own id and the caller's messageId are reported together, so the
            // failure can be traced from either side.
            StatHelper.report(leadId, messageId,
                    flags, 996L, context);
            return null;
        }
        return pushMessage;
    }

		public boolean enabled2;

		public String msgFieldAA = "";

		public String msgFieldBt;

		public String appKey;

		public String msgFieldH;

		public String imageUrl2;

		public String extraData;

		public int msgFieldAc;

		/**
		 * Reads display settings for a message whose msgPayload carries a numeric code. The code
		 * must be one of six accepted values; it selects the group through classifyCode, is kept
		 * in maxLines, and decides which nested objects and texts are required. Missing required
		 * keys, a non-numeric expiry string, or empty text where text is needed all return null;
		 * otherwise the same instance comes back, updated in place.
		 */
		public static PushMessage fillFromJson(PushMessage msg) {
			JSONArray targets;
			JSONObject localBody;
			// All keys are fetched up front because several of them, such as keyText and
			// containedKey, are read in more than one branch.
			String keyScreenPos = XorStringCodec._se_v1("").intern();
			String keyInAppRoot = XorStringCodec._se_v1("").intern();
			String keyBtnNested = XorStringCodec._se_v1("").intern();
			String keyBodyRoot = XorStringCodec._se_v1("").intern();
			String keyTargetList = XorStringCodec._se_v1("").intern();
			String warnTagA = XorStringCodec._se_v1("").intern();
			String logPrefix = XorStringCodec._se_v1("").intern();
			try {
				localBody = new JSONObject(msg.msgPayload);
				// getInt throws when the code is missing or not numeric, and the catch turns that
				// into null.
				int code = localBody.getInt(XorStringCodec._se_v1("").intern());
				if (!isValidCode(code)) {
					Logger.ke(warnTagA, logPrefix + code);
					return null;
				}
				// Only the first element of the target list is kept; an empty list leaves
				// inAppShowTarget unchanged.
				if (localBody.has(keyTargetList)) {
					targets = localBody.optJSONArray(keyTargetList);
					if (targets.length() > 0) msg.inAppShowTarget = targets.optString(0);
				}
				msg.lastUpdate = System.currentTimeMillis();
				// getInt and getString make delay, expiry and interval required. The expiry must
				// be a decimal string such as "120000" for Long.parseLong; any other text throws
				// and ends in null.
				msg.delayTime = localBody.getInt(XorStringCodec._se_v1("").intern());
				msg.expireTime = Long.parseLong(localBody.getString(XorStringCodec._se_v1("").intern()));
				msg.intervalTime = localBody.getInt(XorStringCodec._se_v1("").intern());
				// codeGroup comes from the leading digits of the code, while maxLines keeps the
				// raw code, so 21 stays 21.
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
					// Code 10 requires both sub-objects, since getJSONObject throws if either is
					// missing, and takes the same text key from each.
					if (10 == code) {
						msg.bodyJson = bodyObj.getJSONObject(keyContentObj);
						msg.configJson = bodyObj.getJSONObject(keyTitleObj);
						msg.bodyTitle = msg.bodyJson.optString(containedKey);
						msg.bodyText = msg.configJson.optString(containedKey);
					}
					// Code 11 reads its text from the top level, not from the body object, and
					// rejects an empty value.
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
					// inAppMsgShowPos changes only when the body has the key; otherwise its
					// previous value stays.
					if (null != bodyObj && bodyObj.has(keyScreenPos)) msg.inAppMsgShowPos = bodyObj.getInt(keyScreenPos);
				}
				// A button object requires non-empty text whatever the code is. Its millisecond
				// value replaces any maxRetry taken from the body, because this step runs later.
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
				// For code 21 the text is required here as well. The sub-objects are optional and,
				// when present, overwrite the bodyTitle and bodyText set in the code 10 branch.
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

		/**
		 * Builds a message from a raw envelope, keeping the whole text in msgPayload for later
		 * reparsing. The JSONObject is parsed before the instance is created, so malformed text
		 * returns null. A failure after creation is only logged, and the partly filled instance is
		 * returned.
		 */
		public static PushMessage parseMessage(String raw, String packageName, String appKey, long fallbackCount) {
			String warnTagA = XorStringCodec._se_v1("").intern();
			String logPrefix = XorStringCodec._se_v1("").intern();
			PushMessage msg = null;
			try {
				JSONObject root = new JSONObject(raw);
				msg = new PushMessage();
				String id = root.optString(XorStringCodec._se_v1("").intern(), "");
				// The id comes from the first of three keys that is non-empty; if none is,
				// fallbackCount is used as a decimal string, so 42 gives "42".
				if (TextUtils.isEmpty(id)) id = root.optString(XorStringCodec._se_v1("").intern(), "");
				if (TextUtils.isEmpty(id)) id = root.optString(XorStringCodec._se_v1("").intern(), "");
				if (TextUtils.isEmpty(id)) id = fallbackCount + "";
				Logger.d(warnTagA, logPrefix + id);
				msg.msgId = id;
				msg.appId = packageName;
				msg.appKey = appKey;
				// parseContent stores the label in keyValueCache under this id, and putString
				// stores msgFieldAA in sStringMap, so both values become visible through the
				// static maps.
				msg.label = parseContent(id, root);
				msg.msgFieldAA = root.optString(XorStringCodec._se_v1("").intern(), "");
				putString(id, msg.msgFieldAA);
				// count is read only when the flag is exactly 1. Any other value forces enabled to
				// false and count to 0; for example, flag 2 with count 7 gives 0.
				boolean en = 1 == root.optInt(XorStringCodec._se_v1("").intern(), 0);
				int cnt = en ? root.optInt(XorStringCodec._se_v1("").intern(), 0) : 0;
				msg.enabled = en;
				msg.count = cnt;
				// fillFromJson, applyConfig and parse later reparse this text, so they depend on
				// this assignment.
				msg.msgPayload = raw;
				// msgType defaults to 3 here when the key is missing, unlike the Context variant,
				// which leaves 0 for root payloads.
				msg.msgType = root.optInt(XorStringCodec._se_v1("").intern(), 3);
				// The byte cast keeps the low eight bits, as in the other builders.
				msg.flagBits = (byte) root.optInt(XorStringCodec._se_v1("").intern());
				msg.flags = root.optInt(XorStringCodec._se_v1("").intern(), 0);
				msg.msgFieldH = root.optString(XorStringCodec._se_v1("").intern(), "");
				msg.imageUrl2 = root.optString(XorStringCodec._se_v1("").intern(), "");
				msg.dataToken = root.optString(XorStringCodec._se_v1("").intern(), "");
				msg.actionUrl = root.optString(XorStringCodec._se_v1("").intern(), "");
				msg.inAppExtras = root.optString(XorStringCodec._se_v1("").intern(), "");
			} catch (Throwable e) {
				// Exceptions thrown after construction end the parsing here, so fields read after
				// the failing key keep their initial values.
				Logger.w(warnTagA, XorStringCodec._se_v1("").intern() + e.getMessage());
			}
			return msg;
		}

		/**
		 * Returns null for an empty id or a null root, without touching the cache. Otherwise it
		 * returns the string under one key, or an empty string when the key is missing. putCache
		 * ignores empty strings, so an id with no content is returned as empty but never cached.
		 */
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

		/**
		 * Empty ids or values are skipped, and a repeated id overwrites the earlier value.
		 */
		public static void putCache(String id, String value) {
			if (null != keyValueCache && !TextUtils.isEmpty(id) && !TextUtils.isEmpty(value)) keyValueCache.put(id, value);
		}

		/**
		 * Reads the in-app config object into the link, alias and tag fields. Both link strings
		 * are trimmed before use. tagList is replaced from an array only for anchorIndex 1, 2 or
		 * 3; any other index leaves the existing list in place.
		 */
		private void parseFields(JSONObject root) {
			isDirty = true;
			extraPayload = root.optString(XorStringCodec._se_v1("").intern(), "").trim();
			extraData = root.optString(XorStringCodec._se_v1("").intern(), "").trim();
			// A non-empty extraPayload that ActionUtil.matchesPattern rejects gets a fixed prefix
			// and is logged. A matching or empty value is kept as read.
			if (!TextUtils.isEmpty(extraPayload) && false == ActionUtil.matchesPattern(extraPayload)) {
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

		/**
		 * Accepts exactly 10, 11, 20, 21, 30 and 31. fillFromJson rejects any other code before
		 * reading further.
		 */
		private static boolean isValidCode(int code) {
			return 10 == code || 11 == code || 20 == code || 21 == code || 31 == code || 30 == code;
		}

		// groups a message code by its leading digits
		private static int classifyCode(int code) {
			// Prefixes are tried in order and the first match decides among 2, 3 and 4. A code
			// whose decimal text matches none of them gives -1.
			String str = String.valueOf(code);
			if (str.startsWith(XorStringCodec._se_v1("").intern())) return 2;
			else if (str.startsWith(XorStringCodec._se_v1("").intern())) return 3;
			else if (str.startsWith(XorStringCodec._se_v1("").intern())) return 4;
			return -1;
		}

    public String msgFieldL;

    public String deeplink;

    public String msgFieldR;

    public int msgFieldT;

    public String msgFieldU;

    public String msgFieldV;

    public int msgFieldW;

    public Integer badgeCount2;

    public String msgFieldAk;

    public long msgTimestampAl;

    public String msgFieldAm;

    public long msgTimestampAp;

    public String developerArg0;

    public int msgIntAy;

    public String msgFieldBa;

    public int ledOnMs;

    public int msgIntBe;

    public String msgFieldBj;

    public int msgIntBm;

    public int msgIntBn;

    public long msgLongBO;

    public boolean msgFlagBw;

    public String layoutId;

    public int msgIntR;

    public int msgIntT;

    public String msgFieldU2;

    public String msgFieldV2;

    public int msgIntH = -1;

    public String msgFieldI = "";

    public boolean isWmDeepLink = false;

    public String msgFieldAC = "";

    public int msgIntAI = 0;

    public int msgIntAJ = 0;

    public int msgIntAK = 0;

    public int msgIntAL = 1;

    public int msgIntAM = 0;

    public String msgFieldAN = "";

    public int msgIntAO = 0;

    public long msgTimeAP = 0L;

    public int msgIntAQ = 0;

    public int msgTimeoutAR = 0;

    public int msgIntAS = 0;

    public int msgIntAT = 1;

    public int msgIntAU = 1;

    public String msgFieldAV = XorStringCodec._se_v1("").intern();

    public String msgFieldAW;

    public String msgFieldAX = msgFieldAW = XorStringCodec._se_v1("").intern();

    public int msgIntAY = 14;

    public int msgIntAZ = 14;

    public int msgIntBb = 5;

    public float msgScaleBc = 1.0f;

    public float msgScaleBd = 1.0f;

    public String msgFieldBe = "";

    public int msgIntBf2 = 2;

    public int batchSize = 2;

    public String msgFieldBj2 = "";

    public float msgScaleBk = 0.6f;

    public String modelName = "";

    public int msgIntBp = 180;

    public int msgIntBq = 0;

    public int msgIntBr = 0;

    public String msgFieldBs2 = "";

    public String msgFieldBz = "";

    public ArrayList<Float> msgFloatsBC = new ArrayList<>();

    public int msgIntBG = 0;

    public int msgIntBH = 0;

    public float msgFloatBI = -1f;

    public int msgIntBK = 1;

    public int msgIntBL = 1;

    // Builds a message from its JSON form; returns null if parsing fails.
    public static PushMessage fromJson(String data) {
        // KEY_E and KEY_F are each read twice below. SEPARATOR splits both tagList and labels, and
        // toJsonString joins those lists with its own separator, so the two separators must agree
        // for the lists to survive a round trip.
        final String KEY_E = XorStringCodec._se_v1("").intern();
        final String KEY_G = XorStringCodec._se_v1("").intern();
        final String SEPARATOR = XorStringCodec._se_v1("").intern();
        final String KEY_F = XorStringCodec._se_v1("").intern();
        final String TAG = XorStringCodec._se_v1("").intern();
        final String ERROR_PREFIX = XorStringCodec._se_v1("").intern();

        try {
            JSONObject json = new JSONObject(data);
            PushMessage msg = new PushMessage();
            // -1 is the fallback for a missing lockIndex, matching the field's initial value. Most
            // other reads use the optInt and optString defaults of 0 and an empty string, which
            // overwrite initialisers such as msgIntAL = 1.
            msg.lockIndex = json.optInt(XorStringCodec._se_v1("").intern(), -1);
            msg.appId = json.optString(XorStringCodec._se_v1("").intern());
            msg.appKey = json.optString(XorStringCodec._se_v1("").intern());
            msg.msgId = json.optString(XorStringCodec._se_v1("").intern());
            // As in the other builders, parseContent also caches the label in keyValueCache under
            // this msgId.
            msg.label = parseContent(msg.msgId, json);
            msg.alpha = json.optInt(XorStringCodec._se_v1("").intern());
            msg.bgColor = json.optInt(XorStringCodec._se_v1("").intern());
            msg.msgFieldH = json.optString(XorStringCodec._se_v1("").intern());
            msg.msgPayload = json.optString(XorStringCodec._se_v1("").intern());
            msg.msgType = json.optInt(XorStringCodec._se_v1("").intern());
            msg.enabled = json.optBoolean(XorStringCodec._se_v1("").intern());
            msg.count = json.optInt(XorStringCodec._se_v1("").intern());
            msg.flags = json.optInt(XorStringCodec._se_v1("").intern());

            msg.imageUrl2 = json.optString(XorStringCodec._se_v1("").intern());
            msg.dataToken = json.optString(XorStringCodec._se_v1("").intern());
            msg.actionUrl = json.optString(XorStringCodec._se_v1("").intern());
            msg.inAppExtras = json.optString(KEY_F);
            msg.msgIntR = json.optInt(XorStringCodec._se_v1("").intern());
            msg.enabled2 = json.optBoolean(XorStringCodec._se_v1("").intern());
            msg.msgIntT = json.optInt(XorStringCodec._se_v1("").intern());
            msg.msgFieldV2 = json.optString(XorStringCodec._se_v1("").intern());
            msg.msgFieldU2 = json.optString(XorStringCodec._se_v1("").intern());
            msg.buttons = json.optJSONArray(XorStringCodec._se_v1("").intern());
            msg.extraKeyword = json.optString(XorStringCodec._se_v1("").intern());
            msg.hostName = json.optString(XorStringCodec._se_v1("").intern());
            msg.badge = json.optInt(XorStringCodec._se_v1("").intern());

            msg.alertTitle = json.optString(XorStringCodec._se_v1("").intern());
            msg.alertContent = json.optString(XorStringCodec._se_v1("").intern());
            msg.inboxText = json.optString(XorStringCodec._se_v1("").intern());
            msg.badgeCount = json.optInt(XorStringCodec._se_v1("").intern());
            msg.importance = json.optInt(XorStringCodec._se_v1("").intern());
            msg.category = json.optString(XorStringCodec._se_v1("").intern());
            msg.channelId = json.optString(XorStringCodec._se_v1("").intern());
            msg.msgIntH = json.optInt(XorStringCodec._se_v1("").intern());
            msg.msgFieldI = json.optString(XorStringCodec._se_v1("").intern());
            msg.displayForeground = json.optString(XorStringCodec._se_v1("").intern());
            msg.groupKey = json.optString(XorStringCodec._se_v1("").intern());
            msg.msgFieldL = json.optString(XorStringCodec._se_v1("").intern());
            msg.imageUrl = json.optString(XorStringCodec._se_v1("").intern());
            msg.iconUrl = json.optString(XorStringCodec._se_v1("").intern());
            msg.deeplink = json.optString(XorStringCodec._se_v1("").intern());
            msg.failedAction = json.optInt(XorStringCodec._se_v1("").intern());
            msg.failedLink = json.optString(XorStringCodec._se_v1("").intern());
            msg.msgFieldR = json.optString(XorStringCodec._se_v1("").intern());
            msg.msgFieldT = json.optInt(XorStringCodec._se_v1("").intern());
            msg.isDirty = json.optBoolean(XorStringCodec._se_v1("").intern());
            msg.extraPayload = json.optString(XorStringCodec._se_v1("").intern());
            msg.extraData = json.optString(XorStringCodec._se_v1("").intern());
            msg.extraTag = json.optString(XorStringCodec._se_v1("").intern());
            msg.msgFieldAc = json.optInt(XorStringCodec._se_v1("").intern());
            msg.anchorIndex = json.optInt(XorStringCodec._se_v1("").intern());
            msg.expireSeconds = json.optInt(XorStringCodec._se_v1("").intern());
            // A failure while splitting is logged and skipped, leaving tagList as its initial
            // empty list; an empty string leaves it untouched too. String.split treats SEPARATOR
            // as a regular expression.
            try {
                String tags = json.optString(XorStringCodec._se_v1("").intern());
                if (!TextUtils.isEmpty(tags)) {
                    String[] strs = tags.split(SEPARATOR);
                    msg.tagList = new ArrayList<>(Arrays.asList(strs));
                }
            } catch (Throwable throwable) {
                Logger.e(TAG, new StringBuilder(ERROR_PREFIX).append(throwable).toString());
            }
            msg.aliasName = json.optString(XorStringCodec._se_v1("").intern());
            msg.deviceTag = json.optString(XorStringCodec._se_v1("").intern());
            msg.flagBits = (byte) json.optInt(XorStringCodec._se_v1("").intern());
            // badgeCount2 is set only when the key exists, so an absent value stays null instead
            // of becoming 0.
            if (json.has(KEY_G)) {
                msg.badgeCount2 = json.optInt(KEY_G);
            }
            msg.msgFieldAk = json.optString(XorStringCodec._se_v1("").intern());
            msg.msgTimestampAl = json.optLong(XorStringCodec._se_v1("").intern());
            msg.msgFieldAm = json.optString(XorStringCodec._se_v1("").intern());
            msg.isSilent = json.optBoolean(XorStringCodec._se_v1("").intern());
            msg.isOngoing = json.optBoolean(XorStringCodec._se_v1("").intern());
            msg.msgTimestampAp = json.optLong(XorStringCodec._se_v1("").intern());

            // A missing key gives NaN here, replacing the 200.0 defaults. JSONObject.put rejects
            // NaN, so toJsonString on such a message returns an empty string.
            msg.maxWidthDp = json.optDouble(XorStringCodec._se_v1("").intern());
            msg.maxHeightDp = json.optDouble(XorStringCodec._se_v1("").intern());

            msg.landingPage = json.optString(XorStringCodec._se_v1("").intern());
            msg.developerArg0 = json.optString(XorStringCodec._se_v1("").intern());
            msg.extraData2 = json.optString(XorStringCodec._se_v1("").intern());
            msg.extraTarget = json.optString(XorStringCodec._se_v1("").intern());
            msg.extraSource = json.optString(XorStringCodec._se_v1("").intern());
            msg.isWmDeepLink = json.optBoolean(XorStringCodec._se_v1("").intern());
            msg.msgFieldU = json.optString(XorStringCodec._se_v1("").intern());
            msg.msgFieldV = json.optString(XorStringCodec._se_v1("").intern());
            msg.msgFieldW = json.optInt(XorStringCodec._se_v1("").intern());

            msg.msgFieldAC = json.optString(XorStringCodec._se_v1("").intern());
            msg.inAppMsgExtra = json.optString(XorStringCodec._se_v1("").intern());
            msg.bodyTitle = json.optString(XorStringCodec._se_v1("").intern());
            msg.bodyText = json.optString(XorStringCodec._se_v1("").intern());
            msg.inAppShowTarget = json.optString(KEY_E);
            msg.inAppClickAction = json.optString(XorStringCodec._se_v1("").intern());
            msg.inAppExtras = json.optString(KEY_F);
            msg.inAppMsgType = json.optInt(XorStringCodec._se_v1("").intern());
            msg.inAppMsgShowType = json.optInt(XorStringCodec._se_v1("").intern());
            msg.inAppMsgShowPos = json.optInt(XorStringCodec._se_v1("").intern());

            msg.msgIntAI = json.optInt(XorStringCodec._se_v1("").intern());
            msg.msgIntBq = json.optInt(XorStringCodec._se_v1("").intern());
            msg.msgIntBr = json.optInt(XorStringCodec._se_v1("").intern());
            msg.msgFieldBs2 = json.optString(XorStringCodec._se_v1("").intern());
            msg.msgIntAJ = json.optInt(XorStringCodec._se_v1("").intern());
            msg.msgIntAK = json.optInt(XorStringCodec._se_v1("").intern());
            msg.msgIntAL = json.optInt(XorStringCodec._se_v1("").intern());
            msg.msgIntAM = json.optInt(XorStringCodec._se_v1("").intern());
            msg.msgFieldAN = json.optString(XorStringCodec._se_v1("").intern());
            msg.msgIntAO = json.optInt(XorStringCodec._se_v1("").intern());
            msg.msgTimeAP = json.optInt(XorStringCodec._se_v1("").intern());
            msg.msgIntAQ = json.optInt(XorStringCodec._se_v1("").intern());
            msg.msgTimeoutAR = json.optInt(XorStringCodec._se_v1("").intern());
            msg.msgIntAS = json.optInt(XorStringCodec._se_v1("").intern());
            msg.msgIntAT = json.optInt(XorStringCodec._se_v1("").intern());
            msg.msgIntAU = json.optInt(XorStringCodec._se_v1("").intern());
            msg.msgFieldAV = json.optString(XorStringCodec._se_v1("").intern());
            msg.msgFieldAW = json.optString(XorStringCodec._se_v1("").intern());
            msg.msgFieldAX = json.optString(XorStringCodec._se_v1("").intern());
            msg.msgIntAY = json.optInt(XorStringCodec._se_v1("").intern());
            msg.msgIntAZ = json.optInt(XorStringCodec._se_v1("").intern());
            msg.maxRetry = json.optInt(XorStringCodec._se_v1("").intern());
            msg.msgIntBb = json.optInt(XorStringCodec._se_v1("").intern());
            msg.msgScaleBc = (float) json.optDouble(XorStringCodec._se_v1("").intern());
            msg.msgScaleBd = (float) json.optDouble(XorStringCodec._se_v1("").intern());
            msg.msgFieldBe = json.optString(XorStringCodec._se_v1("").intern());
            msg.msgIntBf2 = json.optInt(XorStringCodec._se_v1("").intern());
            msg.msgIntBp = json.optInt(XorStringCodec._se_v1("").intern());
            msg.batchSize = json.optInt(XorStringCodec._se_v1("").intern());
            msg.blurb = json.optString(XorStringCodec._se_v1("").intern());
            msg.cityName = json.optString(XorStringCodec._se_v1("").intern());
            msg.msgFieldBj2 = json.optString(XorStringCodec._se_v1("").intern());
            msg.msgScaleBk = (float) json.optDouble(XorStringCodec._se_v1("").intern());
            msg.brandName = json.optString(XorStringCodec._se_v1("").intern());
            msg.modelName = json.optString(XorStringCodec._se_v1("").intern());

            msg.maxLines = json.optInt(XorStringCodec._se_v1("").intern());
            msg.lastUpdate = json.optLong(XorStringCodec._se_v1("").intern());
            msg.msgIntAy = json.optInt(XorStringCodec._se_v1("").intern());
            msg.height = json.optInt(XorStringCodec._se_v1("").intern());
            msg.codeGroup = json.optInt(XorStringCodec._se_v1("").intern());
            msg.autoCancel = json.optBoolean(XorStringCodec._se_v1("").intern());
            msg.layoutId = json.optString(XorStringCodec._se_v1("").intern());
            msg.bannerText = json.optString(XorStringCodec._se_v1("").intern());
            msg.msgFieldBz = json.optString(XorStringCodec._se_v1("").intern());
            msg.msgFieldBa = json.optString(XorStringCodec._se_v1("").intern());
            msg.colorHex = json.optString(XorStringCodec._se_v1("").intern());
            msg.lightColor = json.optInt(XorStringCodec._se_v1("").intern());
            msg.ledOnMs = json.optInt(XorStringCodec._se_v1("").intern());
            msg.msgIntBe = json.optInt(XorStringCodec._se_v1("").intern());
            // The float list is always replaced, and it stays empty when the key is absent.
            // getDouble throws on a non-numeric element, which fails the whole parse and returns
            // null.
            JSONArray array = json.optJSONArray(XorStringCodec._se_v1("").intern());
            msg.msgFloatsBC = new ArrayList<>();
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    float value = (float) array.getDouble(i);
                    msg.msgFloatsBC.add(value);
                }
            }
            msg.msgIntBG = json.optInt(XorStringCodec._se_v1("").intern());
            msg.msgIntBH = json.optInt(XorStringCodec._se_v1("").intern());
            msg.msgFloatBI = (float) json.optDouble(XorStringCodec._se_v1("").intern());

            msg.msgFieldAA = json.optString(XorStringCodec._se_v1("").intern());
            msg.msgFlagBw = json.optBoolean(XorStringCodec._se_v1("").intern());
            // labels follows the same rules as tagList above: an empty string or a split failure
            // keeps the initial empty list.
            try {
                String tags = json.optString(XorStringCodec._se_v1("").intern());
                if (!TextUtils.isEmpty(tags)) {
                    String[] strs = tags.split(SEPARATOR);
                    msg.labels = new ArrayList<>(Arrays.asList(strs));
                }
            } catch (Throwable throwable) {
                Logger.e(TAG, XorStringCodec._se_v1("").intern() + throwable);
            }

            msg.msgFieldBj = json.optString(XorStringCodec._se_v1("").intern());
            msg.msgIntBK = json.optInt(XorStringCodec._se_v1("").intern());
            msg.msgIntBL = json.optInt(XorStringCodec._se_v1("").intern());

            msg.msgIntBm = json.optInt(XorStringCodec._se_v1("").intern());
            msg.msgIntBn = json.optInt(XorStringCodec._se_v1("").intern());
            msg.actionArray = json.optJSONArray(XorStringCodec._se_v1("").intern());
            msg.inAppShowTarget = json.optString(KEY_E);
            msg.msgLongBO = json.optLong(XorStringCodec._se_v1("").intern());
            msg.delayTime = json.optInt(XorStringCodec._se_v1("").intern());
            msg.intervalTime = json.optInt(XorStringCodec._se_v1("").intern());

            return msg;
        } catch (Throwable e) {
            // Any other exception, for example malformed input text, is logged and gives null
            // rather than a partly filled message.
            Logger.w(TAG, XorStringCodec._se_v1("").intern() + e);
            return null;
        }
    }

    public String bigText;

    public String bigPicPath;

    public String inbox;

    public String extras;

    public String iconExtra;

    public String smallIcon;

    public String largeIcon;

    public String normalSmallIcon;

    public String targetPkgName;

    public int deeplinkFlag;

    public String sspWxAppId;

    public String sspWmOriginId;

    public int sspWmType;

    public String webPagePath;

    public Integer extraIntValue;

    public String extraName;

    public JSONArray customButtons;

    public int alertType;

    public int showMode;

    public String titleExtra;

    public JSONArray targetEvent;

    public String content;

    public int style;

    public int notificationType = 0;

    public int notificationAlertType = -1;

    public boolean isRichPush = false;

    public int richType = 0;

    public ArrayList<String> showResourceList = new ArrayList<>();

    public byte platform = 0;

    public static void putString(String key, String value) {
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
            sStringMap.put(key, value);
        }
    }

    /**
     * Reads keyValueCache, which putCache fills, not sStringMap. HashMap.get returns null for an
     * id that was never cached; the empty-string result applies only when the map reference is
     * null.
     */
    public static String lookupMapping(String index) {
        HashMap<String, String> cache = keyValueCache;
        if (cache != null) {
            return cache.get(index);
        }
        return "";
    }

    /**
     * Extracts one string field from text whose JSON part follows two header lines. Empty input,
     * fewer than two lines, a body too short to hold JSON after the headers, or unparsable JSON
     * all give null. A missing field gives an empty string.
     */
    public static String parseJsonBody(String body) {
        String tag = XorStringCodec.xorTransform("").intern();
        String logPrefix = XorStringCodec.xorTransform("").intern();
        if (!TextUtils.isEmpty(body)) {
            try {
                // The JSON part follows two header lines.
                LineNumberReader lineNumberReader = new LineNumberReader(new StringReader(body));
                String line0 = lineNumberReader.readLine();
                String line1 = lineNumberReader.readLine();
                if (line0 == null) {
                    Logger.e(tag, XorStringCodec.xorTransform("").intern());
                    return null;
                } else if (line1 == null) {
                    Logger.e(tag, XorStringCodec.xorTransform("").intern());
                    return null;
                } else {
                    // For "ab\ncd\n{...}" both headers are 2 characters long, so startPos is 4.
                    // Skipping two more characters for the two newlines starts the substring at
                    // index 6, the opening brace.
                    int startPos = line0.length() + line1.length();
                    // At least four characters beyond the headers are required: the two line
                    // breaks plus a minimal object such as {}.
                    if (body.length() > startPos + 3) {
                        body = body.substring(startPos + 2);
                        JSONObject jsonObject = new JSONObject(body);
                        String jsonObjectStr = jsonObject.optString(XorStringCodec.xorTransform("").intern(), "");
                        Logger.d(tag, new StringBuilder(logPrefix).append(jsonObjectStr).toString());
                        return jsonObjectStr;
                    } else {
                        Logger.d(tag, XorStringCodec.xorTransform("").intern());
                        return null;
                    }
                }
            } catch (Throwable t) {
                Logger.d(tag, new StringBuilder(XorStringCodec.xorTransform("").intern()).append(t.getMessage()).toString());
                return null;
            }
        }
        return null;
    }

    public MessageWrapper toMessageWrapper() {
        return new MessageWrapper(this);
    }

    /**
     * Fills notification fields from the body object inside msgPayload, so msgPayload must be set
     * first. Errors, including a missing body object, are logged rather than thrown, so fields
     * read before the failure keep their new values.
     */
    public void parse(Context context) {
        String intValueKey = XorStringCodec.xorTransform("").intern();
        String nestedKey = XorStringCodec.xorTransform("").intern();
        String inAppMsgKey = XorStringCodec.xorTransform("").intern();
        String tag = XorStringCodec.xorTransform("").intern();
        try {
            JSONObject rootJsonObject = new JSONObject(this.msgPayload);
            JSONObject bodyJsonObject = rootJsonObject.optJSONObject(XorStringCodec.xorTransform("").intern());
            // The assignment inside the condition stores alertType even when it triggers the
            // return. A non-zero type leaves every other field as it was.
            if ((this.alertType = bodyJsonObject.optInt(XorStringCodec.xorTransform("").intern(), 0)) != 0) {
                return;
            }
            // Any value of 1 or more enables the message; 0 or a missing key disables it.
            this.enabled = bodyJsonObject.optInt(XorStringCodec.xorTransform("").intern(), 0) >= 1;
            this.showMode = bodyJsonObject.optInt(XorStringCodec.xorTransform("").intern(), 1);
            this.title = bodyJsonObject.optString(XorStringCodec.xorTransform("").intern(), "");
            this.titleExtra = bodyJsonObject.optString(XorStringCodec.xorTransform("").intern(), "");
            this.extraKeyword = bodyJsonObject.optString(XorStringCodec.xorTransform("").intern(), "");
            this.content = bodyJsonObject.optString(XorStringCodec.xorTransform("").intern(), "");
            this.style = bodyJsonObject.optInt(XorStringCodec.xorTransform("").intern(), 0);
            this.bigText = bodyJsonObject.optString(XorStringCodec.xorTransform("").intern(), "");
            this.bigPicPath = bodyJsonObject.optString(XorStringCodec.xorTransform("").intern(), "");
            this.inbox = bodyJsonObject.optString(XorStringCodec.xorTransform("").intern(), "");
            this.extras = bodyJsonObject.optString(XorStringCodec.xorTransform("").intern(), "");
            // priority is the base value capped by the manufacturer value, and importance is the
            // manufacturer value alone; both go through PriorityParser.
            this.priority = PriorityParser.resolveLimit(bodyJsonObject);
            this.importance = PriorityParser.findManufacturerValue(bodyJsonObject);
            this.category = bodyJsonObject.optString(XorStringCodec.xorTransform("").intern(), "");
            this.notificationAlertType = bodyJsonObject.optInt(XorStringCodec.xorTransform("").intern(), -1);
            this.channelId = bodyJsonObject.optString(XorStringCodec.xorTransform("").intern());
            this.displayForeground = bodyJsonObject.optString(XorStringCodec.xorTransform("").intern());
            this.smallIcon = bodyJsonObject.optString(XorStringCodec.xorTransform("").intern(), "");
            this.largeIcon = bodyJsonObject.optString(XorStringCodec.xorTransform("").intern(), "");
            this.iconExtra = bodyJsonObject.optString(XorStringCodec.xorTransform("").intern(), "");
            this.normalSmallIcon = bodyJsonObject.optString(XorStringCodec.xorTransform("").intern(), "");
            // The same key is read twice. optString gives the raw text of the value, including an
            // object's JSON text. optJSONObject gives the object whose link and target fields are
            // read below, and only when the value really is an object.
            this.inAppMsgExtra = bodyJsonObject.optString(inAppMsgKey);
            JSONObject inAppMgrJsonO = bodyJsonObject.optJSONObject(inAppMsgKey);
            if (inAppMgrJsonO != null) {
                this.deeplink = inAppMgrJsonO.optString(XorStringCodec.xorTransform("").intern(), "");
                this.failedAction = inAppMgrJsonO.optInt(XorStringCodec.xorTransform("").intern(), 0);
                this.failedLink = inAppMgrJsonO.optString(XorStringCodec.xorTransform("").intern(), "");
                this.targetPkgName = inAppMgrJsonO.optString(XorStringCodec.xorTransform("").intern(), "");
                this.deeplinkFlag = inAppMgrJsonO.optInt(XorStringCodec.xorTransform("").intern(), 0);
                this.sspWxAppId = inAppMgrJsonO.optString(XorStringCodec.xorTransform("").intern(), "");
                this.sspWmOriginId = inAppMgrJsonO.optString(XorStringCodec.xorTransform("").intern(), "");
                this.sspWmType = inAppMgrJsonO.optInt(XorStringCodec.xorTransform("").intern(), 0);
            }
            // An empty title falls back to the app label from ActionUtil, so the notification
            // never gets a blank title from this path.
            if (TextUtils.isEmpty(this.title)) {
                Logger.dd(tag, XorStringCodec.xorTransform("").intern());
                this.title = ActionUtil.getAppLabel(context);
            }
            JSONObject nestedJsonO = bodyJsonObject.optJSONObject(nestedKey);
            // isNull also catches an explicit JSON null, and the null check catches a value of
            // another type; either way parseNestedJson is skipped.
            if (!bodyJsonObject.isNull(nestedKey) && nestedJsonO != null) {
                parseNestedJson(nestedJsonO);
            }
            // extraIntValue stays null when the key is absent, so a missing value is not confused
            // with 0; toJsonString then omits it.
            if (bodyJsonObject.has(intValueKey)) {
                this.extraIntValue = bodyJsonObject.optInt(intValueKey);
            } else {
                this.extraIntValue = null;
            }
            this.extraName = bodyJsonObject.optString(XorStringCodec.xorTransform("").intern());
            this.extraTarget = bodyJsonObject.optString(XorStringCodec.xorTransform("").intern());
            this.extraSource = bodyJsonObject.optString(XorStringCodec.xorTransform("").intern());
            this.targetEvent = bodyJsonObject.optJSONArray(XorStringCodec.xorTransform("").intern());
            // customButtons comes from the root object, not from the body like the fields above.
            this.customButtons = rootJsonObject.optJSONArray(XorStringCodec.xorTransform("").intern());
        } catch (Throwable th) {
            StringBuilder sb = new StringBuilder(XorStringCodec.xorTransform("").intern());
            sb.append(th.getMessage());
            Logger.ww(tag, sb.toString());
        }
    }

    // The in-app part of a notification body: its type, how and where it shows, its texts and click action.
    private void parseNestedJson(JSONObject nested) {
        // type, show_type, show_pos, title and content fall back to the current values, so a
        // partial object keeps defaults or earlier values.
        this.inAppMsgType = nested.optInt("type", this.inAppMsgType);
        this.inAppMsgShowType = nested.optInt("show_type", this.inAppMsgShowType);
        this.inAppMsgShowPos = nested.optInt("show_pos", this.inAppMsgShowPos);
        // show_target, extras and click_action reset to an empty string when absent, dropping any
        // earlier value.
        this.inAppShowTarget = nested.optString("show_target", "");
        this.inAppExtras = nested.optString("extras", "");
        this.inAppClickAction = nested.optString("click_action", "");
        this.bodyTitle = nested.optString("title", this.bodyTitle);
        this.bodyText = nested.optString("content", this.bodyText);
    }

    public void setInAppClickAction(String inAppClickAction) {
        this.inAppClickAction = inAppClickAction;
    }

    /**
     * Copies the fields that the public notification type exposes. The plain fields are copied
     * first, outside any try, so they are set before the guarded steps run.
     */
    public NotificationMessage toNotificationMessage() {
        NotificationMessage ec = new NotificationMessage();
        ec.appkey = this.appKey;
        ec.msgId = this.msgId;
        ec.notificationAlertType = this.notificationAlertType;
        ec.notificationBigPicPath = this.bigPicPath;
        ec.notificationBigText = this.bigText;
        ec.notificationBuilderId = this.builderId;
        ec.notificationCategory = this.category;
        ec.notificationContent = this.content;
        ec.notificationExtras = this.extras;
        ec.notificationId = this.notificationId;
        ec.notificationInbox = this.inbox;
        ec.notificationLargeIcon = this.largeIcon;
        ec.notificationPriority = this.priority;
        ec.notificationImportance = this.importance;
        ec.notificationSmallIcon = this.smallIcon;
        ec.notificationStyle = this.style;
        ec.notificationTitle = this.title;
        ec.notificationTargetEvent = this.targetEvent;
        ec.appId = this.appId;
        ec.notificationType = this.notificationType;
        ec.developerArg0 = this.developerArg0;
        ec.notificationChannelId = this.channelId;
        ec.isRichPush = this.isRichPush;
        ec.richType = this.richType;
        ec._webPagePath = this.webPagePath;
        ec.showResourceList = this.showResourceList;
        ec.platform = this.platform;
        // An error in this block is logged, and the fields already copied are still returned.
        try {
            ec.deeplink = this.deeplink;
            ec.failedAction = this.failedAction;
            ec.failedLink = this.failedLink;
            ec.targetPkgName = this.targetPkgName;
            ec.displayForeground = this.displayForeground;
            ec.sspWxAppId = this.sspWxAppId;
            ec.sspWmOriginId = this.sspWmOriginId;
            ec.sspWmType = this.sspWmType;
            ec.isWmDeepLink = this.isWmDeepLink;
            ec.inAppMsgTitle = this.bodyTitle;
            ec.inAppMsgContentBody = this.bodyText;
            ec.inAppMsgType = this.inAppMsgType;
            ec.inAppMsgShowType = this.inAppMsgShowType;
            ec.inAppMsgShowPos = this.inAppMsgShowPos;
            ec.inAppShowTarget = this.inAppShowTarget;
            ec.inAppExtras = this.inAppExtras;
            ec.inAppClickAction = this.inAppClickAction;
            // normalSmallIcon is copied only when SDK_VERSION_CODE is at least 408; otherwise the
            // target keeps its own value.
            if (JPushConstants.SDK_VERSION_CODE >= 408) {
                ec.notificationNormalSmallIcon = this.normalSmallIcon;
            }
        } catch (Throwable th) {
            String e2 = new StringBuilder(XorStringCodec.xorTransform("").intern()).append(th.getMessage()).toString();
            Logger.w(XorStringCodec.xorTransform("").intern(), e2);
        }
        try {
            // customButtons is copied only when SDK_VERSION_CODE is above 590, and any failure
            // here is ignored without logging.
            if (JPushConstants.SDK_VERSION_CODE > 590) {
                ec.customButtons = this.customButtons;
            }
        } catch (Throwable th2) {
        }
        return ec;
    }

    public String msgFieldJ;

    public int msgIntBa = 9;

    public long extraLongValue;

    /**
     * Serializes the persisted fields into a JSON string for fromJson to read back. keyQ, keyBS
     * and keyBu are each put twice; JSONObject.put replaces the earlier entry, so each key holds
     * one value. A null value, such as extraIntValue or badgeCount2, makes put remove the key, so
     * absence survives the round trip. Any exception, for example from a NaN double, yields an
     * empty string.
     */
    public String toJsonString() {

        String keyBu = XorStringCodec._se_v1("").intern();
        String keyBS = XorStringCodec._se_v1("").intern();
        String keySep = XorStringCodec._se_v1("").intern();
        String keyQ = XorStringCodec._se_v1("").intern();

        try {
            JSONObject jsonObject = new JSONObject();

            jsonObject.put(XorStringCodec._se_v1("").intern(), maxLimit);

            jsonObject.put(XorStringCodec._se_v1("").intern(), appId);
            jsonObject.put(XorStringCodec._se_v1("").intern(), appKey);
            jsonObject.put(XorStringCodec._se_v1("").intern(), msgId);
            jsonObject.put(XorStringCodec._se_v1("").intern(), label);
            jsonObject.put(XorStringCodec._se_v1("").intern(), alpha);
            jsonObject.put(XorStringCodec._se_v1("").intern(), bgColor);
            jsonObject.put(XorStringCodec._se_v1("").intern(), msgFieldH);
            jsonObject.put(XorStringCodec._se_v1("").intern(), msgType);
            jsonObject.put(XorStringCodec._se_v1("").intern(), enabled);
            jsonObject.put(XorStringCodec._se_v1("").intern(), count);
            jsonObject.put(XorStringCodec._se_v1("").intern(), flags);
            jsonObject.put(XorStringCodec._se_v1("").intern(), imageUrl2);
            jsonObject.put(XorStringCodec._se_v1("").intern(), msgPayload);
            jsonObject.put(XorStringCodec._se_v1("").intern(), dataToken);
            jsonObject.put(XorStringCodec._se_v1("").intern(), actionUrl);
            jsonObject.put(keyQ, inAppExtras);
            jsonObject.put(XorStringCodec._se_v1("").intern(), msgIntR);
            jsonObject.put(XorStringCodec._se_v1("").intern(), enabled2);
            jsonObject.put(XorStringCodec._se_v1("").intern(), msgIntT);
            jsonObject.put(XorStringCodec._se_v1("").intern(), msgFieldV2);
            jsonObject.put(XorStringCodec._se_v1("").intern(), msgFieldU2);
            jsonObject.put(XorStringCodec._se_v1("").intern(),
                buttons);
            jsonObject.put(XorStringCodec._se_v1("").intern(),
                extraKeyword);
            jsonObject.put(XorStringCodec._se_v1("").intern(),
                hostName);
            jsonObject.put(XorStringCodec._se_v1("").intern(), badge);
            jsonObject.put(XorStringCodec._se_v1("").intern(),
                alertTitle);
            jsonObject.put(XorStringCodec._se_v1("").intern(),
                alertContent);
            jsonObject.put(XorStringCodec._se_v1("").intern(),
                inboxText);
            jsonObject.put(XorStringCodec._se_v1("").intern(),
                badgeCount);
            jsonObject.put(XorStringCodec._se_v1("").intern(),
                importance);
            jsonObject.put(XorStringCodec._se_v1("").intern(),
                category);
            jsonObject.put(XorStringCodec._se_v1("").intern(),
                channelId);
            jsonObject.put(XorStringCodec._se_v1("").intern(), lockIndex);
            jsonObject.put(XorStringCodec._se_v1("").intern(),
                msgFieldI);
            jsonObject.put(XorStringCodec._se_v1("").intern(),
                msgFieldJ);
            jsonObject.put(XorStringCodec._se_v1("").intern(), groupKey);
            jsonObject.put(XorStringCodec._se_v1("").intern(), msgFieldL);
            jsonObject.put(XorStringCodec._se_v1("").intern(),
                imageUrl);
            jsonObject.put(XorStringCodec._se_v1("").intern(), iconUrl);
            jsonObject.put(XorStringCodec._se_v1("").intern(),
                deeplink);
            jsonObject.put(XorStringCodec._se_v1("").intern(), failedAction);
            jsonObject.put(XorStringCodec._se_v1("").intern(), failedLink);
            jsonObject.put(XorStringCodec._se_v1("").intern(),
                msgFieldR);
            jsonObject.put(XorStringCodec._se_v1("").intern(),
                msgFieldT);
            jsonObject.put(XorStringCodec._se_v1("").intern(), isDirty);
            jsonObject.put(XorStringCodec._se_v1("").intern(),
                extraPayload);
            jsonObject.put(XorStringCodec._se_v1("").intern(),
                extraData);
            jsonObject.put(XorStringCodec._se_v1("").intern(), extraTag);
            jsonObject.put(XorStringCodec._se_v1("").intern(), msgFieldAc);
            jsonObject.put(XorStringCodec._se_v1("").intern(),
                anchorIndex);
            jsonObject.put(XorStringCodec._se_v1("").intern(),
                extraIntValue);
            // tagList and labels are flattened with keySep, and fromJson splits them back on its
            // own separator.
            jsonObject.put(XorStringCodec._se_v1("").intern(),
                AdUtil.joinStrings(tagList, keySep));
            jsonObject.put(XorStringCodec._se_v1("").intern(), aliasName);
            jsonObject.put(XorStringCodec._se_v1("").intern(),
                deviceTag);
            jsonObject.put(XorStringCodec._se_v1("").intern(), flagBits);
            jsonObject.put(XorStringCodec._se_v1("").intern(),
                badgeCount2);
            jsonObject.put(XorStringCodec._se_v1("").intern(),
                msgFieldAk);
            jsonObject.put(XorStringCodec._se_v1("").intern(),
                msgTimestampAl);
            jsonObject.put(XorStringCodec._se_v1("").intern(),
                msgFieldAm);
            jsonObject.put(XorStringCodec._se_v1("").intern(), isSilent);
            jsonObject.put(XorStringCodec._se_v1("").intern(),
                isOngoing);
            jsonObject.put(XorStringCodec._se_v1("").intern(),
                msgTimestampAp);
            jsonObject.put(XorStringCodec._se_v1("").intern(),
                maxWidthDp);
            jsonObject.put(XorStringCodec._se_v1("").intern(),
                maxHeightDp);
            jsonObject.put(XorStringCodec._se_v1("").intern(),
                landingPage);
            jsonObject.put(XorStringCodec._se_v1("").intern(),
                developerArg0);
            jsonObject.put(XorStringCodec._se_v1("").intern(),
                extraData2);
            jsonObject.put(XorStringCodec._se_v1("").intern(),
                extraTarget);
            jsonObject.put(XorStringCodec._se_v1("").intern(),
                extraSource);
            jsonObject.put(XorStringCodec._se_v1("").intern(),
                isWmDeepLink);
            jsonObject.put(XorStringCodec._se_v1("").intern(), msgFieldU);
            jsonObject.put(XorStringCodec._se_v1("").intern(),
                msgFieldV);
            jsonObject.put(XorStringCodec._se_v1("").intern(), msgFieldW);
            jsonObject.put(XorStringCodec._se_v1("").intern(),
                msgFieldAC);
            jsonObject.put(XorStringCodec._se_v1("").intern(),
                inAppMsgExtra);
            jsonObject.put(XorStringCodec._se_v1("").intern(),
                bodyTitle);
            jsonObject.put(XorStringCodec._se_v1("").intern(),
                bodyText);
            jsonObject.put(keyBS, inAppShowTarget);
            jsonObject.put(XorStringCodec._se_v1("").intern(),
                inAppClickAction);
            jsonObject.put(keyQ, inAppExtras);
            jsonObject.put(XorStringCodec._se_v1("").intern(),
                inAppMsgType);
            jsonObject.put(XorStringCodec._se_v1("").intern(),
                inAppMsgShowType);
            jsonObject.put(XorStringCodec._se_v1("").intern(),
                inAppMsgShowPos);
            jsonObject.put(XorStringCodec._se_v1("").intern(), msgIntAI);
            jsonObject.put(XorStringCodec._se_v1("").intern(),
                msgIntBq);
            jsonObject.put(XorStringCodec._se_v1("").intern(), msgIntBr);
            jsonObject.put(XorStringCodec._se_v1("").intern(),
                msgFieldBs2);
            jsonObject.put(XorStringCodec._se_v1("").intern(), msgIntAJ);
            jsonObject.put(XorStringCodec._se_v1("").intern(),
                msgIntAK);
            jsonObject.put(XorStringCodec._se_v1("").intern(), msgIntAL);
            jsonObject.put(XorStringCodec._se_v1("").intern(),
                msgIntAM);
            jsonObject.put(XorStringCodec._se_v1("").intern(),
                msgFieldAN);
            jsonObject.put(XorStringCodec._se_v1("").intern(), msgIntAO);
            jsonObject.put(XorStringCodec._se_v1("").intern(),
                msgTimeAP);
            jsonObject.put(XorStringCodec._se_v1("").intern(), msgIntAQ);
            jsonObject.put(XorStringCodec._se_v1("").intern(),
                msgTimeoutAR);
            jsonObject.put(XorStringCodec._se_v1("").intern(),
                msgIntAS);
            jsonObject.put(XorStringCodec._se_v1("").intern(),
                msgIntAT);
            jsonObject.put(XorStringCodec._se_v1("").intern(),
                msgIntAU);
            jsonObject.put(XorStringCodec._se_v1("").intern(),
                msgFieldAV);
            jsonObject.put(XorStringCodec._se_v1("").intern(),
                msgFieldAW);
            jsonObject.put(XorStringCodec._se_v1("").intern(),
                msgFieldAX);
            jsonObject.put(XorStringCodec._se_v1("").intern(), msgIntAY);
            jsonObject.put(XorStringCodec._se_v1("").intern(), msgIntAZ);
            jsonObject.put(XorStringCodec._se_v1("").intern(), msgIntBa);
            jsonObject.put(XorStringCodec._se_v1("").intern(),
                maxRetry);
            jsonObject.put(XorStringCodec._se_v1("").intern(),
                msgScaleBc);
            jsonObject.put(XorStringCodec._se_v1("").intern(),
                msgScaleBd);
            jsonObject.put(XorStringCodec._se_v1("").intern(),
                msgFieldBe);
            jsonObject.put(XorStringCodec._se_v1("").intern(),
                msgIntBf2);
            jsonObject.put(XorStringCodec._se_v1("").intern(), msgIntBp);
            jsonObject.put(XorStringCodec._se_v1("").intern(),
                batchSize);
            jsonObject.put(XorStringCodec._se_v1("").intern(), blurb);
            jsonObject.put(XorStringCodec._se_v1("").intern(),
                cityName);
            jsonObject.put(XorStringCodec._se_v1("").intern(),
                msgFieldBj2);
            jsonObject.put(XorStringCodec._se_v1("").intern(),
                msgScaleBk);
            jsonObject.put(XorStringCodec._se_v1("").intern(), brandName);
            jsonObject.put(XorStringCodec._se_v1("").intern(),
                modelName);
            jsonObject.put(XorStringCodec._se_v1("").intern(),
                AdUtil.joinStrings(labels, keySep));
            jsonObject.put(XorStringCodec._se_v1("").intern(), maxLines);
            jsonObject.put(XorStringCodec._se_v1("").intern(),
                extraLongValue);
            jsonObject.put(XorStringCodec._se_v1("").intern(),
                expireSeconds);
            jsonObject.put(XorStringCodec._se_v1("").intern(), height);
            jsonObject.put(keyBu, codeGroup);
            jsonObject.put(XorStringCodec._se_v1("").intern(),
                autoCancel);
            jsonObject.put(XorStringCodec._se_v1("").intern(), msgFlagBw);
            jsonObject.put(XorStringCodec._se_v1("").intern(),
                layoutId);
            jsonObject.put(XorStringCodec._se_v1("").intern(),
                bannerText);
            jsonObject.put(XorStringCodec._se_v1("").intern(),
                msgFieldBz);
            jsonObject.put(XorStringCodec._se_v1("").intern(),
                msgFieldBa);
            jsonObject.put(XorStringCodec._se_v1("").intern(), colorHex);
            jsonObject.put(XorStringCodec._se_v1("").intern(),
                lightColor);
            jsonObject.put(XorStringCodec._se_v1("").intern(), msgIntBe);
            jsonObject.put(XorStringCodec._se_v1("").intern(), ledOnMs);

            // The float list is rebuilt element by element into a JSONArray. fromJson reads the
            // values back as doubles and casts them to float.
            JSONArray jsonArray = new JSONArray();
            for (Float aFloat : msgFloatsBC) {
                jsonArray.put(aFloat.floatValue());
            }
            jsonObject.put(XorStringCodec._se_v1("").intern(),
                jsonArray);
            jsonObject.put(XorStringCodec._se_v1("").intern(), msgIntBG);
            jsonObject.put(XorStringCodec._se_v1("").intern(), msgIntBH);
            jsonObject.put(XorStringCodec._se_v1("").intern(),
                msgFloatBI);
            jsonObject.put(XorStringCodec._se_v1("").intern(),
                msgFieldAA);
            jsonObject.put(XorStringCodec._se_v1("").intern(),
                msgFieldBj);
            jsonObject.put(XorStringCodec._se_v1("").intern(), msgIntBK);
            jsonObject.put(XorStringCodec._se_v1("").intern(),
                msgIntBL);
            jsonObject.put(XorStringCodec._se_v1("").intern(), msgIntBm);
            jsonObject.put(XorStringCodec._se_v1("").intern(), msgIntBn);

            jsonObject.put(XorStringCodec._se_v1("").intern(),
                actionArray);

            jsonObject.put(keyBS, inAppShowTarget);

            jsonObject.put(XorStringCodec._se_v1("").intern(), lastUpdate);
            jsonObject.put(XorStringCodec._se_v1("").intern(), delayTime);
            jsonObject.put(XorStringCodec._se_v1("").intern(), intervalTime);
            jsonObject.put(keyBu, codeGroup);

            return jsonObject.toString();

        } catch (Throwable e) {
            return "";
        }

    }

    public int maxValue = 0;

    @Override
    public String toString() {
        // Builds a labelled dump of most fields for logging. StringBuilder appends null fields as
        // the text null, so the result is never cut short by a missing value.
        StringBuilder builder = new StringBuilder(XorStringCodec._se_v1("").intern()).append(appId)
                .append(XorStringCodec._se_v1("").intern()).append(appKey)
                .append(XorStringCodec._se_v1("").intern()).append(msgId)
                .append(XorStringCodec._se_v1("").intern()).append(label)
                .append(XorStringCodec._se_v1("").intern()).append(alpha)
                .append(XorStringCodec._se_v1("").intern()).append(bgColor)
                .append(XorStringCodec._se_v1("").intern()).append(msgFieldH)
                .append(XorStringCodec._se_v1("").intern()).append(msgPayload)
                .append(XorStringCodec._se_v1("").intern()).append(msgType)
                .append(XorStringCodec._se_v1("").intern()).append(enabled)
                .append(XorStringCodec._se_v1("").intern()).append(count)
                .append(XorStringCodec._se_v1("").intern()).append(maxValue)
                .append(XorStringCodec._se_v1("").intern()).append(imageUrl2)
                .append(XorStringCodec._se_v1("").intern()).append(dataToken)
                .append(XorStringCodec._se_v1("").intern()).append(actionUrl)
                .append(XorStringCodec._se_v1("").intern()).append(inAppExtras)
                .append(XorStringCodec._se_v1("").intern()).append(msgIntR)
                .append(XorStringCodec._se_v1("").intern()).append(enabled2)
                .append(XorStringCodec._se_v1("").intern()).append(msgIntT)
                .append(XorStringCodec._se_v1("").intern()).append(msgFieldV2)
                .append(XorStringCodec._se_v1("").intern()).append(msgFieldU2)
                .append(XorStringCodec._se_v1("").intern()).append(extraKeyword)
                .append(XorStringCodec._se_v1("").intern()).append(hostName)
                .append(XorStringCodec._se_v1("").intern()).append(badge)
                .append(XorStringCodec._se_v1("").intern()).append(alertTitle)
                .append(XorStringCodec._se_v1("").intern()).append(alertContent)
                .append(XorStringCodec._se_v1("").intern()).append(inboxText)
                .append(XorStringCodec._se_v1("").intern()).append(badgeCount)
                .append(XorStringCodec._se_v1("").intern()).append(importance)
                .append(XorStringCodec._se_v1("").intern()).append(category)
                .append(XorStringCodec._se_v1("").intern()).append(channelId)
                .append(XorStringCodec._se_v1("").intern()).append(lockIndex)
                .append(XorStringCodec._se_v1("").intern()).append(msgFieldI)
                .append(XorStringCodec._se_v1("").intern()).append(displayForeground)
                .append(XorStringCodec._se_v1("").intern()).append(groupKey)
                .append(XorStringCodec._se_v1("").intern()).append(msgFieldL)
                .append(XorStringCodec._se_v1("").intern()).append(imageUrl)
                .append(XorStringCodec._se_v1("").intern()).append(iconUrl)
                .append(XorStringCodec._se_v1("").intern()).append(deeplink)
                .append(XorStringCodec._se_v1("").intern()).append(failedAction)
                .append(XorStringCodec._se_v1("").intern()).append(failedLink)
                .append(XorStringCodec._se_v1("").intern()).append(msgFieldR)
                .append(XorStringCodec._se_v1("").intern()).append(msgFieldT)
                .append(XorStringCodec._se_v1("").intern()).append(isDirty)
                .append(XorStringCodec._se_v1("").intern()).append(extraPayload)
                .append(XorStringCodec._se_v1("").intern()).append(extraData)
                .append(XorStringCodec._se_v1("").intern()).append(extraTag)
                .append(XorStringCodec._se_v1("").intern()).append(msgFieldAc)
                .append(XorStringCodec._se_v1("").intern()).append(anchorIndex)
                .append(XorStringCodec._se_v1("").intern()).append(expireSeconds)
                .append(XorStringCodec._se_v1("").intern()).append(tagList)
                .append(XorStringCodec._se_v1("").intern()).append(aliasName)
                .append(XorStringCodec._se_v1("").intern()).append(deviceTag)
                .append(XorStringCodec._se_v1("").intern()).append(flagBits)
                .append(XorStringCodec._se_v1("").intern()).append(badgeCount2)
                .append(XorStringCodec._se_v1("").intern()).append(msgFieldAk)
                .append(XorStringCodec._se_v1("").intern()).append(msgTimestampAl)
                .append(XorStringCodec._se_v1("").intern()).append(msgFieldAm)
                .append(XorStringCodec._se_v1("").intern()).append(isSilent)
                .append(XorStringCodec._se_v1("").intern()).append(isOngoing)
                .append(XorStringCodec._se_v1("").intern()).append(msgTimestampAp)
                .append(XorStringCodec._se_v1("").intern()).append(maxWidthDp)
                .append(XorStringCodec._se_v1("").intern()).append(maxHeightDp)
                .append(XorStringCodec._se_v1("").intern()).append(landingPage)
                .append(XorStringCodec._se_v1("").intern()).append(developerArg0)
                .append(XorStringCodec._se_v1("").intern()).append(extraData2)
                .append(XorStringCodec._se_v1("").intern()).append(extraTarget)
                .append(XorStringCodec._se_v1("").intern()).append(extraSource)
                .append(XorStringCodec._se_v1("").intern()).append(msgFieldAC)
                .append(XorStringCodec._se_v1("").intern()).append(auxData)
                .append(XorStringCodec._se_v1("").intern()).append(msgFieldBe)
                .append(XorStringCodec._se_v1("").intern()).append(msgIntBf2)
                .append(XorStringCodec._se_v1("").intern()).append(msgIntBp)
                .append(XorStringCodec._se_v1("").intern()).append(batchSize)
                .append(XorStringCodec._se_v1("").intern()).append(blurb)
                .append(XorStringCodec._se_v1("").intern()).append(cityName)
                .append(XorStringCodec._se_v1("").intern()).append(msgFieldBj2)
                .append(XorStringCodec._se_v1("").intern()).append(msgScaleBk)
                .append(XorStringCodec._se_v1("").intern()).append(brandName)
                .append(XorStringCodec._se_v1("").intern()).append(modelName)
                .append(XorStringCodec._se_v1("").intern()).append(maxLines);
        // the same label precedes both colorHex and colorValue
        String fieldLabel = XorStringCodec._se_v1("").intern();
        return builder.append(fieldLabel).append(colorHex).append(fieldLabel).append(colorValue)
                .append(XorStringCodec._se_v1("").intern()).append(height)
                .append(XorStringCodec._se_v1("").intern()).append(codeGroup)
                .append(XorStringCodec._se_v1("").intern()).append(lastUpdate)
                .append(XorStringCodec._se_v1("").intern()).append(autoCancel)
                .append(XorStringCodec._se_v1("").intern()).append(msgFlagBw)
                .append(XorStringCodec._se_v1("").intern()).append(layoutId)
                .append(XorStringCodec._se_v1("").intern()).append(bannerText)
                .append(XorStringCodec._se_v1("").intern()).append(msgFieldBz)
                .append(XorStringCodec._se_v1("").intern()).append(msgFieldBe2)
                .append(XorStringCodec._se_v1("").intern()).append(msgFieldBA)
                .append(XorStringCodec._se_v1("").intern()).append(msgFloatsBC)
                .append(XorStringCodec._se_v1("").intern()).append(lightColor)
                .append(XorStringCodec._se_v1("").intern()).append(msgIntBe)
                .append(XorStringCodec._se_v1("").intern()).append(ledOnMs)
                .append(XorStringCodec._se_v1("").intern()).append(msgFieldAA)
                .append(XorStringCodec._se_v1("").intern()).append(msgIntBK)
                .append(XorStringCodec._se_v1("").intern()).append(actionArray)
                .append(XorStringCodec._se_v1("").intern()).toString();
    }

    public String msgFieldBA;

    public String auxData = "";

    public int colorValue;

    public String msgFieldBe2 = "";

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

		/**
		 * Returns null only for a null object. Every missing key falls back to an empty string or
		 * 0, and kind keeps only the low eight bits of its int.
		 */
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

		/**
		 * Empty or null text and malformed JSON both give null, so a caller cannot tell these
		 * cases apart.
		 */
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

		/**
		 * A failing put is logged, and the object is returned with the keys written so far.
		 */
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

	/**
	 * Derives priority and importance values from a JSON object, with an optional per-manufacturer
	 * override taken from a nested per-vendor object.
	 */
	private static class PriorityParser {

		/** Lower-cased device manufacturer mapped to its key in the per-vendor JSON object. */
		private static final Map<String, String> manufacturerKeys = new HashMap<String, String>();

		static {
			// Each manufacturer name here has its own vendor key. In the two groups below, several
			// names share one value, so those devices read the same entry of the per-vendor
			// object.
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
			// With a base of 2, a vendor value that reverseImportance turns into 1 gives 1, while
			// one that turns into 3 leaves the base 2. A vendor value of -1 skips the cap;
			// findManufacturerValue also returns -1 when nothing applies.
			int baseLimit = json.optInt(XorStringCodec._se_v1("").intern(), 0);
			int extraLimit = findManufacturerValue(json);
			if (-1 == extraLimit) {
				return baseLimit;
			} else {
				extraLimit = ChannelHelper.reverseImportance(extraLimit);
				return ((baseLimit > extraLimit) ? extraLimit : baseLimit);
			}
		}

		/**
		 * Returns -1 in four cases: the vendor object is missing, Build.MANUFACTURER is null, the
		 * lower-cased manufacturer has no mapping, or the mapped key is absent from the vendor
		 * object.
		 */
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
					// The found value is logged, so resolveLimit and a direct call on the same
					// object each produce their own log line.
					extraLimit = extraJs.optInt(sysManufacturerValue, -1);
					String message = XorStringCodec._se_v1("").intern() + extraLimit;
					Logger.d(XorStringCodec._se_v1("").intern(), message);
				}
			}
			return extraLimit;
		}
	}
}
