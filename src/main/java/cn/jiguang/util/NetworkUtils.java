/*
 * Decides whether the device has a usable network connection and names the current network or
 * transport. hasNetwork first checks the NetworkCapabilities of the active network, requiring both
 * INTERNET and VALIDATED, and falls back to the legacy NetworkInfo check in checkActiveNetwork
 * whenever the active network or its capabilities are missing or fail that test. The value 10000
 * is used as a sentinel meaning any transport. getConnectivityManager gates everything on an app
 * context and a permission check, and its null result is read by callers as no network. Network
 * names come from ServiceInfo2's reflective lookup and are mapped to integer codes 0 to 5.
 */
package cn.jiguang.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.text.TextUtils;

import apkmanager.stringen.v1.XorStringCodec;
import cn.jiguang.action.ServiceInfo2;

public class NetworkUtils {

    /**
     * Passes the any-transport sentinel, so only connectivity is checked, not Wi-Fi versus
     * cellular.
     */
    public static boolean isNetworkAvailable() {
        // 10000 表示不限网络类型
        return hasNetwork(10000);
    }

    /**
     * transportType is either a NetworkCapabilities TRANSPORT_* constant or the sentinel 10000.
     */
    private static boolean hasNetwork(int transportType) {
        ConnectivityManager cm = getConnectivityManager();
        if (cm == null) {
            return false;
        }

        // getActiveNetwork needs API level 23 or higher.
        Network network = cm.getActiveNetwork();

        // 首先检查默认活跃网络
        if (network == null) {
            return checkActiveNetwork(cm, transportType);
        }

        // 检查网络信息
        NetworkCapabilities capabilities = cm.getNetworkCapabilities(network);
        if (capabilities == null) {
            return checkActiveNetwork(cm, transportType);
        }

        // 检查是否有互联网连接
        boolean hasInternet = capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);

        // 检查是否通过验证（进一步确保真实连通性）
        boolean isValidated = capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);

        // For example, a network that has INTERNET but not VALIDATED (such as one behind a captive
        // portal) still goes to the legacy check, where a connected NetworkInfo returns true.
        if (!hasInternet || !isValidated) {
            // 能力检测未通过时，回退到 NetworkInfo 检查
            return checkActiveNetwork(cm, transportType);
        }

        // For a specific transport, a matching capability or a matching legacy type is enough; any
        // other value, including 10000, is accepted once INTERNET and VALIDATED both hold.
        switch (transportType) {
            case NetworkCapabilities.TRANSPORT_CELLULAR: // 移动网络
                return capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                        || checkActiveNetwork(cm, transportType);
            case NetworkCapabilities.TRANSPORT_WIFI: // WiFi
                return capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                        || checkActiveNetwork(cm, transportType);
            default:
                return true;
        }
    }

    /**
     * Legacy path: it only needs a connected active NetworkInfo, with no validation requirement.
     */
    private static boolean checkActiveNetwork(ConnectivityManager cm, int transportType) {
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            if (10000 == transportType){
                return true;
            }else {
                int type = networkInfo.getType();
                // For cellular, any of the legacy mobile types in isMobileType counts as a match.
                if (transportType == NetworkCapabilities.TRANSPORT_CELLULAR) {
                    return isMobileType(type);
                }
                // Compares a legacy ConnectivityManager type with a NetworkCapabilities transport
                // constant; for Wi-Fi both are 1, so TRANSPORT_WIFI matches TYPE_WIFI.
                return type == transportType;
            }
        }
        return false;
    }

    /**
     * Returns null when no application context is available or the permission check fails, and
     * every network check here then reports false or null.
     */
    public static ConnectivityManager getConnectivityManager() {
        Context context = AppContext.getContext();
        if (context == null) {
            return null;
        }

        if (!PermissionUtil.isPermissionGranted(context, XorStringCodec._se_v1("").intern())) {
            return null;
        }

        return (ConnectivityManager) context.getSystemService(XorStringCodec._se_v1("").intern());
    }

    /**
     * Unrecognized or empty names map to 0 through parseNetworkType.
     */
    public static int getNetworkType(Context context) {
        String name = getNetworkName(context);
        return parseNetworkType(name);
    }

    public static String getNetworkName(Context context) {
        return ServiceInfo2.getInfoWithReflect(XorStringCodec._se_v1("").intern());
    }

    public static String getNetworkLabel(Context context) {
        String key = XorStringCodec._se_v1("").intern();
        return ServiceInfo2.getInfoWithReflect(key);
    }

    /**
     * The first name is matched case-insensitively and the rest exactly; null, empty or unmatched
     * input returns 0.
     */
    private static int parseNetworkType(String name) {
        int result = 0;
        if (!TextUtils.isEmpty(name)) {
            if (name.equalsIgnoreCase(XorStringCodec._se_v1("").intern())) {
                return 1;
            }

            if ((XorStringCodec._se_v1("").intern()).equals(name)) {
                return 2;
            }

            if ((XorStringCodec._se_v1("").intern()).equals(name)) {
                return 3;
            }

            if ((XorStringCodec._se_v1("").intern()).equals(name)) {
                return 4;
            }

            if ((XorStringCodec._se_v1("").intern()).equals(name)) {
                return 5;
            }
        }
        return result;
    }

    /**
     * WIMAX is grouped with the mobile types for the cellular check.
     */
    private static boolean isMobileType(int type) {
        return type == ConnectivityManager.TYPE_MOBILE
                || type == ConnectivityManager.TYPE_MOBILE_HIPRI
                || type == ConnectivityManager.TYPE_MOBILE_DUN
                || type == ConnectivityManager.TYPE_MOBILE_MMS
                || type == ConnectivityManager.TYPE_WIMAX
                || type == ConnectivityManager.TYPE_MOBILE_SUPL;
    }

    /**
     * 获取网络传输方类型。
     *
     * @return
     */
    public static String getTransportName() {
        // Each missing piece (manager, active network, capabilities) short-circuits to null.
        ConnectivityManager cm = getConnectivityManager();
        if (cm == null) {
            return null;
        }

        Network network = cm.getActiveNetwork();
        if (network == null) {
            return null;
        }

        NetworkCapabilities capabilities = cm.getNetworkCapabilities(network);
        if (capabilities == null) {
            return null;
        }

        boolean isEthernet = capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET);
        boolean isWifi = capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
        boolean isPhone = capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR);

        // The order sets precedence, so a network that reports both ethernet and Wi-Fi is labelled
        // as ethernet.
        if (isEthernet) {
            return XorStringCodec._se_v1("").intern();
        } else if (isWifi) {
            return XorStringCodec._se_v1("").intern();
        } else if (isPhone) {
            return XorStringCodec._se_v1("").intern();
        }
        // Any other transport yields null.
        return null;
    }

}
