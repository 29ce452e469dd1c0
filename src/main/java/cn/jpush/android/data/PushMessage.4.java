package cn.jpush.android.data;

import android.content.Context;
import android.text.TextUtils;

import apkmanager.stringen.v1.XorStringCodec;
import cn.jpush.android.api.NotificationMessage;
import cn.jpush.android.apputil.AppUtil;
import cn.jpush.android.helper.Logger;
import cn.jpush.android.local.JPushConstants;

import java.io.LineNumberReader;
import java.io.Serializable;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PushMessage implements Serializable {
    private static HashMap<String, String> keyValueCache = new HashMap<>();
    private static Map<String, String> sStringMap = new HashMap<>();
    public String bigText;
    public String bigPicPath;
    public String inbox;
    public int priority;
    public int importance;
    public String category;
    public String extras;
    public String displayForeground;
    public String iconExtra;
    public String smallIcon;
    public String largeIcon;
    public String normalSmallIcon;
    public String deeplink;
    public int failedAction;
    public String failedLink;
    public String targetPkgName;
    public int deeplinkFlag;
    public String sspWxAppId;
    public String sspWmOriginId;
    public int sspWmType;
    public String webPagePath;
    public Integer extraIntValue;
    public String developerArg0;
    public String extraName;
    public String extraTarget;
    public String extraSource;
    public String appId;
    public String inAppShowTarget;
    public String inAppClickAction;
    public JSONArray customButtons;
    public String appKey;
    public String msgId;
    public int notificationId;
    public String msgPayload;
    public int builderId;
    public String inAppExtras;
    public int alertType;
    public boolean enabled;
    public int showMode;
    public String titleExtra;
    public String title;
    public JSONArray targetEvent;
    public String extraKeyword;
    public String content;
    public int style;
    public int notificationType = 0;
    public int notificationAlertType = -1;
    public String channelId = "";
    public boolean isWmDeepLink = false;
    public boolean isRichPush = false;
    public int richType = 0;
    public ArrayList<String> showResourceList = new ArrayList<>();
    public byte platform = 0;
    public String inAppMsgExtra = "";
    public String bodyTitle = "";
    public String bodyText = "";
    public int inAppMsgType = 1;
    public int inAppMsgShowType = 2;
    public int inAppMsgShowPos = 0;

    public static void putString(String key, String value) {
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
            sStringMap.put(key, value);
        }
    }

    public static String lookupMapping(String index) {
        HashMap<String, String> cache = keyValueCache;
        if (cache != null) {
            return cache.get(index);
        }
        return "";
    }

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
                    int startPos = line0.length() + line1.length();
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

    public void parse(Context context) {
        String intValueKey = XorStringCodec.xorTransform("").intern();
        String nestedKey = XorStringCodec.xorTransform("").intern();
        String inAppMsgKey = XorStringCodec.xorTransform("").intern();
        String tag = XorStringCodec.xorTransform("").intern();
        try {
            JSONObject rootJsonObject = new JSONObject(this.msgPayload);
            JSONObject bodyJsonObject = rootJsonObject.optJSONObject(XorStringCodec.xorTransform("").intern());
            if ((this.alertType = bodyJsonObject.optInt(XorStringCodec.xorTransform("").intern(), 0)) != 0) {
                return;
            }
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
            if (TextUtils.isEmpty(this.title)) {
                Logger.dd(tag, XorStringCodec.xorTransform("").intern());
                this.title = AppUtil.getDefaultTitle(context);
            }
            JSONObject nestedJsonO = bodyJsonObject.optJSONObject(nestedKey);
            if (!bodyJsonObject.isNull(nestedKey) && nestedJsonO != null) {
                parseNestedJson(nestedJsonO);
            }
            if (bodyJsonObject.has(intValueKey)) {
                this.extraIntValue = bodyJsonObject.optInt(intValueKey);
            } else {
                this.extraIntValue = null;
            }
            this.extraName = bodyJsonObject.optString(XorStringCodec.xorTransform("").intern());
            this.extraTarget = bodyJsonObject.optString(XorStringCodec.xorTransform("").intern());
            this.extraSource = bodyJsonObject.optString(XorStringCodec.xorTransform("").intern());
            this.targetEvent = bodyJsonObject.optJSONArray(XorStringCodec.xorTransform("").intern());
            this.customButtons = rootJsonObject.optJSONArray(XorStringCodec.xorTransform("").intern());
        } catch (Throwable th) {
            StringBuilder sb = new StringBuilder(XorStringCodec.xorTransform("").intern());
            sb.append(th.getMessage());
            Logger.ww(tag, sb.toString());
        }
    }

    public void setInAppClickAction(String inAppClickAction) {
        this.inAppClickAction = inAppClickAction;
    }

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
            if (JPushConstants.SDK_VERSION_CODE >= 408) {
                ec.notificationNormalSmallIcon = this.normalSmallIcon;
            }
        } catch (Throwable th) {
            String e2 = new StringBuilder(XorStringCodec.xorTransform("").intern()).append(th.getMessage()).toString();
            Logger.w(XorStringCodec.xorTransform("").intern(), e2);
        }
        try {
            if (JPushConstants.SDK_VERSION_CODE > 590) {
                ec.customButtons = this.customButtons;
            }
        } catch (Throwable th2) {
        }
        return ec;
    }
}
