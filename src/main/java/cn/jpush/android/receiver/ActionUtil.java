/*
 * Static helpers for a push client: converting between Intent and Bundle, comparing dotted version
 * strings, finding declared components, checking permissions and network state, hardening WebView
 * settings, probing a URL's Content-Type, hex digests, and looking up process, launcher and
 * foreground activity. Most methods catch Throwable and fall back to null, false, "" or a default
 * instead of throwing. Several static caches (app label, manufacturer, process name, main-process
 * flag, a system property) fill on first success and are reused afterwards. checkUrlContentType
 * with shouldExclusion true writes a URL's Content-Type into webUrlContentTypeMap, and
 * popContentType later reads and removes it, so a caller probes a URL before popping its type.
 */
package cn.jpush.android.receiver;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import apkmanager.stringen.v1.XorStringCodec;

import cn.jpush.android.helper.JCoreHelper;
import cn.jpush.android.helper.Logger;
import cn.jpush.android.local.JPushConstants;
import cn.jpush.android.service.JNotifyActivity;
import cn.jpush.android.ui.PopWinActivity;
import cn.jpush.android.ui.PushActivity;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ActionUtil {
    /**
     * Holds the exact Content-Type strings that isAllowedContentType accepts. The static block
     * fills it with four entries, and the shown code only reads it after that.
     */
    private static List<String> sWebDomainWhitelist = new ArrayList<>();

    static {
        sWebDomainWhitelist.add(XorStringCodec.xorTransform("").intern());
        sWebDomainWhitelist.add(XorStringCodec.xorTransform("").intern());
        sWebDomainWhitelist.add(XorStringCodec.xorTransform("").intern());
        sWebDomainWhitelist.add(XorStringCodec.xorTransform("").intern());
    }

    // 用于跟踪URL和Content-Type的映射关系，使用LinkedHashMap保持插入顺序
    private static LinkedHashMap<String, String> webUrlContentTypeMap = new LinkedHashMap<>();

    /**
     * Null until the first isMainProcess call, which then fixes the answer for the life of the
     * process.
     */
    private static Boolean cachedMainProcessFlag = null;

    public static int compareVersionTuples(String version1, String version2) {
        String versionDelimiter = XorStringCodec.xorTransform("").intern();
        int result = 0;
        // Equal strings return 0 at once, before any split or parse.
        if (version1.equals(version2)) {
            return result;
        } else {
            try {
                String[] version1SegmentArray = version1.split(versionDelimiter);
                String[] version2SegmentArray = version2.split(versionDelimiter);
                // 消除长度的差距
                if (version1SegmentArray.length > version2SegmentArray.length) {
                    // Arrays.copyOf pads the shorter array with nulls, and the loop reads a null
                    // as 0. So segments [1,2] against [1,2,0] give 0, and [1,2] against [1,2,3]
                    // give -1 at the third segment.
                    version2SegmentArray = Arrays.copyOf(version2SegmentArray, version1SegmentArray.length);
                } else if (version1SegmentArray.length < version2SegmentArray.length) {
                    version1SegmentArray = Arrays.copyOf(version1SegmentArray, version2SegmentArray.length);
                }

                for (int segmentIndex = 0; segmentIndex < version1SegmentArray.length; ++segmentIndex) {

                    // An empty or padded segment counts as 0. A non-numeric segment makes
                    // Long.parseLong throw, which sends control to the catch below.
                    long version1Segment = TextUtils.isEmpty(version1SegmentArray[segmentIndex]) ? 0 : Long.parseLong(version1SegmentArray[segmentIndex]);
                    long version2Segment = TextUtils.isEmpty(version2SegmentArray[segmentIndex]) ? 0 : Long.parseLong(version2SegmentArray[segmentIndex]);

                    // Only the sign of the first differing segment matters, so the result here is
                    // always -1, 0 or 1.
                    long difference = version1Segment - version2Segment;
                    if (difference > 0) {
                        return 1;
                    }
                    if (difference < 0) {
                        return -1;
                    }
                }
                return result;
            } catch (Throwable e) {
                // The lexicographic fallback returns String.compareTo's raw value, which can be
                // any int rather than just -1, 0 or 1.
                return version1.compareTo(version2);
            }
        }
    }

    /**
     * 扩展的intent.putExtra方法，将bundle中的数据按照规则重新封装到intent中去
     *
     * @param bundle
     * @return
     */
    public static Intent intentFromBundle(Bundle bundle) {
        // Never returns null; a null bundle yields an empty Intent.
        Intent intent = new Intent();

        if (bundle == null) {
            return intent;
        }

        try {
            // action
            String action = bundle.getString(XorStringCodec.xorTransform("").intern());
            if (!TextUtils.isEmpty(action)) {
                intent.setAction(action);
            }

            // Data is set before the type step at the end, because Intent.setData clears any type
            // already set.
            Uri data = bundle.getParcelable(XorStringCodec.xorTransform("").intern());
            if (data != null) {
                intent.setData(data);
            }

            // categories
            String[] categoryArray = bundle.getStringArray(XorStringCodec.xorTransform("").intern());
            if (categoryArray != null && categoryArray.length > 0) {
                for (String category : categoryArray) {
                    intent.addCategory(category);
                }
            }

            // component
            Parcelable component = bundle.getParcelable(XorStringCodec.xorTransform("").intern());
            if (component != null) {
                // A value of another class under this key throws ClassCastException. The outer
                // catch then stops all later steps, leaving the intent only partly filled.
                intent.setComponent((ComponentName) component);
            }

            // extras
            intent.putExtras(bundle);

            // intent flags
            int intentFlags = bundle.getInt(XorStringCodec.xorTransform("").intern());
            // Bundle.getInt gives 0 when the key is absent, and setFlags replaces flags rather
            // than adding them. By this point putExtras has already copied every bundle entry,
            // including the keys read above, into the extras.
            intent.setFlags(intentFlags);

            // package
            String packageName = bundle.getString(XorStringCodec.xorTransform("").intern());
            if (!TextUtils.isEmpty(packageName)) {
                intent.setPackage(packageName);
            }

            // type
            String type = bundle.getString(XorStringCodec.xorTransform("").intern());
            if (!TextUtils.isEmpty(type)) {
                // setDataAndType keeps both values, whereas setType alone would clear the data set
                // earlier.
                intent.setDataAndType(intent.getData(), type);
            }

        } catch (Throwable e) {
            // ignore
        }

        return intent;
    }

    /**
     * 扩展的Intent.parseUri方法
     *
     * @param uri
     * @param flags
     * @return
     * @throws URISyntaxException
     */
    public static Intent parseIntentUri(String uri, int flags) throws URISyntaxException {
        Intent intent = null;

        // An empty or null uri returns null without parsing. A malformed one makes Intent.parseUri
        // throw URISyntaxException to the caller.
        if (TextUtils.isEmpty(uri)) {
            return intent;
        }

        intent = Intent.parseUri(uri, flags);

        // 清除一些多于的默认
        intent.addCategory(XorStringCodec.xorTransform("").intern());
        // Clearing the component and selector means the returned intent resolves only by its
        // action, categories and data, whatever component or selector the URI named.
        intent.setComponent(null);
        intent.setSelector(null);

        return intent;
    }

    // 查找指定包下的指定类型的组件
    public static ComponentInfo findComponentInfo(Context context, String targetPackage, Class<?> targetClass) {
        // Picks the PackageInfo flag from targetClass's base type, fetches that component list for
        // targetPackage, and returns the first entry whose class is targetClass or a subclass.
        // Returns null on bad arguments, a failed lookup or no match.
        String tag = XorStringCodec.xorTransform("").intern();
        if (context == null || TextUtils.isEmpty(targetPackage)
                || targetClass == null) {
            Logger.w(tag, XorStringCodec.xorTransform("").intern() + context + XorStringCodec.xorTransform("").intern() + targetPackage + XorStringCodec.xorTransform("").intern() + targetClass);
            return null;
        }

        try {
            // The flag stays 0 when targetClass extends none of the four component types. The
            // switch then matches no case, the list stays null and the method returns null.
            int flagBitmask = 0;
            if (Service.class.isAssignableFrom(targetClass)) {
                flagBitmask = PackageManager.GET_SERVICES;
            } else if (BroadcastReceiver.class.isAssignableFrom(targetClass)) {
                flagBitmask = PackageManager.GET_RECEIVERS;
            } else if (Activity.class.isAssignableFrom(targetClass)) {
                flagBitmask = PackageManager.GET_ACTIVITIES;
            } else if (ContentProvider.class.isAssignableFrom(targetClass)) {
                flagBitmask = PackageManager.GET_PROVIDERS;
            }

            PackageInfo packageInfo = JCoreHelper.getPackageInfo(context, targetPackage, flagBitmask);
            if (packageInfo == null) {
                return null;
            }

            ComponentInfo[] componentScanList = null;
            switch (flagBitmask) {
                case PackageManager.GET_ACTIVITIES:
                    componentScanList = packageInfo.activities;
                    break;
                case PackageManager.GET_RECEIVERS:
                    componentScanList = packageInfo.receivers;
                    break;
                case PackageManager.GET_SERVICES:
                    componentScanList = packageInfo.services;
                    break;
                case PackageManager.GET_PROVIDERS:
                    componentScanList = packageInfo.providers;
                    break;
            }

            if (componentScanList == null) {
                return null;
            }

            Class<?> loadedComponentClass;
            for (ComponentInfo componentInfo : componentScanList) {
                try {
                    // initialize=false loads the class without running its static initializers.
                    // Using targetClass's class loader makes isAssignableFrom compare classes from
                    // the same loader; an entry whose class cannot load is skipped.
                    loadedComponentClass = Class.forName(componentInfo.name, false, targetClass.getClassLoader());
                    // Declaration order decides between several matches, since the loop returns
                    // the first hit.
                    if (targetClass.isAssignableFrom(loadedComponentClass)) {
                        return componentInfo;
                    }
                } catch (Throwable e) {
                    // ignore
                }
            }
        } catch (Throwable e) {
            Logger.ww(tag, XorStringCodec.xorTransform("").intern() + e.getMessage());
        }

        return null;
    }

    /**
     * Bundle扩展，从一个intent中提取出bundle
     *
     * @param intent
     * @return
     */
    public static Bundle bundleFromIntent(Intent intent) {
        // Never returns null; a null intent gives an empty bundle.
        Bundle bundle = new Bundle();
        if (intent == null) {
            return bundle;
        }

        try {
            // action
            String intentAction = intent.getAction();
            if (!TextUtils.isEmpty(intentAction)) {
                bundle.putString(XorStringCodec.xorTransform("").intern(), intentAction);
            }

            Uri intentData = intent.getData();
            if (intentData != null) {
                bundle.putParcelable(XorStringCodec.xorTransform("").intern(), intentData);
            }

            // categories
            Set<String> categorySet = intent.getCategories();
            if (categorySet != null && categorySet.size() > 0) {
                bundle.putStringArray(XorStringCodec.xorTransform("").intern(), categorySet.toArray(new String[0]));
            }

            // component
            ComponentName componentName = intent.getComponent();
            if (componentName != null) {
                bundle.putParcelable(XorStringCodec.xorTransform("").intern(), componentName);
            }

            // extras
            Bundle extras = intent.getExtras();
            if (extras != null) {
                // putAll runs after action, data, categories and component, so an extra with one
                // of those keys overwrites them. Flags, package and type are written afterwards
                // and win over same-named extras.
                bundle.putAll(extras);
            }

            // flags
            bundle.putInt(XorStringCodec.xorTransform("").intern(), intent.getFlags());

            // package
            String packageName = intent.getPackage();
            if (!TextUtils.isEmpty(packageName)) {
                bundle.putString(XorStringCodec.xorTransform("").intern(), packageName);
            }

            // type
            String inboundType = intent.getType();
            if (!TextUtils.isEmpty(inboundType)) {
                bundle.putString(XorStringCodec.xorTransform("").intern(), inboundType);
            }
        } catch (Throwable e) {
            // ignore
        }

        return bundle;
    }

    /**
     * 获取指定url的content-type
     *
     * @param url
     * @return 如果content-type不存在，则返回空
     */
    public static String popContentType(String url) {
        // Reading and removing together make each stored type a one-shot value: a second call for
        // the same URL returns null. The result is null, not "", when the URL was never cached; ""
        // comes back only when something throws.
        try {
            String value = webUrlContentTypeMap.get(url);
            // 从map中移除
            webUrlContentTypeMap.remove(url);

            return value;
        } catch (Throwable e) {
            // ignore
        }

        return "";
    }

    public static String digestBytes(byte[] dataBytes) {
        // Null input and any failure, such as an unavailable algorithm, both give null.
        if (dataBytes == null)
            return null;

        try {
            // A fresh MessageDigest per call keeps calls from sharing digest state.
            MessageDigest messageDigest = MessageDigest.getInstance(CryptoUtil.DIGEST_ALGORITHM);
            messageDigest.update(dataBytes);
            byte[] digestResult = messageDigest.digest();

            // Each digest byte becomes two characters through appendHexByte.
            return bytesToHex(digestResult);
        } catch (Throwable e) {
            // ignore
        }

        return null;
    }

    private static List<String> filterDeniedPermissions(Context context, List<String> permissionList) {
        // Returns null, not an empty list, for null or empty input. The result is otherwise the
        // sublist that isPermissionGranted rejects, which can also be empty, so callers check for
        // both.
        if (permissionList == null || permissionList.size() == 0)
            return null;

        List<String> deniedPermissions = new ArrayList<>();
        for (String permission : permissionList) {
            if (!ActionUtil.isPermissionGranted(context, permission)) {
                deniedPermissions.add(permission);
            }
        }

        return deniedPermissions;
    }

    public static void sendBroadcastToReceivers(Context context, Intent intent, String requiredPermission) {
        if (intent == null)
            return;
        String intentAction = intent.getAction();
        // Only two specific actions pass; any other action, including null, returns silently
        // without a log.
        if (!XorStringCodec.xorTransform("").intern().equals(intentAction)
                && !XorStringCodec.xorTransform("").intern().equals(intentAction)) {
            return;
        }
        // The permission filter is applied during receiver lookup, so only receivers whose package
        // holds requiredPermission come back.
        List<String> receiverClassNames = queryReceiverClassNames(context, intent, requiredPermission);

        String tag = XorStringCodec.xorTransform("").intern();
        if (receiverClassNames == null || receiverClassNames.isEmpty()) {
            Logger.ww(tag, XorStringCodec.xorTransform("").intern() + intent.getAction());
            return;
        }
        for (String className : receiverClassNames) {
            try {
                // Each receiver gets its own clone, so the explicit component set next never leaks
                // into the caller's intent or into the next send.
                Intent cloneIntent = (Intent) intent.clone();
                // Pairing this app's package with the resolved class name makes each send an
                // explicit broadcast aimed at one receiver.
                cloneIntent.setComponent(new ComponentName(context.getPackageName(), className)); // 设置接收者
                // With no permission a plain broadcast is sent; otherwise the receiving side must
                // hold requiredPermission.
                if (TextUtils.isEmpty(requiredPermission)) {
                    context.sendBroadcast(cloneIntent);
                } else {
                    context.sendBroadcast(cloneIntent, requiredPermission);
                }
            } catch (Exception e) {
                // A failed send is logged and the loop moves on to the remaining receivers.
                Logger.ww(tag, XorStringCodec.xorTransform("").intern() + e.getMessage() + XorStringCodec.xorTransform("").intern() + intent.getAction());
            }
        }
    }

    public static void applyHiddenSetting(WebSettings paramWebViewSettings) {
        String tag = XorStringCodec.xorTransform("").intern();
        try {
            Logger.d(tag, XorStringCodec.xorTransform("").intern());
            // File access is turned off before the reflective step, so it stays off even when that
            // step fails.
            paramWebViewSettings.setAllowFileAccess(false);
            // The class and method names are decoded from byte arrays on every call, and the
            // method is looked up with one boolean parameter and invoked with true. Any failure,
            // including a missing class or method, is caught and logged.
            Class<?> clazz = Class.forName(BaseProtocol.decode(classNameBytes));
            Method declaredMethod = clazz.getMethod(BaseProtocol.decode(methodNameBytes), boolean.class);
            declaredMethod.invoke(paramWebViewSettings, true);
        } catch (Throwable e) {
            Logger.w(tag, XorStringCodec.xorTransform("").intern() + e.getMessage());
        }
    }

    public static void removeUnsafeJsInterfaces(WebView webView) {
        try {
            // 移除暴露的 JavaScript 接口
            webView.removeJavascriptInterface(XorStringCodec.xorTransform("").intern());
            webView.removeJavascriptInterface(XorStringCodec.xorTransform("").intern());
            webView.removeJavascriptInterface(XorStringCodec.xorTransform("").intern());
            // MIXED_CONTENT_NEVER_ALLOW stops an HTTPS page from loading HTTP subresources.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        } catch (Throwable e) {
            String errMsg;
            errMsg = XorStringCodec.xorTransform("").intern() + e;
            Logger.e(XorStringCodec.xorTransform("").intern(), errMsg);

            // The listener is registered only when the direct calls above throw. It runs on every
            // attach to a window, and its own failures are only logged.
            webView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    WebSettings webSettings = webView.getSettings();
                    if (webSettings == null) {
                        return;
                    }

                    try {
                        // getDeclaredMethod looks only at methods declared on the settings
                        // object's runtime class, not inherited ones, and throws rather than
                        // returning null when none is found.
                        Method method = webSettings.getClass().getDeclaredMethod(XorStringCodec.xorTransform("").intern(), new Class[]{String.class});
                        if (method != null) {
                            method.invoke(webView, XorStringCodec.xorTransform("").intern());
                            method.invoke(webView, XorStringCodec.xorTransform("").intern());
                            method.invoke(webView, XorStringCodec.xorTransform("").intern());
                        }
                    } catch (Throwable ex) {
                        String exMsg;
                        exMsg = XorStringCodec.xorTransform("").intern() + ex;
                        Logger.e(XorStringCodec.xorTransform("").intern(), exMsg);
                    }
                }

                @Override
                public void onViewDetachedFromWindow(View v) {

                }
            });
        }
    }

    private static void appendHexByte(StringBuffer stringBuffer, byte dataByte) {
        // hexChars must hold at least 16 characters, because both nibble indexes run from 0 to 15.
        String hexChars = XorStringCodec.xorTransform("").intern();

        // Byte shifts sign-extend, so the 0x0f mask is needed. For byte -1 (0xFF), >> 4 gives -1
        // and the mask makes it 15; for 0x3A the indexes are 3 and 10.
        stringBuffer.append(hexChars.charAt((dataByte >> 4) & 0x0f))
                .append(hexChars.charAt(dataByte & 0x0f));
    }

    /**
     * External Storage是否可用
     *
     * @return
     */
    public static boolean isExternalStorageMounted() {
        String tag = XorStringCodec.xorTransform("").intern();
        boolean result = false;
        try {
            String state = Environment.getExternalStorageState();

            // Only an exact match with the expected state counts; any other state, or an
            // exception, leaves false and logs it.
            result = state.equals(XorStringCodec.xorTransform("").intern());
        } catch (Throwable e) {
            Logger.w(tag, XorStringCodec.xorTransform("").intern() + e);
        }

        if (!result) {
            Logger.d(tag, XorStringCodec.xorTransform("").intern());
        }

        return result;
    }

    public static boolean isNetworkConnected(Context context) {
        // False when there is no active network, when it is not connected, or when anything
        // throws, such as a null context.
        NetworkInfo networkInfo = null;
        boolean connected = false;
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(XorStringCodec.xorTransform("").intern());
            networkInfo = connectivityManager.getActiveNetworkInfo();
            connected = networkInfo != null && networkInfo.isConnected();
        } catch (Throwable e) {
        }
        return connected;
    }


    public static boolean isActivityRegistered(Context context, Class<?> activityClass) {

        if (context == null) {
            return false;
        }

        boolean result = false;
        try {

            // An explicit intent resolves only when the activity class is declared in the
            // manifest.
            result = context.getPackageManager().resolveActivity(new Intent(context, activityClass), 0) != null;

            // The fallback scans this package's declared activities for the class or a subclass of
            // it, so a declared subclass also counts as registered.
            if (!result) {
                // 再次尝试
                result = findComponentInfo(context, context.getPackageName(), activityClass) != null;
            }

        } catch (Throwable e) {
            String errMsg = XorStringCodec.xorTransform("").intern() + e.getMessage();
            Logger.dd(XorStringCodec.xorTransform("").intern(), errMsg);
        }

        return result;
    }

    public static boolean isPermissionGranted(Context context, String androidPermission) {
        String tag = XorStringCodec.xorTransform("").intern();
        String fmt = XorStringCodec.xorTransform("").intern();
        boolean result = false;
        try {
            // The branch follows the app's targetSdkVersion, not the device's SDK level.
            int targetSDKVersion = context.getApplicationInfo().targetSdkVersion;

            if (targetSDKVersion >= Build.VERSION_CODES.M) {
                result = (context.checkSelfPermission(androidPermission) == PackageManager.PERMISSION_GRANTED);
            } else {
                // Below M the answer comes from AppOps. noteProxyOpNoThrow returns a mode instead
                // of throwing, and a permission with no matching op is treated as granted.
                String op = AppOpsManager.permissionToOp(androidPermission);
                if (op != null) {
                    AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(XorStringCodec.xorTransform("").intern());
                    result = appOpsManager.noteProxyOpNoThrow(op, context.getPackageName()) == AppOpsManager.MODE_ALLOWED;
                } else {
                    result = true;
                }
            }

            // Every call logs its outcome.
            Logger.w(tag, fmt + (result ? XorStringCodec.xorTransform("").intern() : XorStringCodec.xorTransform("").intern()));

        } catch (Throwable e) {
            // Any exception leaves the result false.
            Logger.w(tag, XorStringCodec.xorTransform("").intern() + e.getMessage());
        }
        return result;
    }

    public static boolean isAppOrUrlAvailable(Context context, String appPackName, String appUrlScheme) {

        // An installed package short-circuits to true. Otherwise the answer depends on resolving
        // appUrlScheme, restricted to appPackName when one is given.
        boolean appAvailable = isPackageInstalled(context, appPackName);
        if (appAvailable) {
            return true;
        }

        String tip = XorStringCodec.xorTransform("").intern() + appPackName;
        Logger.d(XorStringCodec.xorTransform("").intern(), tip);

        try {
            return canResolveUri(context, appPackName, appUrlScheme);
        } catch (Throwable e) {
            return false;
        }
    }

    // true表示type符合要求
    public static boolean checkUrlContentType(String targetUrl, boolean shouldExclusion) {
        String tag = XorStringCodec.xorTransform("").intern();
        String mismatchFmt = XorStringCodec.xorTransform("").intern();
        String recordFmt = XorStringCodec.xorTransform("").intern();
        // Empty or null URLs return false without touching the network.
        if (TextUtils.isEmpty(targetUrl)) {
            return false;
        }

        HttpURLConnection con = null;
        try {
            URL url = new URL(targetUrl);
            // openConnection does not connect; getContentType sends the request and blocks. On
            // Android's main thread it throws NetworkOnMainThreadException, which the catch turns
            // into false.
            con = (HttpURLConnection) url.openConnection();

            String contentType = con.getContentType();
            Logger.v(tag, recordFmt + contentType);
            // The match is exact and whole-string. A header with a charset parameter matches only
            // if that full string is in the list.
            if (isAllowedContentType(contentType)) {
                if (shouldExclusion) {
                    // Caching happens only on a match with shouldExclusion true, and
                    // cacheContentType keeps the first type recorded per URL.
                    cacheContentType(targetUrl, contentType);
                }
                return true;
            } else {
                Logger.ke(tag, mismatchFmt + contentType);
            }

        } catch (Throwable e) {

        } finally {
            // The connection is disconnected in finally on every path, including success and
            // failure.
            try {
                if (con != null) {
                    con.disconnect();
                }
            } catch (Throwable ex) {

            }
        }
        return false;
    }

    /**
     * Empty means not loaded yet. A failed or empty lookup leaves it empty, so the next call tries
     * again.
     */
    private static String appLabelCache = "";

    public static String getAppLabel(Context context) {
        // A cached non-empty label is returned without querying PackageManager again.
        if (!TextUtils.isEmpty(appLabelCache)) {
            return appLabelCache;
        }
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(), 0);
            appLabelCache = pm.getApplicationLabel(ai).toString();
        } catch (Throwable e) {
        }

        return appLabelCache;
    }

    /**
     * 截取最后的一段包名或其他
     *
     * @param originalText
     * @return
     */
    public static String extractLastSegment(String originalText) {
        if (TextUtils.isEmpty(originalText)) {
            return "";
        }
        try {
            String myString = originalText;
            // The text is cut at the first marker only when it sits after position 0. A marker at
            // position 0, or none at all, leaves the text whole.
            int endIndex = myString.indexOf(XorStringCodec.xorTransform("").intern());
            if (endIndex > 0) {
                myString = myString.substring(0, endIndex);
                if (TextUtils.isEmpty(myString)) {
                    return "";
                }
            }
            // The result starts at the last occurrence of the second marker and includes it. When
            // that marker is absent, lastIndexOf gives -1, substring throws, and the catch returns
            // "".
            int startIndex = myString.lastIndexOf(XorStringCodec.xorTransform("").intern());
            return myString.substring(startIndex);
        } catch (Throwable e) {

        }
        return "";
    }


    // 通过反射调用静态方法读取字符串，失败时返回默认值
    public static String invokeReflectiveString(String sysProName, String defValue) {
        try {

            // The class and its static (String, String) method are resolved once and kept in
            // static fields for later calls. Because a failed lookup leaves the field null, the
            // next call tries again.
            if (reflectedClass == null) {
                reflectedClass = Class.forName(XorStringCodec.xorTransform("").intern());
            }

            if (reflectedMethod == null) {
                reflectedMethod = reflectedClass.getMethod(XorStringCodec.xorTransform("").intern(), new Class[]{String.class, String.class});
            }

            // A null receiver means the method is invoked as static. Its result is cast to String.
            return (String) reflectedMethod.invoke(null, new Object[]{sysProName, defValue});
        } catch (Throwable e) {
            // Any failure, whether in lookup, invocation or cast, returns defValue unchanged.
            return defValue;
        }
    }

    /**
     * Lazily resolved by invokeReflectiveString and shared by all its callers.
     */
    private static Class<?> reflectedClass;
    private static Method reflectedMethod;

    /**
     * 字节数转字符串
     *
     * @param data
     * @return
     */
    public static String bytesToHex(byte[] data) {
        String result = "";
        if (data == null) {
            return result;
        }
        // Null returns "" above. The buffer is sized for two characters per byte, and an empty
        // array also gives "".
        StringBuffer hexValues = new StringBuffer(2 * data.length);

        for (int i = 0; i < data.length; ++i) {
            appendHexByte(hexValues, data[i]);
        }

        result = hexValues.toString();

        return result;
    }

    public static List<String> queryReceiverClassNames(Context context, Intent actionIntent, String permission) {
        // Never returns null. No matching receiver or a failure gives an empty list, and a failure
        // mid-loop keeps the names gathered so far.
        List<String> classNameList = new ArrayList<>();

        try {
            List<ResolveInfo> resolveInfos = context.getPackageManager().queryBroadcastReceivers(actionIntent, 0);
            PackageManager pkgManager = context.getPackageManager();
            for (ResolveInfo info : resolveInfos) {
                // Entries without activityInfo carry no receiver class and are skipped.
                if (info.activityInfo == null) {
                    continue;
                }

                String customClassName = info.activityInfo.name;
                // A receiver is kept when its name is non-empty and either no permission is
                // required or its package holds the permission according to
                // PackageManager.checkPermission.
                if (!TextUtils.isEmpty(customClassName)
                        && (TextUtils.isEmpty(permission) || PackageManager.PERMISSION_GRANTED == pkgManager.checkPermission(permission,
                        info.activityInfo.packageName))) {
                    classNameList.add(customClassName);
                }
            }
        } catch (Throwable e) {

        }

        return classNameList;
    }


    /**
     * 尝试通过系统的Launch Intent打开本应用
     *
     * @param tmpContext
     * @param strData 附加到启动 Intent 中的数据
     */
    public static void startLaunchActivityWithExtra(Context tmpContext, String strData) {
        try {

            // getLaunchIntent already adds FLAG_ACTIVITY_NEW_TASK, which lets startActivity work
            // from a non-Activity context such as a service or receiver.
            Intent mainIntent = getLaunchIntent(tmpContext);
            if (mainIntent != null) {

                // 将strData 的内容加入到 Activity 的Intent中
                if (!TextUtils.isEmpty(strData)) {
                    // The extra is attached only for non-empty data, so startLaunchActivity, which
                    // passes null, starts the app without it.
                    mainIntent.putExtra(XorStringCodec.xorTransform("").intern(), strData);
                }
                tmpContext.startActivity(mainIntent);

            }

        } catch (Throwable e) {
            // Failures, including a missing launch activity being started, are logged at debug
            // level and not rethrown.
            String errMsg = XorStringCodec.xorTransform("").intern() + e.getMessage();
            Logger.dd(XorStringCodec.xorTransform("").intern(), errMsg);
        }
    }

    // 通过反射调用 WebSettings 的隐藏设置
    public static void applyAlternateHiddenSetting(WebSettings paramWebViewSettings) {
        try {

            // Uses the same decoded class as applyHiddenSetting but a different method name, and
            // it does not touch file access. It is invoked with true, and failures are only
            // logged.
            Class<?> clazz = Class.forName(BaseProtocol.decode(classNameBytes));
            Method declaredMethod = clazz.getMethod(BaseProtocol.decode(altMethodNameBytes), boolean.class);
            declaredMethod.invoke(paramWebViewSettings, true);

        } catch (Throwable e) {
            String errMsg = XorStringCodec.xorTransform("").intern() + e.getMessage();
            Logger.w(XorStringCodec.xorTransform("").intern(), errMsg);
        }
    }

    /**
     * Decoded by BaseProtocol.decode each time a hidden-setting method runs. This class-name array
     * is shared by both methods, while the two arrays below hold one method name each.
     */
    private static final byte[] classNameBytes = new byte[]{};

    private static final byte[] methodNameBytes = new byte[]{};

    private static final byte[] altMethodNameBytes = new byte[]{};

    private static String manufacturerCache = "";

    // 获取设备厂商，结果会被缓存
    public static String getManufacturer() {
        // Caches Build.MANUFACTURER on first use. An empty value is not treated as cached and is
        // read again next time.
        if (!TextUtils.isEmpty(manufacturerCache)) {
            return manufacturerCache;
        }
        try {
            manufacturerCache = Build.MANUFACTURER;
        } catch (Throwable e) {
        }
        return manufacturerCache;
    }

    // 设置 WebView 的默认配置
    public static void applyDefaultWebSettings(WebSettings settings) {
        // Disables file access first, so it is in effect even if a later call throws out of this
        // method.
        settings.setAllowFileAccess(false);
        // A wide viewport together with overview mode lays the page out at its own viewport width
        // and zooms out to fit the screen.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setDomStorageEnabled(true);
        // Any failure inside the hidden setting is caught there, so the remaining settings still
        // apply.
        applyAlternateHiddenSetting(settings);
        settings.setDefaultTextEncodingName(XorStringCodec.xorTransform("").intern());
        // Pinch zoom is on through the built-in controls, while the on-screen zoom buttons stay
        // hidden.
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        // LOAD_NO_CACHE makes every load go to the network.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Form data and passwords are not saved by the WebView.
        settings.setSaveFormData(false);
        settings.setSavePassword(false);
    }

    /**
     * 将url及其content-type缓存到LinkedHashMap中
     */
    private static void cacheContentType(String url, String contentType) {
        try {
            // 只有当URL不存在时才添加，避免覆盖已有值
            if (!webUrlContentTypeMap.containsKey(url)) {
                webUrlContentTypeMap.put(url, contentType);
            }
        } catch (Throwable e) {
            // ignore
        }
    }

    /**
     * 是否在主进程中
     *
     * @param context
     * @return
     */
    public static boolean isMainProcess(Context context) {

        // The main process is the one whose name equals the package name. A null process name
        // compares unequal and caches false for the life of the process.
        if (cachedMainProcessFlag == null) {
            cachedMainProcessFlag = context.getPackageName().equals(getCurrentProcessName(context));
        }

        return cachedMainProcessFlag;
    }

    public static boolean isPackageInstalled(Context context, String appPack) {

        // Null or empty package names return false without a PackageManager call.
        if (TextUtils.isEmpty(appPack)) {
            return false;
        }

        // Flag 0 asks only for basic package info; a null result counts as not installed.
        PackageInfo packageInfo = JCoreHelper.getPackageInfo(context, appPack, 0);
        return packageInfo != null;
    }

    // 检查去除首尾空白后的文本是否匹配正则
    public static boolean matchesPattern(String text) {
        // Null or empty input returns false. Surrounding whitespace is ignored, and String.matches
        // requires the whole trimmed text to match.
        if (TextUtils.isEmpty(text))
            return false;
        text = text.trim();
        boolean matched = text.matches(XorStringCodec.xorTransform("").intern());
        if (!matched) {
            String errMsg = XorStringCodec.xorTransform("").intern() + text;
            Logger.w(XorStringCodec.xorTransform("").intern(), errMsg);
        }

        return matched;
    }

    /**
     * Cached value of one system property. Empty means not read yet, and an empty property is read
     * again on each call.
     */
    private static String VALUE = "";
    public static boolean isSystemPropertyValid(){
        String tag = XorStringCodec.xorTransform("").intern();
        String log1 = XorStringCodec.xorTransform("").intern();
        String log2 = XorStringCodec.xorTransform("").intern();
        try {
            String propertyValue = getSystemPropertyCached();
            Logger.d(tag, log2 + propertyValue);
            // Passes at once when the manufacturer equals a given name (ignoring case) or the
            // cached property starts with a given prefix. Otherwise a second property must be
            // present and non-blank.
            if (!Build.MANUFACTURER.equalsIgnoreCase(XorStringCodec.xorTransform("").intern()) && !propertyValue.startsWith(XorStringCodec.xorTransform("").intern())) {

                String otherValue = getSystemProperty(XorStringCodec.xorTransform("").intern());
                Logger.d(tag, log1 + otherValue);

                if (otherValue == null) return false;

                // A value made only of whitespace counts as missing.
                if (TextUtils.isEmpty(otherValue.trim())) return false;

            }
            return true;
        }catch (Throwable e){

        }
        // Reached only when something above throws, for example a null property value reaching
        // startsWith.
        return false;
    }

    public static String getSystemProperty(String sysProName) {
        // "" is the default, so a missing property or a failed reflective call both come back as
        // "".
        return invokeReflectiveString(sysProName, "");
    }

    /**
     * 使用反射获取 System Property
     *
     * @return
     */
    private static String getSystemPropertyCached() {
        // Only a non-empty value is served from the cache.
        if (!TextUtils.isEmpty(VALUE))
            return VALUE;

        VALUE = getSystemProperty(XorStringCodec.xorTransform("").intern());
        return VALUE;
    }

    /**
     * Null until the first successful lookup by getCurrentProcessName.
     */
    private static String processNameCache;

    /**
     * 获取当前进程名称
     *
     * @param context
     * @return
     */
    public static String getCurrentProcessName(Context context) {

        if (!TextUtils.isEmpty(processNameCache)) {
            return processNameCache;
        }

        try {

            // The name is resolved from the application context, so any Context works. On failure
            // it is logged and the old value, null or empty, is returned.
            processNameCache = ProcessNameUtils.getProcessName(JPushConstants.getAppContext(context));
        } catch (Throwable e) {
            String err = XorStringCodec.xorTransform("").intern() + e.getMessage();
            Logger.ww(XorStringCodec.xorTransform("").intern(), err);
        }

        return processNameCache;

    }

    public static String digestString(String text) {
        // Null and empty input both give null. Other text is encoded with the platform default
        // charset, which is UTF-8 on Android.
        if (text == null || "".equals(text)) {
            return null;
        }

        // 转码摘要
        return digestBytes(text.getBytes());
    }

    public static boolean hasActivityForAction(Context context, String actionName) {

        try {

            PackageManager pm = context.getPackageManager();
            // The intent needs an activity that handles this action and also declares this app's
            // package name as a category.
            Intent actionIntent = new Intent(actionName);
            actionIntent.addCategory(context.getPackageName());
            ResolveInfo ri = pm.resolveActivity(actionIntent, 0);
            return ri != null;

        } catch (Throwable e) {
            String errMsg = XorStringCodec.xorTransform("").intern() + e.getMessage();
            Logger.dd(XorStringCodec.xorTransform("").intern(), errMsg);
        }
        // Reached only on an exception, so a failed lookup counts as found and causes no warning
        // in checkRequiredComponents.
        return true;
    }

    public static String buildPackageKey(Context context, String keyPart) {
        // The key is the package name, a separator and keyPart, so each app gets its own key for
        // the same keyPart.
        return context.getPackageName() + XorStringCodec.xorTransform("").intern() + keyPart;
    }

    /**
     * 调用 WebView 的 setDataDirectorySuffix, Android 9.0以上才有
     *
     * @param context
     */
    public static void setWebViewDataDirectorySuffix(Context context) {
        String tag = XorStringCodec.xorTransform("").intern();
        String fmt = XorStringCodec.xorTransform("").intern();
        try {
            // WebView.setDataDirectorySuffix exists only from Android P, so earlier versions do
            // nothing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                String processName = getCurrentProcessName(context);
                String pkgName = context.getPackageName();
                if (processName != null && pkgName != null) {
                    // The main process keeps the default directory. Each other process uses its
                    // own process name as the suffix, because on P and later processes may not
                    // share one WebView data directory. The call must come before the process
                    // first uses a WebView; a late call throws, which is logged below.
                    if (!pkgName.equals(processName)) {
                        WebView.setDataDirectorySuffix(processName);
                        Logger.d(tag, fmt + processName);
                    }

                }
            }
        } catch (Throwable e) {
            String errMsg = XorStringCodec.xorTransform("").intern() + e;
            Logger.e(tag, errMsg);
        }
    }

    /**
     * 尝试通过系统的Launch Intent打开本应用
     *
     * @param context
     */
    public static void startLaunchActivity(Context context) {
        // Same as startLaunchActivityWithExtra with no extra data.
        startLaunchActivityWithExtra(context, null);
    }

    /**
     * 是否允许指定类型的content-type，内部使用
     */
    private static boolean isAllowedContentType(String contentType) {
        try {
            // Uses exact list membership, so a null header matches only if the list holds null.
            return sWebDomainWhitelist.contains(contentType);
        } catch (Throwable e) {
            // ignore
        }
        return false;
    }

    /*
     * 获取LaunchIntent
     * */
    public static Intent getLaunchIntent(Context context){
        String tag = XorStringCodec.xorTransform("").intern();
        Intent launchIntent = null;
        try {
            // 创建一个类别为CATEGORY_LAUNCHER的该包名的Intent

            PackageManager manager = context.getPackageManager();

            // The package name comes from the application context, so any Context of the app gives
            // the same launcher intent.
            String packageName = context.getApplicationContext().getPackageName();
            if (TextUtils.isEmpty(packageName)) {
                Logger.ww(tag, XorStringCodec.xorTransform("").intern());
                return null;
            }

            // getLaunchIntentForPackage returns null when the package has no launcher activity,
            // which is logged and returned as null.
            launchIntent = manager.getLaunchIntentForPackage(packageName);

            if (launchIntent == null) {
                Logger.ww(tag, XorStringCodec.xorTransform("").intern());
                return null;
            }

            // 在新任务中启动
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        } catch (Throwable e) {
            Logger.w(tag, XorStringCodec.xorTransform("").intern() + e.getMessage());
        }
        // An exception after the intent was obtained still returns it, possibly without the
        // new-task flag.
        return launchIntent;
    }

    public static boolean canResolveUri(Context context, String packName, String appUrlScheme) {

        String fmt = XorStringCodec.xorTransform("").intern();
        try {

            // An empty or null scheme returns false without building an intent.
            if (TextUtils.isEmpty(appUrlScheme)) {
                return false;
            }

            Logger.d(XorStringCodec.xorTransform("").intern(), fmt + appUrlScheme);

            Intent actionIntent = new Intent(XorStringCodec.xorTransform("").intern(), Uri.parse(appUrlScheme));
            // Restricting to packName means only that app's activities can satisfy the check.
            if (!TextUtils.isEmpty(packName)) {
                actionIntent.setPackage(packName);
            }
            // resolveActivity is also non-null when several activities match, so any handler
            // counts as available.
            ResolveInfo ri = context.getPackageManager().resolveActivity(actionIntent, 0);
            return ri != null;

        } catch (Throwable e) {
        }
        return false;
    }

    public static boolean checkRequiredComponents(Context context) {

        String detect = XorStringCodec.xorTransform("").intern();

        String tag = XorStringCodec.xorTransform("").intern();
        Logger.dd(tag, detect);

        // A missing PushActivity or PopWinActivity is only logged and does not change the result.
        boolean isPushActRegistered = ActionUtil.isActivityRegistered(context, PushActivity.class);
        if (!isPushActRegistered) {
            Logger.ww(tag, XorStringCodec.xorTransform("").intern() + PushActivity.class.getCanonicalName());
            Logger.ww(tag, XorStringCodec.xorTransform("").intern());
        }

        boolean isPopWinActRegistered = ActionUtil.isActivityRegistered(context, PopWinActivity.class);
        if (!isPopWinActRegistered) {
            Logger.ww(tag, XorStringCodec.xorTransform("").intern() + PopWinActivity.class.getCanonicalName());
            Logger.ww(tag, XorStringCodec.xorTransform("").intern());
        }

        String targetAction = XorStringCodec.xorTransform("").intern();
        // A missing handler for this action is likewise only a warning.
        if (!hasActivityForAction(context, targetAction)) {
            Logger.w(tag, XorStringCodec.xorTransform("").intern());
        }

        // A failed checkJNotifyActivity is a hard failure, and a missing message receiver class,
        // checked next, is another. Only these two make the method return false.
        boolean rst = checkJNotifyActivity(context);
        if (!rst) {
            return false;
        }

        boolean receiverDefined = !TextUtils.isEmpty(JPushConstants.getMessageReceiverClass(context));
        if (!receiverDefined) {
            Logger.ke(tag, XorStringCodec.xorTransform("").intern());
            return false;
        }

        return true;
    }

    public static boolean checkJNotifyActivity(Context context) {
        // 检查用户是否定义
        String tag = XorStringCodec.xorTransform("").intern();
        // The result stays false unless every check below passes: the activity resolves, its theme
        // matches, and the second intent resolves.
        String versionFmt = XorStringCodec.xorTransform("").intern();
        String missingFmt = XorStringCodec.xorTransform("").intern();
        boolean result = false;
        try {
            if (context == null) {
                return false;
            }
            String packName = context.getPackageName();
            PackageManager packageManager = context.getPackageManager();
            Intent actionIntent = new Intent(context, JNotifyActivity.class);
            ResolveInfo resolveInfo = packageManager.resolveActivity(actionIntent, 0);
            // A missing activity is logged and falls through to return false.
            if (resolveInfo == null) {
                String errMsg = missingFmt + JNotifyActivity.class.getCanonicalName() + XorStringCodec.xorTransform("").intern();
                Logger.ke(tag, errMsg);

            } else { // 已经定义,更严格的版本检测

                int jcoreSdkVersionInteger = JCoreHelper.getJCoreSDKVersionInt();

                // The version check only logs. It fires when the core's version int is below 336
                // and SDK_VERSION_CODE is at least 483.
                int deprecatedJCoreBoundary = 335 + 1;
                if (jcoreSdkVersionInteger < deprecatedJCoreBoundary && JPushConstants.SDK_VERSION_CODE >= (480 + 3)) {
                    String errMsg = versionFmt + JPushConstants.SDK_VERSION_CODE + XorStringCodec.xorTransform("").intern();
                    Logger.ke(tag, errMsg);
                }

                // 但是自定义 theme 错误，也不会显示弹窗
                int userDefinedActThemeID = resolveInfo.activityInfo.theme;
                // The declared theme must equal the resource id that getIdentifier finds by name
                // in this app's package. A mismatch returns false at once.
                int jpushActThemeID = context.getResources().getIdentifier(XorStringCodec.xorTransform("").intern(), XorStringCodec.xorTransform("").intern(), packName);
                if (jpushActThemeID != userDefinedActThemeID) {
                    Logger.ke(tag, XorStringCodec.xorTransform("").intern());
                    return false;
                }

                // 检查点击穿透
                Intent broadIntent = new Intent();
                // The second intent carries one action and two categories, the second being the
                // package name, and must resolve to an activity. If not, four error lines are
                // logged and the result stays false.
                broadIntent.setAction(XorStringCodec.xorTransform("").intern());
                broadIntent.addCategory(XorStringCodec.xorTransform("").intern());
                broadIntent.addCategory(context.getPackageName());

                resolveInfo = packageManager.resolveActivity(broadIntent, 0);
                if (resolveInfo == null) {
                    Logger.ke(tag, XorStringCodec.xorTransform("").intern()
                    );
                    Logger.ke(tag, XorStringCodec.xorTransform("").intern()
                    );
                    Logger.ke(tag, XorStringCodec.xorTransform("").intern()
                    );
                    Logger.ke(tag, XorStringCodec.xorTransform("").intern()
                    );
                } else {
                    result = true;
                }

            }
        } catch (Throwable e) {
            String errMsg = XorStringCodec.xorTransform("").intern() + e.getMessage();
            Logger.kd(tag, errMsg);
        }
        return result;
    }

    public static boolean isAppInForeground(Context context) {
        // The context is not used. The answer comes only from the shared flag, where 0 means
        // foreground.
        return JPushConstants.isForeGround == 0;
    }

    /**
     * 获取当前处于前台的本应用 Activity，优先使用缓存，否则通过反射查找
     *
     * @param context
     * @return
     */
    public static Activity findForegroundActivity(Context context) {

        // Returns the tracked activity when there is one. Otherwise it reads the runtime's
        // activity records by reflection and returns the first record not marked paused, or null.
        String tag = XorStringCodec.xorTransform("").intern();
        try {

            // 优先使用缓存
            Activity cachedActivity = cn.jpush.android.activity.ActivityTracker.getCurrentActivity();
            // The cached activity is returned without checking its package.
            if (cachedActivity != null) {
                return cachedActivity;
            }

            if (context != null) {

                // Reflection steps: call a static no-argument getter for the instance, then read a
                // declared Map field from it. Any missing member throws into the catch, which logs
                // and returns null.
                Class<?> clazz = Class.forName(XorStringCodec.xorTransform("").intern());

                Method getInstanceMethod = clazz.getMethod(XorStringCodec.xorTransform("").intern(), new Class[]{});
                Object activityThreadInstance = getInstanceMethod.invoke(null, new Object[]{});

                Field mActivitiesField = clazz.getDeclaredField(XorStringCodec.xorTransform("").intern());
                mActivitiesField.setAccessible(true);

                Map mActivities = (Map) mActivitiesField.get(activityThreadInstance);

                if (mActivities == null) {
                    Logger.w(tag, XorStringCodec.xorTransform("").intern());

                    return null;

                } else {
                    // Only the first record whose boolean flag is false is decisive. Its activity
                    // is returned, or null if it is null or belongs to another package, and later
                    // records are never examined.
                    for (Object targetObj : mActivities.values()) {

                        Class activityRecordClazz = targetObj.getClass();
                        Field isPausedField = activityRecordClazz.getDeclaredField(XorStringCodec.xorTransform("").intern());
                        isPausedField.setAccessible(true);
                        if (isPausedField.getBoolean(targetObj)) {
                            continue;
                        }
                        //Activity在这个里面
                        Field contextField = activityRecordClazz.getDeclaredField(XorStringCodec.xorTransform("").intern());
                        contextField.setAccessible(true);

                        Activity result = (Activity) contextField.get(targetObj);

                        if (result == null) {
                            Logger.w(tag, XorStringCodec.xorTransform("").intern());
                            return null;
                        }

                        if (!result.getPackageName().equals(context.getPackageName())) {
                            Logger.w(tag, XorStringCodec.xorTransform("").intern() + result.getPackageName() + XorStringCodec.xorTransform("").intern() + context.getPackageName());
                            return null;
                        }

                        Logger.d(tag, XorStringCodec.xorTransform("").intern() + result.getLocalClassName());

                        return result;
                    }

                }
            }

        } catch (Throwable e) {
            Logger.w(tag, XorStringCodec.xorTransform("").intern() + e.getMessage());
        }

        return null;
    }

    /**
     * The permission requested at runtime on Android 13 and later.
     */
    private static String postNotificationPermission = XorStringCodec.xorTransform("").intern();

    public static void requestNotificationPermission(Context context) {

        String onHand = XorStringCodec.xorTransform("").intern();
        String log1 = XorStringCodec.xorTransform("").intern();
        String log2 = XorStringCodec.xorTransform("").intern();
        String tag = XorStringCodec.xorTransform("").intern();

        // The request is invoked on the context itself, so a non-Activity context is logged and
        // skipped.
        if (!(context instanceof Activity)){
            Logger.ww(tag, XorStringCodec.xorTransform("").intern());
            return;
        }

        try {


            List<String> specList = new LinkedList<>();

            // Below Android 13 the list stays empty, so filterDeniedPermissions returns null and
            // no request is made.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {

                specList.add(postNotificationPermission);

                // 检查通知权限状态
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(XorStringCodec.xorTransform("").intern());
                // Disabled notifications only add a warning; whether to request is decided by the
                // permission check below.
                boolean areNotificationsEnabled = notificationManager.areNotificationsEnabled();
                if (!areNotificationsEnabled) {
                    Logger.ww(tag, log1+ postNotificationPermission + XorStringCodec.xorTransform("").intern());
                }
            } else {
                Logger.d(tag, log2 + Build.VERSION.SDK_INT + XorStringCodec.xorTransform("").intern());
            }


            // Only permissions not yet granted are requested, so a granted permission prompts
            // nothing.
            List<String> list = filterDeniedPermissions(context, specList);
            if (list != null && !list.isEmpty()) {
                Logger.v(tag, onHand + list);

                Class<?> targetClass = Class.forName(XorStringCodec.xorTransform("").intern());

                Method method = targetClass.getDeclaredMethod(XorStringCodec.xorTransform("").intern(), new Class[]{String[].class, int.class});
                // The method is looked up by name with (String[], int) parameters and invoked on
                // the context with request code 1.
                method.invoke(context, new Object[]{list.toArray(new String[list.size()]), 1});
            }


        }catch (Exception e){

            // Only Exception is caught, so an Error raised here reaches the caller.
            Logger.ww(tag, XorStringCodec.xorTransform("").intern()+e);

        }


    }

    public static boolean isHttpUrl(String url) {
        // URLUtil.isNetworkUrl is true only for http and https URLs.
        return android.webkit.URLUtil.isNetworkUrl(url);
    }

    // The last path segment of a URL, query and fragment left out.
    public static String getFileNameFromUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        // For "/a/b.apk?x=1" the last path segment is "b.apk"; a URL with no path segment gives
        // "".
        String path = android.net.Uri.parse(url).getLastPathSegment();
        return path == null ? "" : path;
    }

    // The file name of a URL without its suffix.
    public static String getFileName(String url) {
        String name = getFileNameFromUrl(url);
        // A dot at index 0 is not a suffix: ".apk" stays ".apk", while "b.tar.gz" becomes "b.tar".
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    // The suffix of a URL's file name with its dot, or "".
    public static String getFileSuffix(String url) {
        String name = getFileNameFromUrl(url);
        // Takes from the last dot, so "b.tar.gz" gives ".gz", and ".apk" or "b" gives "".
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(dot) : "";
    }

    // The app's state as handed to the receiver's isNeedShowNotification.
    public static String getRunningState(Context context) {
        // Maps isAppInForeground to the two fixed strings.
        return isAppInForeground(context) ? "foreground" : "background";
    }

    public static String describeState(Context context) {
        // Debug text such as "state=0, process=" followed by the cached process name, which may be
        // null.
        return "state=" + JPushConstants.isForeGround + ", process=" + getCurrentProcessName(context);
    }

    // Whether the core's service is declared by the app and not disabled.
    public static boolean isServiceEnabled(Context context) {
        try {
            android.content.ComponentName name = new android.content.ComponentName(context.getPackageName(), "cn.jpush.android.service.JCommonService");
            // getServiceInfo throws when the service is not declared, and the catch returns false.
            context.getPackageManager().getServiceInfo(name, 0);
            // Only an explicit disabled state fails; the default state counts as enabled.
            return context.getPackageManager().getComponentEnabledSetting(name) != android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
        } catch (Throwable t) {
            return false;
        }
    }
}
