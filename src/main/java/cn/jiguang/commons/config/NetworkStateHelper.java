/*
 * Answers questions about the device's current network: whether Wi-Fi, mobile or any network is
 * connected, which kind of network is active, and whether its link carries an IPv6 address. Each
 * query gets a ConnectivityManager through getConnectivityManager, which yields null without a
 * context or permission, and prefers the NetworkCapabilities of the active network. With no active
 * network, no capabilities, or no validated internet access, the answer comes from the deprecated
 * NetworkInfo of the active network instead. Cellular connections are named by TelephonyUtils.
 */
package cn.jiguang.commons.config;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;

import apkmanager.stringen.v1.XorStringCodec;

import java.net.Inet6Address;
import java.util.List;

public final class NetworkStateHelper {

    /**
     * 1 is ConnectivityManager.TYPE_WIFI, which isTransportActive maps onto the Wi-Fi transport.
     */
    public static boolean isWifiConnected() {
        return isTransportActive(1);
    }

    /**
     * 0 is ConnectivityManager.TYPE_MOBILE, which isTransportActive maps onto the cellular
     * transport and the legacy mobile variants.
     */
    public static boolean isMobileConnected() {
        return isTransportActive(0);
    }

    /**
     * 10000 matches no ConnectivityManager type. isTransportActive and isActiveNetworkMatch treat
     * it as any connected network.
     */
    public static boolean isNetworkConnected() {
        return isTransportActive(10000);
    }

