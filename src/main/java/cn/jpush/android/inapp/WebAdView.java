/*
 * Popup that shows a web page in a WebView. canShow builds or reuses the WebView, applies settings
 * through ActionUtil, creates a WebViewHelper for the current activity, registers it with
 * HostJsScope, injects it into the WebView, and then loads the URL taken from config.extraPayload.
 * createView returns that WebView. onShow detaches it from any parent, disables JavaScript, clears
 * and destroys it, sets it to null and stops the scheduler. After that createView returns null,
 * and a later canShow has to build a new WebView.
 */
package cn.jpush.android.inapp;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import apkmanager.stringen.v1.XorStringCodec;

import cn.jpush.android.activity.ActivityTracker;
import cn.jpush.android.data.PushMessage;
import cn.jpush.android.helper.Logger;
import cn.jpush.android.t.AdInfo;
import cn.jpush.android.receiver.ActionUtil;
import cn.jpush.android.receiver.ReflectionUtils;
import cn.jpush.android.webview.bridge.HostJsScope;
import cn.jpush.android.webview.bridge.JsChromeClient;
import cn.jpush.android.webview.bridge.WebViewHelper;

public class WebAdView extends BasePopup {

    private WebView webView;
    private WebViewHelper webHelper;

    public WebAdView(Context context, AdInfo adInfo, PushMessage pushMessage, int i) {
        super(context, adInfo, pushMessage, i);
    }

    /**
     * Invokes, by reflection, a WebView method taking an Object and a String, passing webHelper
     * and a name. A failure is only logged, so canShow still returns true without the injected
     * object.
     */
    private void injectJsInterface() {
        try {
            ReflectionUtils.invokeMethod(webView, XorStringCodec._se_v1("").intern(),
                    new Class[]{Object.class, String.class},
                    new Object[]{webHelper, XorStringCodec._se_v1("").intern()});
        } catch (Throwable throwable) {
            Logger.e(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern() + throwable.toString());
        }
    }

    @Override
    public View createView() {
        return webView;
    }

    @Override
    public void bindData() {

    }


    @Override
    public boolean canShow() {
        String tag = XorStringCodec._se_v1("").intern();
        // Without a context or config nothing can be built, so the popup refuses to show.
        if (context == null || config == null) {
            String str = XorStringCodec._se_v1("").intern();
            Logger.w(tag, str);
            return false;
        }

        try {
            String url = config.extraPayload;
            if (TextUtils.isEmpty(url)) {
                Logger.w(tag, XorStringCodec._se_v1("").intern());
                return false;
            }
            // An existing WebView is reused, so repeated calls keep the same view until onShow
            // destroys it.
            if (webView == null) {
                webView = new WebView(context);
                webView.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
            }

            webView.setHorizontalScrollBarEnabled(false);
            webView.setVerticalScrollBarEnabled(false);
            webView.setScrollbarFadingEnabled(true);
            webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);


            WebSettings settings = webView.getSettings();
            ActionUtil.applyHiddenSetting(settings);
            ActionUtil.removeUnsafeJsInterfaces(webView);
            ActionUtil.applyDefaultWebSettings(settings);


            // The helper is handed to HostJsScope through a static setter before the chrome client
            // bound to HostJsScope is installed.
            Activity activity = ActivityTracker.getActivity(context);
            webHelper = new WebViewHelper(activity, config);
            HostJsScope.setWebViewHelper(webHelper);
            Logger.d(tag, XorStringCodec._se_v1("").intern());

            injectJsInterface();
            webView.setWebViewClient(new WebViewClient());
            webView.setWebChromeClient(new JsChromeClient(XorStringCodec._se_v1("").intern(), HostJsScope.class, null, null));

            // The page loads last, so the clients and the injected object are in place when it
            // starts.
            webView.loadUrl(url);
            Logger.d(tag, XorStringCodec._se_v1("").intern() + url);

            return true;
        } catch (Throwable e) {
            Logger.w(tag, XorStringCodec._se_v1("").intern() + e.getMessage());
            return false;
        }
    }

    @Override
    public void onShow() {
        String tag = XorStringCodec._se_v1("").intern();
        try {
            if (webView != null) {
                // The WebView is removed from its parent before it is destroyed; if detaching
                // fails, the failure is logged and teardown continues.
                ViewParent parent = webView.getParent();
                if (parent != null) {
                    try {
                        Logger.d(tag, XorStringCodec._se_v1("").intern() + parent);
                        ((ViewGroup) parent).removeView(webView);
                    } catch (Throwable t) {
                        Logger.w(tag, XorStringCodec._se_v1("").intern());
                    }
                }

                WebSettings webSettings = webView.getSettings();
                webSettings.setJavaScriptEnabled(false);
                webView.clearCache(true);
                webView.clearHistory();
                webView.clearView();
                webView.removeAllViews();
                webView.clearSslPreferences();
                webView.destroy();
                webView = null;
            }
            // stopScheduler runs even when webView was already null.
            stopScheduler();

            Logger.d(tag, XorStringCodec._se_v1("").intern());
        } catch (Throwable throwable) {
            Logger.w(tag, XorStringCodec._se_v1("").intern() + throwable.getMessage());
        }
    }

    @Override
    public void onDismiss() {

    }
}
