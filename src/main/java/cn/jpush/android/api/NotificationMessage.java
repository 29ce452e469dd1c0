/*
 * A flat Serializable holder with public fields. They cover the plain notification, rich push,
 * deep links, in-app messages and custom buttons. Within this class, nothing fills or checks them,
 * and only toString reads any.
 */
package cn.jpush.android.api;

import org.json.JSONArray;

import java.io.Serializable;
import java.util.ArrayList;

// A notification as the app's receiver sees it.
public class NotificationMessage implements Serializable {
    private static final long serialVersionUID = 1L;

    public String appkey;
    public String msgId;
    /**
     * Only this field starts at -1; every other numeric field starts at 0. A value of -1 therefore
     * marks an alert type that was never set.
     */
    public int notificationAlertType = -1;
    public String notificationBigPicPath;
    public String notificationBigText;
    public int notificationBuilderId;
    public String notificationCategory;
    public String notificationContent;
    public String notificationExtras;
    public int notificationId;
    public String notificationInbox;
    public String notificationLargeIcon;
    public int notificationPriority;
    public int notificationImportance;
    public String notificationSmallIcon;
    public String notificationNormalSmallIcon;
    public int notificationStyle;
    public String notificationTitle;
    public JSONArray notificationTargetEvent;
    public String appId;
    public int notificationType;
    public String developerArg0;
    public String notificationChannelId;
    public boolean isRichPush;
    public int richType;
    public String _webPagePath;
    public ArrayList<String> showResourceList;
    public byte platform;
    public String deeplink;
    public int failedAction;
    public String failedLink;
    public String targetPkgName;
    public String displayForeground;
    public String sspWxAppId;
    public String sspWmOriginId;
    public int sspWmType;
    public boolean isWmDeepLink;
    public String inAppMsgTitle;
    public String inAppMsgContentBody;
    public int inAppMsgType;
    public int inAppMsgShowType;
    public int inAppMsgShowPos;
    public String inAppShowTarget;
    public String inAppExtras;
    public String inAppClickAction;
    public JSONArray customButtons;

    @Override
    public String toString() {
        // Prints only msgId, notificationId, title, content, extras and platform; the rich, link,
        // in-app and button fields are left out.
        return "NotificationMessage{msgId=" + msgId + ", notificationId=" + notificationId + ", title=" + notificationTitle
                + ", content=" + notificationContent + ", extras=" + notificationExtras + ", platform=" + platform + "}";
    }
}