    /**
     * Returns an empty string when no ConnectivityManager is available or anything throws.
     * Otherwise the first transport found in the order Wi-Fi, cellular, Ethernet, VPN, Bluetooth
     * decides the name, so a network reporting both VPN and Wi-Fi transports is named as Wi-Fi.
     */
    public static String getNetworkType() {
        String tag = XorStringCodec._se_v1("").intern();
        try {
            ConnectivityManager cm = getConnectivityManager();
            if (cm == null) {
                Logger3.logWarnQuiet(tag, XorStringCodec._se_v1("").intern());
                return "";
            }

            Network activeNetwork = cm.getActiveNetwork();
            if (activeNetwork == null) {
                Logger3.logWarnQuiet(tag, XorStringCodec._se_v1("").intern());
                return getActiveNetworkType(cm);
            }

            NetworkCapabilities capabilities = cm.getNetworkCapabilities(activeNetwork);
            if (capabilities == null) {
                Logger3.logWarnQuiet(tag, XorStringCodec._se_v1("").intern());
                return getActiveNetworkType(cm);
            }

            boolean hasInternet = capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
            // 16 is the value of NetworkCapabilities.NET_CAPABILITY_VALIDATED, the same check
            // isTransportActive makes by name. An unvalidated network, such as one behind a
            // captive portal, falls back to the legacy type.
            boolean hasValidated = capabilities.hasCapability(16);
            if (!hasInternet || !hasValidated) {
                Logger3.logWarnQuiet(tag, XorStringCodec._se_v1("").intern());
                return getActiveNetworkType(cm);
            }

            if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                return XorStringCodec._se_v1("").intern();
            }
            if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                return TelephonyUtils.getNetworkTypeName();
            }
            if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                return XorStringCodec._se_v1("").intern();
            }
            if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                return XorStringCodec._se_v1("").intern();
            }
            if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH)) {
                return XorStringCodec._se_v1("").intern();
            }
            // A validated network with none of the five transports is also resolved through the
            // legacy path.
            Logger3.logWarnQuiet(tag, XorStringCodec._se_v1("").intern());
            return getActiveNetworkType(cm);
        } catch (Throwable t) {
            Logger3.logErrorQuiet(tag, XorStringCodec._se_v1("").intern() + t.getMessage());
            return "";
        }
    }

    /**
     * Any IPv6 address on the active network's link counts, link-local ones included, since only
     * the address class is tested. A missing manager, missing link properties or any exception
     * gives false.
     */
    public static boolean hasIpv6Address() {
        boolean hasIpv6 = false;
        try {
            ConnectivityManager cm = getConnectivityManager();
            if (cm == null) {
                return false;
            }

            Network network = cm.getActiveNetwork();
            LinkProperties linkProperties = cm.getLinkProperties(network);
            if (linkProperties != null) {
                List<LinkAddress> linkAddresses = linkProperties.getLinkAddresses();
                for (LinkAddress linkAddress : linkAddresses) {
                    if (linkAddress.getAddress() instanceof Inet6Address) {
                        hasIpv6 = true;
                        break;
                    }
                }
            }
        } catch (Throwable t) {
            // ignore
        }
        return hasIpv6;
    }

    /**
     * Legacy lookup through NetworkInfo, used when capabilities are missing or unvalidated. A
     * missing or disconnected network yields an empty string, and an unrecognised type is logged
     * with its number before a fixed name is returned.
     */
    private static String getActiveNetworkType(ConnectivityManager cm) {
        String tag = XorStringCodec._se_v1("").intern();
        try {
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info == null || !info.isConnected()) {
                Logger3.logWarnQuiet(tag, XorStringCodec._se_v1("").intern());
                return "";
            }

            int type = info.getType();
            if (type == ConnectivityManager.TYPE_WIFI) {
                return XorStringCodec._se_v1("").intern();
            }
            if (isMobileType(type)) {
                return TelephonyUtils.getNetworkTypeName();
            }
            if (type == ConnectivityManager.TYPE_ETHERNET) {
                return XorStringCodec._se_v1("").intern();
            }
            if (type == ConnectivityManager.TYPE_VPN) {
                return XorStringCodec._se_v1("").intern();
            }
            if (type == ConnectivityManager.TYPE_BLUETOOTH) {
                return XorStringCodec._se_v1("").intern();
            }

            Logger3.logWarnQuiet(tag, XorStringCodec._se_v1("").intern() + type);
            return XorStringCodec._se_v1("").intern();
        } catch (Throwable t) {
            Logger3.logErrorQuiet(tag, XorStringCodec._se_v1("").intern() + t.getMessage());
            return "";
        }
    }

    /**
     * A missing application context and a failed permission check both give null, which every
     * caller treats as no network.
     */
    private static ConnectivityManager getConnectivityManager() {
        Context ctx = AppContext.getContext();
        if (ctx == null) {
            return null;
        }
        if (!PermissionChecker.hasPermission(XorStringCodec._se_v1("").intern())) {
            return null;
        }
        return (ConnectivityManager) ctx.getSystemService(XorStringCodec._se_v1("").intern());
    }

    /**
     * Checks the capability path first and falls back to isActiveNetworkMatch whenever it cannot
     * decide. Once the network has validated internet access, 10000 and any value other than Wi-Fi
     * or mobile return true without inspecting the transport. For Wi-Fi or mobile, a mismatched
     * transport still gets a second chance through the legacy type.
     */
    private static boolean isTransportActive(int transport) {
        ConnectivityManager cm = getConnectivityManager();
        if (cm == null) {
            return false;
        }

        Network activeNetwork = cm.getActiveNetwork();
        if (activeNetwork == null) {
            return isActiveNetworkMatch(cm, transport);
        }

        NetworkCapabilities capabilities = cm.getNetworkCapabilities(activeNetwork);
        if (capabilities == null) {
            return isActiveNetworkMatch(cm, transport);
        }

        boolean hasInternet = capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        boolean hasValidated = capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        if (!hasInternet || !hasValidated) {
            return isActiveNetworkMatch(cm, transport);
        }

        switch (transport) {
            case ConnectivityManager.TYPE_MOBILE:
                return capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) || isActiveNetworkMatch(cm, transport);
            case ConnectivityManager.TYPE_WIFI:
                return capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) || isActiveNetworkMatch(cm, transport);
            case 10000:
                return true;
            default:
                return true;
        }
    }

    /**
     * Returns false when legacy network info is missing or disconnected. 10000 accepts any
     * connected network, mobile accepts every variant listed in isMobileType, and other values
     * need an exact type match, so 1 succeeds only for TYPE_WIFI.
     */
    private static boolean isActiveNetworkMatch(ConnectivityManager cm, int transport) {
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return false;
        }
        if (10000 == transport) {
            return true;
        }

        int type = info.getType();
        if (transport == ConnectivityManager.TYPE_MOBILE) {
            return isMobileType(type);
        }
        return type == transport;
    }

    /**
     * Groups the legacy mobile variants, WiMAX included, so that a DUN, HIPRI, MMS or SUPL
     * connection counts as mobile.
     */
    private static boolean isMobileType(int type) {
        return type == ConnectivityManager.TYPE_MOBILE
                || type == ConnectivityManager.TYPE_MOBILE_DUN
                || type == ConnectivityManager.TYPE_MOBILE_HIPRI
                || type == ConnectivityManager.TYPE_MOBILE_MMS
                || type == ConnectivityManager.TYPE_WIMAX
                || type == ConnectivityManager.TYPE_MOBILE_SUPL;
    }
}
