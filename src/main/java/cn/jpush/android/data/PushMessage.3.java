package cn.jpush.android.data;
import android.text.TextUtils;

import apkmanager.stringen.v1.XorStringCodec;
import cn.jpush.android.helper.Logger;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

public class PushMessage implements Serializable {
    public String alertTitle;
    public String alertContent;
    public String inboxText;
    public int badgeCount;
    public int importance;
    public String category;
    public String channelId;
    public String displayForeground;
    public String groupKey;
    public String msgFieldL;
    public String imageUrl;
    public String iconUrl;
    public String deeplink;
    public int failedAction;
    public String failedLink;
    public String msgFieldR;
    public int msgFieldT;
    public String msgFieldU;
    public String msgFieldV;
    public int msgFieldW;
    public String extraPayload;
    public String extraData;
    public String extraTag;
    public int msgFieldAc;
    public int expireSeconds;
    public Integer badgeCount2;
    public String msgFieldAk;
    public long msgTimestampAl;
    public String msgFieldAm;
    public boolean isSilent;
    public boolean isOngoing;
    public long msgTimestampAp;
    public String landingPage;
    public String developerArg0;
    public String extraData2;
    public String extraTarget;
    public String extraSource;
    public int msgIntAy;
    public int height;
    public String appId;
    public String msgFieldBa;
    public int lightColor;
    public int ledOnMs;
    public int msgIntBe;
    public String msgFieldBj;
    public int msgIntBm;
    public int msgIntBn;
    public long msgLongBO;
    public long lastUpdate;
    public long delayTime;
    public long intervalTime;
    public String inAppShowTarget;
    public String inAppClickAction;
    public JSONArray actionArray;
    public String blurb;
    public int maxLines;
    public int codeGroup;
    public boolean autoCancel;
    public boolean msgFlagBw;
    public String layoutId;
    public String bannerText;
    public String appKey;
    public String msgId;
    public int alpha;
    public int bgColor;
    public String label;
    public String msgFieldH;
    public String msgPayload;
    public int msgType;
    public boolean enabled;
    public int count;
    public String imageUrl2;
    public String dataToken;
    public String actionUrl;
    public String inAppExtras;
    public int msgIntR;
    public boolean enabled2;
    public int msgIntT;
    public String msgFieldU2;
    public String msgFieldV2;
    public JSONArray buttons;
    public String extraKeyword;
    public String hostName;
    public int badge;
    public int lockIndex = -1;
    public int flags = 0;
    public int msgIntH = -1;
    public String msgFieldI = "";
    public boolean isWmDeepLink = false;
    public boolean isDirty = false;
    public int anchorIndex = 0;
    public ArrayList<String> tagList = new ArrayList<>();
    public String aliasName = "";
    public String deviceTag = "";
    public byte flagBits = 0;
    public double maxWidthDp = 200.0;
    public double maxHeightDp = 200.0;
    public String msgFieldAA = "";
    public String inAppMsgExtra = "";
    public String msgFieldAC = "";
    public String bodyTitle = "";
    public String bodyText = "";
    public int inAppMsgType = 1;
    public int inAppMsgShowType = 2;
    public int inAppMsgShowPos = 0;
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
    public int maxRetry = 9;
    public int msgIntBb = 5;
    public float msgScaleBc = 1.0f;
    public float msgScaleBd = 1.0f;
    public String msgFieldBe = "";
    public int msgIntBf2 = 2;
    public int batchSize = 2;
    public String cityName = "";
    public String msgFieldBj2 = "";
    public float msgScaleBk = 0.6f;
    public String brandName = "";
    public String modelName = "";
    public ArrayList<String> labels = new ArrayList<>();
    public int msgIntBp = 180;
    public int msgIntBq = 0;
    public int msgIntBr = 0;
    public String msgFieldBs2 = "";
    public String msgFieldBz = "";
    public String colorHex = "";
    public ArrayList<Float> msgFloatsBC = new ArrayList<>();
    public int msgIntBG = 0;
    public int msgIntBH = 0;
    public float msgFloatBI = -1f;
    public int msgIntBK = 1;
    public int msgIntBL = 1;

    // Builds a message from its JSON form; returns null if parsing fails.
    public static PushMessage fromJson(String data) {
        final String KEY_E = XorStringCodec._se_v1("").intern();
        final String KEY_G = XorStringCodec._se_v1("").intern();
        final String SEPARATOR = XorStringCodec._se_v1("").intern();
        final String KEY_F = XorStringCodec._se_v1("").intern();
        final String TAG = XorStringCodec._se_v1("").intern();
        final String ERROR_PREFIX = XorStringCodec._se_v1("").intern();

        try {
            JSONObject json = new JSONObject(data);
            PushMessage msg = new PushMessage();
            msg.lockIndex = json.optInt(XorStringCodec._se_v1("").intern(), -1);
            msg.appId = json.optString(XorStringCodec._se_v1("").intern());
            msg.appKey = json.optString(XorStringCodec._se_v1("").intern());
            msg.msgId = json.optString(XorStringCodec._se_v1("").intern());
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
            if (json.has(KEY_G)) {
                msg.badgeCount2 = json.optInt(KEY_G);
            }
            msg.msgFieldAk = json.optString(XorStringCodec._se_v1("").intern());
            msg.msgTimestampAl = json.optLong(XorStringCodec._se_v1("").intern());
            msg.msgFieldAm = json.optString(XorStringCodec._se_v1("").intern());
            msg.isSilent = json.optBoolean(XorStringCodec._se_v1("").intern());
            msg.isOngoing = json.optBoolean(XorStringCodec._se_v1("").intern());
            msg.msgTimestampAp = json.optLong(XorStringCodec._se_v1("").intern());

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
            Logger.w(TAG, XorStringCodec._se_v1("").intern() + e);
            return null;
        }
    }
}
