package cn.jpush.android.data;

import apkmanager.stringen.v1.XorStringCodec;
import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;

public class PushMessage implements Serializable {
    public int maxValue = 0;
    public String msgFieldT;
    public String label;
    public int alpha;
    public Integer badgeCount2;
    public String msgFieldU2;
    public String msgFieldV2;
    public String extraKeyword;
    public String hostName;
    public int badge;
    public String appId;
    public String msgFieldR;
    public String msgFieldL;
    public String imageUrl;
    public String iconUrl;
    public String deeplink;
    public int failedAction;

    public String developerArg0;
    public String extraData2;
    public String extraTarget;
    public String category;

    public boolean isDirty = false;
    public int anchorIndex = 0;
    public String deviceTag = "";
    public byte flagBits = (byte)0;
    public double maxWidthDp = 200.0;

    public String brandName = "";
    public String modelName = "";

    public String landingPage;

    @Override
    public String toString() {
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

    public int ledOnMs;

    public String bannerText;
    public String msgFieldBA;

    public String msgFieldBz = "";

    public String failedLink;

    public String actionUrl;

    public String appKey;

    public ArrayList<String> tagList = new ArrayList<>();
    public String msgPayload;
    public int msgIntT;

    public float msgScaleBk = 0.6f;

    public String extraData;
    public String extraTag;
    public int lockIndex = -1;
    public String msgFieldI = "";
    public int msgIntR;
    public int expireSeconds;
    public long lastUpdate;
    public int maxLines;

    public int bgColor;
    public int codeGroup;
    public long msgTimestampAl;
    public String layoutId;

    public String cityName = "";
    public String msgId;
    public long msgTimestampAp;
    public String msgFieldAC = "";
    public ArrayList<Float> msgFloatsBC = new ArrayList<>();

    public String auxData = "";

    public String inAppExtras;

    public String msgFieldAm;

    public String msgFieldH;
    public int msgType;
    public boolean enabled;
    public int count;
    public String imageUrl2;
    public String dataToken;
    public boolean enabled2;
    public String alertTitle;
    public String alertContent;
    public String inboxText;
    public int badgeCount;
    public int importance;
    public String channelId;
    public String displayForeground;
    public String groupKey;
    public String extraPayload;
    public int msgFieldAc;
    public String aliasName = "";
    public String msgFieldAk;
    public boolean isSilent;
    public boolean isOngoing;
    public double maxHeightDp = 200.0;
    public String extraSource;
    public String msgFieldBe = "";
    public int msgIntBf2 = 2;
    public int msgIntBp = 180;
    public int batchSize = 2;
    public String blurb;
    public String msgFieldBj2 = "";
    public String colorHex;
    public int colorValue;
    public int height;
    public boolean autoCancel;
    public boolean msgFlagBw;
    public String msgFieldBe2 = "";
    public int lightColor;
    public int msgIntBe;
    public String msgFieldAA = "";
    public int msgIntBK = 1;
    public JSONArray actionArray;
}
