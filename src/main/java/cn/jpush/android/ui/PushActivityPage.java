/*
 * Parses the push message from the launching intent. When the message has a landing page, builds a
 * WebView with ActionUtil's default settings and interface removal applied, shows it and loads the
 * page. Every failure path logs and finishes the activity, and onDestroy releases the WebView.
 */
package cn.jpush.android.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import apkmanager.stringen.v1.XorStringCodec;

import cn.jpush.android.data.PushMessage;
import cn.jpush.android.helper.Logger;
import cn.jpush.android.local.ProxyActivityAction;
import cn.jpush.android.notify.NotificationUtils;
import cn.jpush.android.receiver.ActionUtil;

// The page of PushActivity: the message's landing page in a web view; the activity closes when the
// intent carries no message or the message has no page.
public class PushActivityPage extends ProxyActivityAction {
    /**
     * Protected so subclasses can read them after calling super.onCreate; both stay null when
     * onCreate ends early.
     */
    protected PushMessage message;
    protected WebView webView;

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        String tag = XorStringCodec._se_v1("").intern();
        try {
            message = NotificationUtils.parseMessageFromIntent(activity, activity.getIntent());
            // A null or empty landing page closes the activity instead of showing a blank WebView.
            if (message == null || TextUtils.isEmpty(message.landingPage)) {
                Logger.w(tag, XorStringCodec._se_v1("").intern());
                activity.finish();
                return;
            }
            webView = new WebView(activity);
            ActionUtil.applyDefaultWebSettings(webView.getSettings());
            ActionUtil.removeUnsafeJsInterfaces(webView);
            // Setting a plain WebViewClient keeps link navigation inside this WebView rather than
            // opening another app.
            webView.setWebViewClient(new WebViewClient());
            activity.setContentView(webView);
            webView.loadUrl(message.landingPage);
        } catch (Throwable t) {
            Logger.w(tag, XorStringCodec._se_v1("").intern() + t.getMessage());
            activity.finish();
        }
    }

    @Override
    public void onDestroy(Activity activity) {
        // Nulling the reference makes a repeated onDestroy harmless.
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
    }
}
