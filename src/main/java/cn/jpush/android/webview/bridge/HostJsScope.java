package cn.jpush.android.webview.bridge;

import android.webkit.WebView;

// The calls a web in-app page may make (through JsChromeClient); each is handed to the current WebViewHelper.
public class HostJsScope {
    private static WebViewHelper helper;

    public static void setWebViewHelper(WebViewHelper webViewHelper) {
        helper = webViewHelper;
    }

    public static void close(WebView webView) {
        if (helper != null) {
            helper.close();
        }
    }

    public static boolean click(WebView webView, String target) {
        return helper != null && helper.click(target);
    }
}
