package cn.jpush.android.data;

import apkmanager.stringen.v1.XorStringCodec;

import cn.jpush.android.receiver.AdUtil;
import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PushMessage implements Serializable {

    public int maxLimit = -1;
    public String appId, appKey, msgId, label;
    public int alpha;
    public int bgColor;
    public String msgFieldH;
    public int msgType;
    public boolean enabled;
    public int count;
    public int flags = 0;
    public String imageUrl2;
    public String msgPayload;
    public String dataToken;
    public String actionUrl;
    public String inAppExtras;
    public int msgIntR;
    public boolean enabled2;
    public int msgIntT;
    public String msgFieldV2;
    public String msgFieldU2;
    public JSONArray buttons;
    public String extraKeyword;
    public String hostName;
    public int badge;
    public String alertTitle;
    public String alertContent;
    public String inboxText;
    public int badgeCount;
    public int importance;
    public String category;
    public String channelId;
    public int lockIndex = -1;
    public String msgFieldI = "";
    public String msgFieldJ;
    public String groupKey;
    public String msgFieldL;
    public String imageUrl;
    public String iconUrl;
    public String deeplink;
    public int failedAction;
    public String failedLink;
    public String msgFieldR;
    public int msgFieldT;
    public boolean isWmDeepLink = false;
    public boolean isDirty = false;
    public int anchorIndex = 0;
    public int extraIntValue;
    public ArrayList<String> tagList = new ArrayList<>();
    public String aliasName = "";
    public String extraPayload;
    public String extraData;
    public String extraTag;
    public int msgFieldAc;
    public String deviceTag = "";
    public byte flagBits = 0;
    public Integer badgeCount2;
    public String msgFieldAk;
    public long msgTimestampAl;
    public String msgFieldAm;
    public boolean isSilent;
    public boolean isOngoing;
    public long msgTimestampAp;
    public double maxWidthDp = 200;
    public double maxHeightDp = 200;
    public String landingPage;
    public String developerArg0;
    public String extraData2;
    public String extraTarget;
    public String extraSource;
    public String msgFieldU;
    public String msgFieldV;
    public int msgFieldW;
    public String msgFieldAA = "";
    public String inAppMsgExtra = "";
    public String msgFieldAC = "";
    public String bodyTitle = "";
    public String bodyText = "";
    public String inAppShowTarget;
    public String inAppClickAction;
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
    // Both fields share the same decoded value
    public String msgFieldAX = msgFieldAW = XorStringCodec._se_v1("").intern();
    public int msgIntAY = 14;
    public int msgIntAZ = 14;
    public int msgIntBa = 9;
    public int maxRetry = 5;
    public float msgScaleBc = 1.0F;
    public float msgScaleBd = 1.0F;
    public String msgFieldBe = "";
    public int msgIntBf2 = 2;
    public int batchSize = 2;
    public String blurb, cityName = "";
    public String msgFieldBj2 = "";
    public float msgScaleBk = 0.6F;
    public String brandName = "";
    public String modelName = "";
    public ArrayList<String> labels = new ArrayList<>();
    public int maxLines;
    public int msgIntBp = 180;
    public int msgIntBq = 0;
    public int msgIntBr = 0;
    public String msgFieldBs2 = "";
    public int expireSeconds, height;
    public int codeGroup;
    public boolean autoCancel;
    public boolean msgFlagBw;
    public String layoutId, bannerText;
    public String msgFieldBz = "";
    public String msgFieldBa;
    public String colorHex = "";
    public int lightColor;
    public int msgIntBe;
    public int ledOnMs;
    public ArrayList<Float> msgFloatsBC = new ArrayList<>();
    public int msgIntBG = 0;
    public int msgIntBH = 0;
    public float msgFloatBI = -1;
    public String msgFieldBj;
    public int msgIntBK = 1;
    public int msgIntBL = 1;
    public int msgIntBm;
    public int msgIntBn = 0;
    public JSONArray actionArray;
    public long extraLongValue;
    public long lastUpdate, delayTime, intervalTime;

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
}
