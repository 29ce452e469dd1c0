/*
 * Binds one activity and its in-app message to the page's two actions. close reports the message
 * dismissed to InAppMessageManager. click hands the target to ActionManager2, then reports the
 * click and returns whether the action was handled.
 */
package cn.jpush.android.webview.bridge;

import android.app.Activity;
import android.content.Context;

import cn.jpush.android.action2.ActionManager2;
import cn.jpush.android.data.PushMessage;
import cn.jpush.android.inappmessage.InAppMessageManager;

// What the page of a web in-app message may do: close itself or open a click target.
public class WebViewHelper {
    private final Activity activity;
    private final PushMessage message;

    public WebViewHelper(Activity activity, PushMessage message) {
        this.activity = activity;
        this.message = message;
    }

    /**
     * Passes the application context onward; a null activity makes close do nothing and click
     * return false.
     */
    private Context context() {
        return activity != null ? activity.getApplicationContext() : null;
    }

    public void close() {
        Context context = context();
        if (context != null) {
            InAppMessageManager.getInstance().onDismissed(context, message);
        }
    }

    public boolean click(String target) {
        Context context = context();
        if (context == null) {
            return false;
        }
        boolean opened = ActionManager2.getInstance().handleAction(context, -1, target, null, null);
        // The click is reported even when handleAction returns false.
        InAppMessageManager.getInstance().onClickWithData(context, null, message);
        return opened;
    }

    public PushMessage getMessage() {
        return message;
    }
}
