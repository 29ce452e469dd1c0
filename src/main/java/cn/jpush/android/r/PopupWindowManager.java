/*
 * Shows an in-app popup as its own window through the WindowManager rather than inside an
 * activity's views, and removes it again. show records the activity class name the popup was
 * opened from and sets a showing flag; isShowing, isOver and dismiss read these. The window
 * manager obtained in show is kept for dismiss, so dismiss removes nothing unless show has run
 * first.
 */
package cn.jpush.android.r;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import apkmanager.stringen.v1.StringEncryptor;

import cn.jpush.android.helper.Logger;

public class PopupWindowManager {

    private WindowManager windowManager;//窗口管理者
    private boolean showing = false;
    private String activityName = "";

    /**
     * 读取尺寸资源作为弹窗的 y 偏移, 失败时为 48
     */
    public static int getOffsetY(Context context) {
        String TAG = StringEncryptor._se_v1("").intern();
        // The result stays 48 when the context is null or the lookup fails. getIdentifier returns
        // 0 for an unknown name, and getDimensionPixelSize then throws, which is caught.
        int result = 48;
        if (context != null) {
            try {
                Resources resources_temp = context.getResources();
                int resourceId = resources_temp.getIdentifier(StringEncryptor._se_v1("").intern(), StringEncryptor._se_v1("").intern(), StringEncryptor._se_v1("").intern());
                result = resources_temp.getDimensionPixelSize(resourceId);
            } catch (Throwable e) {
                Logger.w(TAG, StringEncryptor._se_v1("").intern() + e.getMessage());
            }
        }
        Logger.d(TAG, StringEncryptor._se_v1("").intern() + result);
        return result;
    }

    /**
     * 创建WindowManager.LayoutParams
     */
    private WindowManager.LayoutParams buildLayoutParams(Context context, cn.jpush.android.t.AdInfo popup) {

        if (popup == null || context == null) {
            return null;
        }
        try {
            // NOT_TOUCH_MODAL lets touches outside the popup reach the windows behind it, and
            // NOT_FOCUSABLE keeps key focus in the app. The ad's own flags are added on top.
            int flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | popup.getWindowFlags();
            // Width, height and gravity come from the ad info. A null value there fails on
            // unboxing, is caught below, and gives null.
            WindowManager.LayoutParams localLayoutParams = new WindowManager.LayoutParams(popup.getWidth(), popup.getHeight(), WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG, flags, PixelFormat.TRANSLUCENT);
            localLayoutParams.x = 0;
            localLayoutParams.y = getOffsetY(context);
            // dimAmount takes effect only when the ad's flags include FLAG_DIM_BEHIND.
            localLayoutParams.dimAmount = 0.3f;
            localLayoutParams.gravity = popup.getGravity();
            localLayoutParams.windowAnimations = 0;
            return localLayoutParams;

        } catch (Throwable e) {
            Logger.w(StringEncryptor._se_v1("").intern(), StringEncryptor._se_v1("").intern() + e.getMessage());
        }
        return null;

    }

    private WindowManager getWindowManager(Context context) {
        if (context == null) {
            Logger.w(StringEncryptor._se_v1("").intern(), StringEncryptor._se_v1("").intern());
            return null;
        }
        return (WindowManager) context.getSystemService(StringEncryptor._se_v1("").intern());
    }

    /**
     * 展示弹窗
     */
    public boolean show(Context context, cn.jpush.android.inapp.BasePopup popup) {
        String TAG = StringEncryptor._se_v1("").intern();
        try {
            // Cleared first, so a show that fails leaves no activity name behind.
            activityName = "";
            if (popup == null) {
                Logger.w(TAG, StringEncryptor._se_v1("").intern());
                return false;
            }
            cn.jpush.android.t.AdInfo adInfo = popup.getAdInfo();

            View popupView = popup.createView();
            if (popupView == null) {
                Logger.w(TAG, StringEncryptor._se_v1("").intern());
                return false;
            }
            // Taken from the context as passed, before an activity is swapped for its application
            // context. The application context is used only for the layout params and the offset.
            windowManager = getWindowManager(context);
            if (context instanceof Activity) {
                activityName = context.getClass().getCanonicalName();
                context = context.getApplicationContext();
            }
            if (windowManager == null) {
                Logger.w(TAG, StringEncryptor._se_v1("").intern());
                return false;
            }
            WindowManager.LayoutParams layoutParams = buildLayoutParams(context, adInfo);
            if (layoutParams == null) {
                Logger.w(TAG, StringEncryptor._se_v1("").intern());
                return false;
            }
            // showing becomes true only after the view is added and rendered. A throw in either
            // step returns false and leaves the flag unchanged.
            windowManager.addView(popupView, layoutParams);
            popup.render();
            showing = true;
            return true;
        } catch (Throwable e) {
            Logger.w(TAG, StringEncryptor._se_v1("").intern() + e.getMessage());
            return false;
        }
    }

    public boolean isShowing(cn.jpush.android.inapp.BasePopup popup) {
        // createView is called twice here. The view must be shown on screen and the showing flag
        // must be set.
        if (popup != null && popup.createView() != null) {
            boolean visibility = popup.createView().isShown();
            Logger.d(StringEncryptor._se_v1("").intern(), StringEncryptor._se_v1("").intern() + visibility + StringEncryptor._se_v1("").intern() + showing);
            return visibility && showing;
        }
        return false;
    }

    public boolean isOver(String currentActivityClassName) {
        Logger.d(StringEncryptor._se_v1("").intern(), StringEncryptor._se_v1("").intern() + activityName + StringEncryptor._se_v1("").intern() + currentActivityClassName);
        // Compares with the canonical name recorded by show; after a dismiss or a failed show that
        // name is empty.
        return TextUtils.equals(currentActivityClassName, activityName);
    }

    /**
     * 移除弹窗
     */
    public void dismiss(Context context, cn.jpush.android.inapp.BasePopup popup) {
        String content = StringEncryptor._se_v1("").intern();
        String TAG = StringEncryptor._se_v1("").intern();
        try {
            if (null == popup || context == null) {
                Logger.w(TAG, content + popup);
                return;
            }

            View popupView = popup.createView();
            if (popupView != null) {
                // The view is removed synchronously only when a window manager exists and the
                // popup reads as showing. onShow is still called for a view that was not removed.
                if (windowManager != null && isShowing(popup)) {
                    windowManager.removeViewImmediate(popupView);
                    showing = false;
                    Logger.d(TAG, StringEncryptor._se_v1("").intern());
                }
                popup.onShow();
            }
            activityName = "";
        } catch (Throwable e) {
            Logger.w(TAG, StringEncryptor._se_v1("").intern() + e.getMessage());
        }
    }

    public boolean hasView(cn.jpush.android.inapp.BasePopup popup) {
        return popup != null && popup.createView() != null;
    }
}
