package cn.jpush.android.webview.bridge;

import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Method;

// Lets a page call the static methods of a scope class: prompt() with {"method": name, "args": [...]} as
// message; each method takes the WebView and then string arguments. Once loaded the page gets readyScript.
public class JsChromeClient extends WebChromeClient {
    private final String injectedName;
    private final Class<?> scope;
    private final String readyScript;
    /**
     * Handles every prompt this client cannot dispatch; may be null, in which case such prompts
     * are cancelled.
     */
    private final WebChromeClient fallback;

    public JsChromeClient(String injectedName, Class<?> scope, String readyScript, WebChromeClient fallback) {
        this.injectedName = injectedName;
        this.scope = scope;
        this.readyScript = readyScript;
        this.fallback = fallback;
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        try {
            JSONObject call = new JSONObject(message);
            String name = call.getString("method");
            JSONArray args = call.optJSONArray("args");
            int count = args == null ? 0 : args.length();
            // getMethods lists public methods, inherited ones included; whichever match comes
            // first in its order is invoked.
            for (Method method : scope.getMethods()) {
                Class<?>[] types = method.getParameterTypes();
                // A match needs count+1 parameters with WebView first. For example,
                // {"method":"click","args":["x"]} gives count 1 and matches click(WebView,
                // String). Later parameter types are not checked: a non-String one makes invoke
                // throw, and the catch sends the prompt to the fallback.
                if (!method.getName().equals(name) || types.length != count + 1 || types[0] != WebView.class) {
                    continue;
                }
                Object[] values = new Object[count + 1];
                values[0] = view;
                for (int i = 0; i < count; i++) {
                    // JSON null becomes Java null; numbers and booleans arrive as their string
                    // forms through getString.
                    values[i + 1] = args.isNull(i) ? null : args.getString(i);
                }
                // The null receiver works only for static methods; an instance method throws here
                // and falls through to the fallback.
                Object ret = method.invoke(null, values);
                // A void or null return confirms with an empty string.
                result.confirm(ret == null ? "" : String.valueOf(ret));
                return true;
            }
        } catch (Throwable ignored) {
        }
        if (fallback != null) {
            return fallback.onJsPrompt(view, url, message, defaultValue, result);
        }
        result.cancel();
        return true;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        // Runs readyScript each time progress reports 100; a null or empty script is skipped.
        if (newProgress == 100 && readyScript != null && readyScript.length() > 0) {
            view.evaluateJavascript(readyScript, null);
        }
    }

    public String getInjectedName() {
        return injectedName;
    }
}
