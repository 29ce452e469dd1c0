/*
 * Places an in-app popup's view into the current activity's content frame and removes it later. It
 * remembers one shown popup at a time, together with its view and the host activity's class name.
 * show sets that record, dismiss clears it, and isShowing, canDismiss and matchesIds read it.
 */
package cn.jpush.android.popup;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.jpush.android.data.PushMessage;
import cn.jpush.android.helper.Logger;
import cn.jpush.android.inapp.BasePopup;
import cn.jpush.android.t.AdInfo;

// Puts an in-app popup's view over the current activity's content and takes it away again.
public class PopupViewManager {
    private static final String TAG = "PopupViewManager";

    private BasePopup current;
    private View currentView;
    private String hostActivity;

    public boolean show(Activity activity, BasePopup popup) {
        if (activity == null || popup == null || activity.isFinishing()) {
            return false;
        }
        try {
            View view = popup.createView();
            if (view == null) {
                return false;
            }
            ViewGroup content = (ViewGroup) activity.getWindow().getDecorView().findViewById(android.R.id.content);
            if (content == null) {
                return false;
            }
            // A view can have only one parent, so it is detached from any earlier host first;
            // otherwise addView would throw.
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            AdInfo info = popup.getAdInfo();
            // Missing values from the ad info fall back to full width, wrapped height and top
            // gravity.
            int width = info != null && info.getWidth() != null ? info.getWidth() : ViewGroup.LayoutParams.MATCH_PARENT;
            int height = info != null && info.getHeight() != null ? info.getHeight() : ViewGroup.LayoutParams.WRAP_CONTENT;
            int gravity = info != null && info.getGravity() != null ? info.getGravity() : Gravity.TOP;
            content.addView(view, new FrameLayout.LayoutParams(width, height, gravity));
            // The record is set only after the view is added, so a throwing add leaves the
            // previous record in place.
            current = popup;
            currentView = view;
            hostActivity = activity.getClass().getName();
            popup.render();
            return true;
        } catch (Throwable e) {
            Logger.w(TAG, "show failed: " + e);
            return false;
        }
    }

    public void dismiss(Context context, BasePopup popup) {
        if (popup == null) {
            return;
        }
        try {
            // For the recorded popup, the stored view is removed. For any other popup, whatever
            // createView returns is detached instead.
            View view = popup == current ? currentView : popup.createView();
            if (view != null && view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            // the popups release what they hold in onShow (a web popup destroys its page there)
            popup.onShow();
        } catch (Throwable e) {
            Logger.w(TAG, "dismiss failed: " + e);
        }
        // Cleared only for the recorded popup, and cleared even when removal threw.
        if (popup == current) {
            current = null;
            currentView = null;
            hostActivity = null;
        }
    }

    public boolean isShowing(BasePopup popup) {
        // Needs the same popup instance and a view that is still attached to a parent.
        return popup != null && popup == current && currentView != null && currentView.getParent() != null;
    }

    public boolean canDismiss(BasePopup popup) {
        return isShowing(popup);
    }

    // True when the names given are the activity the popup shows over, or hold the shown message's id.
    public boolean matchesIds(String ids) {
        if (TextUtils.isEmpty(ids) || current == null) {
            return false;
        }
        if (TextUtils.equals(ids, hostActivity)) {
            return true;
        }
        PushMessage message = current.getConfig();
        if (message == null || TextUtils.isEmpty(message.msgId)) {
            return false;
        }
        // The names are comma-separated and each part is trimmed. For "a, 42" and message id "42",
        // the part " 42" trims to "42" and matches.
        for (String id : ids.split(",")) {
            if (TextUtils.equals(id.trim(), message.msgId)) {
                return true;
            }
        }
        return false;
    }
}
