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

public class PushMessage implements Serializable {

    private static final long serialVersionUID = 8407025843324043625L;
    private static HashMap<String,String> keyValueCache = new HashMap<>();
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
    public String failedAction;
    public int alpha;
    public int intervalTime;
    public Integer priority;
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
    public JSONObject configJson;
    public JSONObject bodyJson;
    public JSONArray actionArray;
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
    public JSONArray buttons;
    public String actionUrl;
    public String hostName;
    public int expireSeconds;
    public int notificationId = -1;
    public int builderId = 0;
    public int lockIndex = -1;
    public String infoText = "";
    public int styleType = 0;
    public boolean inAppShown = false;
    public boolean isDirty = false;
    public int anchorIndex = 0;
    public ArrayList<String> tagList = new ArrayList<>();
    public String iconName = "";
    public String soundName = "";
    public byte flagBits = 0;
    public double maxWidthDp = 200.0;
    public double maxHeightDp = 200.0;
    public String localImagePath = "";
    public String localHtmlPath = "";
    public String localResourcePath = "";
    public String bodyTitle = "";
    public String bodyText = "";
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
    public int timeoutMillis = 0;
    public int clickCount = 0;
    public int closeEnabled = 1;
    public int autoClose = 1;
    public String titleColor = XorStringCodec.xorTransform("").intern();
    public String contentColor;
    public String backgroundColor = contentColor = XorStringCodec.xorTransform("").intern();
    public int titleSize = 14;
    public int contentSize = 14;
    public int cornerRadius = 9;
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
        try {
            JSONObject root = new JSONObject(message.msgPayload);
            JSONObject config = root.optJSONObject(XorStringCodec.xorTransform("").intern());
            if (config == null) {
                return null;
            }
            message.loadFromPayload(context);
            message.bodyTitle = message.title;
            message.bodyText = message.hostName;

            message.timeoutMillis = config.optInt(
                    XorStringCodec.xorTransform("").intern(), 10) * 1000;
            message.adText = config.optString(
                    XorStringCodec.xorTransform("").intern(), "");
            message.codeGroup = 1;
            message.autoCancel = config.optInt(
                    XorStringCodec.xorTransform("").intern(), 0) == 1;
            message.inAppMsgShowPos = config.optInt(
                    XorStringCodec.xorTransform("").intern(), 0);
            message.maxRetry = config.optInt(
                    XorStringCodec.xorTransform("").intern(), 5);
            String dataUrl = message.imageUrl;
            if (!TextUtils.isEmpty(dataUrl)) {
                message.labels.add(dataUrl);
            }

            message.lastUpdate = System.currentTimeMillis();
            String expireTime = config.optString(
                    XorStringCodec.xorTransform("").intern(), "");
            message.expireTime = AdTimeUtil.parseTime(expireTime);
            message.displayLimit = config.optInt(
                    XorStringCodec.xorTransform("").intern(), 10);
            message.showCount = config.optInt(
                    XorStringCodec.xorTransform("").intern(), 1);
            message.maxLines = 40;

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

    public static PushMessage parseMessage(Context context, String rawPayload, String messageId) {
        String modeKey = XorStringCodec.xorTransform("").intern();
        PushMessage pushMessage = new PushMessage();
        try {
            JSONObject root = new JSONObject(rawPayload);
            pushMessage.msgId = root.optString(
                    XorStringCodec.xorTransform("").intern());
            if (pushMessage.msgId.isEmpty()) {
                pushMessage.msgId = root.optString(XorStringCodec.xorTransform("").intern());
            }

            pushMessage.label = parseContent(pushMessage.msgId, root);
            pushMessage.flagBits = (byte) root.optInt(modeKey);
            int typeOverride = root.optInt(
                    XorStringCodec.xorTransform("").intern(), -1);
            JSONObject body = root.optJSONObject(XorStringCodec.xorTransform("").intern());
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
                pushMessage.badgeCount = PriorityParser.resolveLimit(body);
                pushMessage.importance = PriorityParser.findManufacturerValue(body);
                pushMessage.displayForeground = body.optString(displayForegroundKey);
                pushMessage.extraData2 = body.optString(extraData2Key);
                pushMessage.notifyMode = body.optInt(XorStringCodec.xorTransform("").intern(), 1);
                pushMessage.buttons = body.optJSONArray(buttonsKey);
                pushMessage.actionArray = body.optJSONArray(actionArrayKey);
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

            pushMessage.retryCount = 0;
            pushMessage.enabled = true;
            pushMessage.appId = context.getPackageName();
        } catch (Throwable throwable) {
            StringBuilder logBuilder = new StringBuilder(XorStringCodec.xorTransform("").intern());
            logBuilder.append(throwable);
            Logger.e(XorStringCodec.xorTransform("").intern(), logBuilder.toString());
            String leadId;
            byte flags;
            if (!TextUtils.isEmpty(pushMessage.msgId)) {
                leadId = pushMessage.msgId;
                flags = pushMessage.flagBits;
            } else {
                leadId = XorStringCodec.xorTransform("").intern();
                flags = 0;
            }
            StatHelper.report(leadId, messageId,
                    flags, 996L, context);
            return null;
        }
        return pushMessage;
    }
}
