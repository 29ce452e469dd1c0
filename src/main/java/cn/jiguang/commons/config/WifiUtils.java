/*
 * Reads Wi-Fi and network-interface state on Android and returns it as plain values. When anything
 * is unavailable it returns null, -1 or an empty result instead of throwing. Several methods go
 * through the private getWifiManager, which checks a permission, reports code 3017 when that check
 * fails, and lazily stores one WifiManager from the application context in a static field that
 * later calls reuse. The Compat getters read WifiInfo and DhcpInfo from ValueStore by numeric key,
 * and getSsid, getBssid, getSignalLevel and getNetworkId all build on getWifiInfoCompat.
 * getScanResults passes a chain of gate checks before it filters, de-duplicates and sorts the scan
 * list, while the IPv4, IPv6 and MAC methods walk NetworkInterface directly.
 */
package cn.jiguang.commons.config;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;

import apkmanager.stringen.v1.XorStringCodec;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * 安卓WiFi工具类
 */
public final class WifiUtils {
    /**
     * WiFi管理器
     */
    private static WifiManager wifiManager;

    /**
     * Asks the manager directly, unlike getWifiInfoCompat. It returns null when the manager is
     * unavailable, when NetworkStateHelper reports no Wi-Fi connection, or when getConnectionInfo
     * throws, and it logs each case under one shared tag.
     */
    public static WifiInfo getWifiInfo() {
        WifiManager wm = getWifiManager();
        String tag = XorStringCodec._se_v1("").intern();
        if (wm == null) {
            Logger3.logWarnQuiet(tag, XorStringCodec._se_v1("").intern());
            return null;
        }

        // Being off Wi-Fi is logged at debug level rather than warn, and getConnectionInfo is
        // never reached in that case.
        if (!NetworkStateHelper.isWifiConnected()) {
            Logger3.logDebug(tag, XorStringCodec._se_v1("").intern());
            return null;
        }
        try {
            return wm.getConnectionInfo();
        } catch (Throwable t) {
            Logger3.logWarnQuiet(tag, new StringBuilder(XorStringCodec._se_v1("").intern()).append(t.getMessage()).toString());
        }
        return null;
    }

    /**
     * 将32位整型IP地址转换为点分十进制格式字符串
     *
     * @param ip 32位整型IP地址（低字节在前）
     * @return 点分十进制IP地址字符串，与特定值相同时返回空字符串
     *
     * 转换逻辑：
     * 1. 通过位运算提取每个字节
     * 2. 从低字节到高字节依次拼接：AAA.BBB.CCC.DDD
     */
    public static String intToIp(int ip) {
        // Bytes are taken lowest first, matching the byte order of the int addresses in DhcpInfo.
        // For example 0x0100A8C0 gives 192.168.0.1. Each & 0xFF drops the sign bits that >> copies
        // in, so -1 becomes 255.255.255.255. A capacity of 15 fits the longest dotted quad.
        String ipString = new StringBuilder(15)
            .append(ip & 0xFF).append('.')
            .append((ip >> 8) & 0xFF).append('.')
            .append((ip >> 16) & 0xFF).append('.')
            .append((ip >> 24) & 0xFF)
            .toString();

        // A result equal to one decoded constant is mapped to the empty string, so callers see
        // that address as no address at all.
        if(TextUtils.equals(ipString, XorStringCodec._se_v1("").intern())) {
            return "".intern();
        }

        return ipString;
    }

    /**
     * 通过ValueStore获取WiFi信息
     * @return WifiInfo对象或null（获取异常时）
     */
    public static WifiInfo getWifiInfoCompat() {
        // Asks ValueStore for the value under key 1615 as a WifiInfo, with the flag set to false.
        // Any exception from the lookup is logged and turned into null.
        try {
            return ValueStore.getInstance().getObjectAs(WifiInfo.class, 1615, false);
        } catch (Throwable t) {
            String tag = XorStringCodec._se_v1("").intern();
            String message = new StringBuilder(XorStringCodec._se_v1("").intern()).append(t.getMessage()).toString();
            Logger3.logWarnQuiet(tag, message);
            return null;
        }
    }

    /**
     * 获取当前连接的SSID
     * @return SSID字符串或null（无法获取WiFi信息时）
     *
     * 流程：
     * 1. 获取WiFiInfo
     * 2. 调用getSSID()获取原始SSID
     * 3. 通过stripPattern()处理
     */
    public static String getSsid() {
        // No WifiManager or permission check happens here; whether a value is available depends
        // only on what ValueStore returns.
        WifiInfo wifiInfo = getWifiInfoCompat();
        if (wifiInfo == null) {
            return null;
        }
        try {
            String rawSsid = wifiInfo.getSSID();
            // The raw SSID goes through SsidUtils.stripPattern, and whatever that returns is
            // handed back unchanged.
            return SsidUtils.stripPattern(rawSsid);
        } catch (Throwable t) {
            Logger3.logWarnQuiet(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern() + t.getMessage());
            return null;
        }
    }

    /**
     * 获取当前连接的BSSID
     * @return BSSID字符串或null（无法获取WiFi信息时）
     */
    public static String getBssid() {
        // The BSSID is returned exactly as WifiInfo reports it, with none of the stripping getSsid
        // applies.
        WifiInfo wifiInfo = getWifiInfoCompat();
        if (wifiInfo == null) {
            return null;
        }
        try {
            return wifiInfo.getBSSID();
        } catch (Throwable t) {
            Logger3.logWarnQuiet(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern() + t.getMessage());
            return null;
        }
    }

    /**
     * 计算当前WiFi信号等级
     * @return 信号等级（0-4级），无法获取时返回-1
     *
     * 计算方法：
     * 1. 获取RSSI值（dBm）
     * 2. 调用calculateSignalLevel(rssi, 5)转换为0-4级
     */
    public static int getSignalLevel() {
        WifiInfo wifiInfo = getWifiInfoCompat();
        if (wifiInfo == null) {
            return -1;
        }
        try {
            int rssi = wifiInfo.getRssi();
            // With 5 levels the result falls in 0 to 4, so the -1 failure value can never collide
            // with a real level.
            return WifiManager.calculateSignalLevel(rssi, 5);
        } catch (Throwable t) {
            Logger3.logWarnQuiet(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern() + t.getMessage());
            return -1;
        }
    }

    /**
     * 获取网络ID
     * @return 网络ID，无法获取时返回-1
     */
    public static int getNetworkId() {
        WifiInfo wifiInfo = getWifiInfoCompat();
        if (wifiInfo == null) {
            return -1;
        }
        try {
            // Returns -1 both when no WifiInfo is available and when the getter throws, so callers
            // cannot tell these cases apart.
            return wifiInfo.getNetworkId();
        } catch (Throwable t) {
            Logger3.logWarnQuiet(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern() + t.getMessage());
            return -1;
        }
    }

    /**
     * 获取指定名称网络接口的MAC地址
     * @return MAC地址字符串或null（获取失败时）
     */
    public static String getMacAddress() {
        // Searches the interface list for the first name matching a decoded constant, ignoring
        // case, and formats that interface's hardware address. It returns null when no name
        // matches, when the matching interface has no hardware address, or on any exception.
        try {
            String macAddress = null;
            List<NetworkInterface> interfaces = getNetworkInterfaces();

            if (interfaces != null && !interfaces.isEmpty()) {
                for (NetworkInterface networkInterface : interfaces) {
                    // 仅处理第一个名称匹配的接口
                    if (networkInterface.getName().equalsIgnoreCase(XorStringCodec._se_v1("").intern())) {
                        byte[] hardwareAddress = networkInterface.getHardwareAddress();

                        // A null hardware address ends the search instead of trying later
                        // interfaces, so macAddress stays null.
                        if (hardwareAddress == null) {
                            break;
                        }

                        // 构建MAC地址字符串
                        StringBuilder buf = new StringBuilder();
                        for (byte b : hardwareAddress) {
                            // Each byte is formatted with a decoded pattern; after the loop only
                            // the single final character of the whole buffer is removed.
                            buf.append(String.format(XorStringCodec._se_v1("").intern(), b));
                        }
                        // With an empty hardware address array the buffer stays empty and the
                        // deletion is skipped, so the result is the empty string rather than null.
                        if (buf.length() > 0) {
                            buf.deleteCharAt(buf.length() - 1);
                        }
                        macAddress = buf.toString();

                        break;
                    }
                }
            }

            return macAddress;

        } catch (Throwable e) {
            Logger3.logWarnQuiet(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern() + e.getMessage());
        }
        return null;
    }

    /**
     * 获取DHCP网络配置信息
     * @return DhcpInfo对象或null（WiFi管理器不可用或获取异常时）
     *
     * 包含信息：
     * - 本机IP地址
     * - 网关地址
     * - 子网掩码
     * - DNS服务器地址
     */
    public static DhcpInfo getDhcpInfo() {
        // Reads the manager directly, whereas getDhcpInfoCompat reads the same type from
        // ValueStore.
        WifiManager wm = getWifiManager();
        if (wm == null) {
            return null;
        }
        try {
            return wm.getDhcpInfo();
        } catch (Throwable t) {
            Logger3.logWarnQuiet(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern() + t.getMessage());
            return null;
        }
    }

    /**
     * 获取DHCP配置信息（通过ValueStore）
     * @return DhcpInfo对象或null（WiFi管理器不可用或获取异常时）
     */
    public static DhcpInfo getDhcpInfoCompat() {
        // The manager itself is unused here, but fetching it still applies getWifiManager's
        // permission check before key 1602 is read as a DhcpInfo.
        if (getWifiManager() == null) {
            return null;
        }
        try {
            return ValueStore.getInstance().getObjectAs(DhcpInfo.class, 1602, false);
        } catch (Throwable t) {
            Logger3.logWarnQuiet(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern() + t.getMessage());
            return null;
        }
    }

    /**
     * 获取已配置的WiFi网络列表
     * @return WifiConfiguration列表；Android 10及以上返回空列表；权限不足或获取失败时返回null
     */
    public static List<WifiConfiguration> getConfiguredNetworks() {
        String errorMessage;

        // From API 29 the method returns an immutable empty list without touching the manager.
        // That empty list is different from the null returned when a permission check fails or the
        // manager is missing.
        if (Build.VERSION.SDK_INT >= 29) {
            errorMessage = XorStringCodec._se_v1("").intern();
            Logger3.logWarnQuiet(XorStringCodec._se_v1("").intern(), errorMessage);
            return Collections.emptyList();
        } else {
            // Two PermissionChecker calls run in order, isPermissionRequested and then
            // hasPermission, each on its own decoded permission. Each failure logs and returns
            // null before the manager is fetched.
            boolean isGrant = PermissionChecker.isPermissionRequested(XorStringCodec._se_v1("").intern());

            if (!isGrant) {
                errorMessage = XorStringCodec._se_v1("").intern();
                Logger3.logWarnQuiet(XorStringCodec._se_v1("").intern(), errorMessage);
                return null;
            }

            isGrant = PermissionChecker.hasPermission(XorStringCodec._se_v1("").intern());
            if (!isGrant) {
                errorMessage = XorStringCodec._se_v1("").intern();
                Logger3.logWarnQuiet(XorStringCodec._se_v1("").intern(), errorMessage);
                return null;
            }

            WifiManager wm = getWifiManager();
            if (wm == null) {
                errorMessage = XorStringCodec._se_v1("").intern();
                Logger3.logWarnQuiet(XorStringCodec._se_v1("").intern(), errorMessage);
                return null;
            } else {
                try {
                    // An exception from getConfiguredNetworks is caught here, so the caller sees
                    // null instead.
                    return wm.getConfiguredNetworks();
                } catch (Throwable t) {
                    errorMessage = XorStringCodec._se_v1("").intern() + t.getMessage();
                    Logger3.logWarnQuiet(XorStringCodec._se_v1("").intern(), errorMessage);
                    return null;
                }
            }
        }
    }

    /**
     * Returns null when any gate fails; otherwise it returns a new filtered list, or the
     * platform's own list when that list is empty. The gates run in order: manager, Wi-Fi enabled,
     * permissions, then location service. They report codes 3022, 3023, 3018 and 3024, and the
     * outer catch reports 3002. A null list from the platform is logged but no code is reported.
     */
    public static List<ScanResult> getScanResults() {
        String tag = XorStringCodec._se_v1("").intern();

        try {
            WifiManager wm = getWifiManager();
            if (wm == null) {
                Logger3.logWarnQuiet(tag, XorStringCodec._se_v1("").intern());
                ErrorReporter.getInstance().reportCode(3022);
                return null;
            }

            // isWifiEnabled fetches the manager again, which reuses the instance stored in the
            // static field.
            if (!isWifiEnabled()) {
                Logger3.logWarnQuiet(tag, XorStringCodec._se_v1("").intern());
                ErrorReporter.getInstance().reportCode(3023);
                return null;
            }

            // 两项权限都缺少时直接返回null
            boolean hasPrimaryPermission = PermissionChecker.hasPermission(
                XorStringCodec._se_v1("").intern()
            );
            boolean hasSecondaryPermission = PermissionChecker.hasPermission(
                XorStringCodec._se_v1("").intern()
            );
            // Either permission alone is enough to continue; only when both are missing does the
            // call stop with code 3018.
            if (!hasPrimaryPermission && !hasSecondaryPermission) {
                Logger3.logWarnQuiet(tag, XorStringCodec._se_v1("").intern());
                ErrorReporter.getInstance().reportCode(3018);
                return null;
            }

            // Android 11+ 缺少第一项权限时仅记录日志
            if (Build.VERSION.SDK_INT >= 30) { // Build.VERSION_CODES.R
                // On API 30 and above a missing first permission is only logged, and the scan is
                // still read with only the second permission granted.
                if (!hasPrimaryPermission) {
                    Logger3.logWarnQuiet(tag, XorStringCodec._se_v1("").intern());
                    // 不提前返回，继续尝试获取
                }
            }

            // 位置服务检查
            if (Build.VERSION.SDK_INT >= 29) {
                // From API 29 a disabled location service ends the call with code 3024 before the
                // scan list is read.
                LocationProvider locationProvider = LocationProvider.getInstance();
                if (!locationProvider.isLocationEnabled()) {
                    Logger3.logWarnQuiet(tag, XorStringCodec._se_v1("").intern());
                    ErrorReporter.getInstance().reportCode(3024);
                    return null;
                }
            }

            // 获取扫描结果
            List<ScanResult> originalResults = wm.getScanResults();
            if (originalResults == null) {
                Logger3.logWarnQuiet(tag, XorStringCodec._se_v1("").intern());
                return null;
            }

            // 空结果处理
            if (originalResults.isEmpty()) {
                Logger3.logDebug(tag, XorStringCodec._se_v1("").intern());
                return originalResults;
            }

            List<ScanResult> filteredResults = new ArrayList<>();
            Set<String> bssidSet = new HashSet<>();

            // Entries are dropped first for a null or empty SSID, an SSID equal to a decoded
            // constant, or a null or empty BSSID. Duplicates are handled next, and only then are
            // RSSI and frequency range-checked.
            for (ScanResult sr : originalResults) {
                String filterSsid = XorStringCodec._se_v1("").intern();
                if (sr == null

                    || sr.SSID == null
                    || TextUtils.isEmpty(sr.SSID)
                    || sr.SSID.equals(filterSsid)
                    || sr.BSSID == null
                    || TextUtils.isEmpty(sr.BSSID)) {
                    continue;
                }

                // bssidSet holds only BSSIDs already added to filteredResults, so this search
                // always finds the earlier entry. The higher level wins and a tie keeps the first
                // seen; for example -70 followed by -55 for one BSSID keeps -55. This branch runs
                // before the range checks, so a replacing entry is compared on level alone.
                if (bssidSet.contains(sr.BSSID)) {
                    // 重复BSSID保留信号较强的结果
                    for (int i = 0; i < filteredResults.size(); i++) {
                        ScanResult t = filteredResults.get(i);
                        if (sr.BSSID.equals(t.BSSID)) {
                            if (sr.level > t.level) {
                                filteredResults.set(i, sr);
                            }
                            break;
                        }
                    }
                    continue;
                }

                // RSSI过滤：仅保留-100到0dBm
                if (sr.level < -100 || sr.level > 0) {
                    Logger3.logDebug(tag, XorStringCodec._se_v1("").intern());
                    continue;
                }

                // 频率过滤
                if (sr.frequency <= 0) {
                    Logger3.logDebug(tag, XorStringCodec._se_v1("").intern());
                    continue;
                }

                filteredResults.add(sr);
                // The BSSID is recorded only once an entry is accepted, so an entry dropped by the
                // range checks does not block a later valid entry with the same BSSID.
                bssidSet.add(sr.BSSID);
            }

            // 排序失败时保留原顺序
            if (!filteredResults.isEmpty()) {
                try {
                    // Ordering comes from SignalComparator; if it throws, the exception is logged
                    // and the list is still returned.
                    Collections.sort(filteredResults, new SignalComparator());
                } catch (Throwable e) {
                    Logger3.logWarnQuiet(tag, XorStringCodec._se_v1("").intern() + e.getMessage());
                }
            }

            return filteredResults;

        } catch (Throwable t) {
            // Any other exception, including one from wm.getScanResults, ends the call with code
            // 3002 and null.
            Logger3.logWarnQuiet(tag, XorStringCodec._se_v1("").intern() + t.getMessage());
            ErrorReporter.getInstance().reportCode(3002);
            return null;
        }
    }

    /**
     * Returns null when neither mobile nor Wi-Fi is connected, when no matching interface yields
     * an IPv6 address, or on an exception. Otherwise it returns one string of addresses joined by
     * a decoded delimiter.
     */
    public static String getIpv6Addresses() {
        String ipv6Addresses = null;

        try {
            boolean cellularInUse = NetworkStateHelper.isMobileConnected();
            boolean wifiInUse = NetworkStateHelper.isWifiConnected();
            if(!cellularInUse && !wifiInUse) {
                return ipv6Addresses;
            }

            ArrayList<String> v6AddressesWithCellularInUse = new ArrayList<>();
            ArrayList<String> v6AddressesWithWifiInUse = new ArrayList<>();

            for (Iterator<?> idx = Collections.list(NetworkInterface.getNetworkInterfaces())
                .iterator(); idx.hasNext();) {
                NetworkInterface intf = (NetworkInterface) idx.next();
                String intfName = intf.getName();

                // An interface counts when its lower-cased name contains one of two decoded
                // constants while mobile is connected, or a third decoded constant while Wi-Fi is
                // connected.
                boolean interfaceInUse = (cellularInUse && (intfName.toLowerCase().contains(XorStringCodec._se_v1("").intern())
                    || intfName.toLowerCase().contains(XorStringCodec._se_v1("").intern())))
                    || (wifiInUse && intfName.toLowerCase().contains(XorStringCodec._se_v1("").intern()));
                if(!interfaceInUse) {
                    continue;
                }

                // 仅收集同时具有IPv4地址的接口上的IPv6地址
                ArrayList<String> v6Addresses = new ArrayList<>();
                boolean hasIpv4Address = false;
                List<InterfaceAddress> addrList = intf.getInterfaceAddresses();
                for (InterfaceAddress addr : addrList) {
                    InetAddress address = addr.getAddress();
                    // Loopback addresses are skipped for both families, so a loopback IPv4 address
                    // does not set hasIpv4Address.
                    if (address.isLoopbackAddress()) {
                        continue;
                    }

                    if (address instanceof Inet6Address) {
                        v6Addresses.add(address.getHostAddress());
                    } else if(address instanceof Inet4Address) {
                        hasIpv4Address = true;
                    }
                }

                // Addresses go into every list whose flag is set, whichever name constant matched.
                // With both flags true, every collected address lands in both lists.
                if(hasIpv4Address) {
                    if(cellularInUse) {
                        v6AddressesWithCellularInUse.addAll(v6Addresses);
                    }
                    if(wifiInUse) {
                        v6AddressesWithWifiInUse.addAll(v6Addresses);
                    }
                }
            }
            String delimiter = XorStringCodec._se_v1("").intern();
            // When both flags are true the two lists are identical, so this branch decides the
            // result. The Wi-Fi branch below only contributes when mobile is not connected.
            if(cellularInUse && !v6AddressesWithCellularInUse.isEmpty()) {
                return TextUtils.join(delimiter, v6AddressesWithCellularInUse);
            }
            if(wifiInUse && !v6AddressesWithWifiInUse.isEmpty()) {
                ipv6Addresses = TextUtils.join(delimiter, v6AddressesWithWifiInUse);
            }

        } catch (Throwable t) {
            Logger3
                .logWarnQuiet(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern() + t.getMessage());
        }
        return ipv6Addresses;
    }

    /**
     * Returns the first non-loopback IPv4 address in enumeration order, from any interface
     * regardless of connection type. It returns the empty string when there is none or when an
     * exception occurs.
     */
    public static String getIpv4Address() {
        try {
            Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
            while (en.hasMoreElements()) {
                NetworkInterface intf = en.nextElement();
                Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();
                while (enumIpAddr.hasMoreElements()) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        if (inetAddress instanceof Inet4Address) {
                            return inetAddress.getHostAddress();
                        }
                    }
                }
            }
        } catch (Throwable t) {
            String tag = XorStringCodec._se_v1("").intern();
            String message = new StringBuilder(XorStringCodec._se_v1("").intern()).append(t.getMessage()).toString();
            Logger3.logWarnQuiet(tag, message);
        }
        String ipAddress = "";
        return ipAddress;
    }

    /**
     * 获取Android WiFi管理器实例
     * @return WifiManager实例或null（权限未声明/获取异常时）
     *
     * 执行流程：
     * 1. 检查权限是否已声明
     * 2. 从应用上下文获取系统服务
     * 3. 缓存WifiManager实例
     */
    private static WifiManager getWifiManager() {
        // The permission check runs on every call, before the stored field is read, so even an
        // already-stored manager is withheld and code 3017 is reported each time the check fails.
        String tag = XorStringCodec._se_v1("").intern();
        try {
            String permission = XorStringCodec._se_v1("").intern();
            boolean permissionRequested = PermissionChecker.isPermissionRequested(permission);
            if (!permissionRequested) {
                Logger3.logWarnQuiet(tag, XorStringCodec._se_v1("").intern());
                ErrorReporter.getInstance().reportCode(3017);
                return null;
            }

            //多次获取wifiManager 返回同一实例
            if (wifiManager == null) {
                // Only the first successful lookup fills the static field. A null from
                // getSystemService leaves the field null, so the next call tries again, and an
                // object that is not a WifiManager makes the cast throw, which returns null.
                Context context = AppContext.getInstance().getApplicationContext();
                String serviceName = XorStringCodec._se_v1("").intern();
                wifiManager = (WifiManager) context.getSystemService(serviceName);
            }

            return wifiManager;
        } catch (Throwable t) {
            Logger3.logWarnQuiet(tag, new StringBuilder(XorStringCodec._se_v1("").intern()).append(t.getMessage()).toString());
            return null;
        }
    }

    /**
     * 检查WiFi是否开启
     * @return true - 已开启，false - 未开启/无法检测
     */
    private static boolean isWifiEnabled() {
        // Returns false both when Wi-Fi is off and when the state cannot be read. Only the second
        // case reaches the warning log, because a real isWifiEnabled result returns at once.
        WifiManager wm = getWifiManager();
        final String tag = XorStringCodec._se_v1("").intern();
        String err = null;
        if (wm != null) {
            try {
                return wm.isWifiEnabled();
            } catch (Throwable t) {
                err = new StringBuilder(XorStringCodec._se_v1("").intern()).append(t.getMessage()).toString();
            }
        } else {
            err = XorStringCodec._se_v1("").intern();
        }
        Logger3.logWarnQuiet(tag, err);

        return false;
    }

    /**
     * 获取当前设备的所有网络接口
     * @return NetworkInterface列表或空列表（异常时）
     */
    private static List<NetworkInterface> getNetworkInterfaces() {
        // Never returns null: any failure, including a null enumeration making Collections.list
        // throw, yields an immutable empty list.
        List<NetworkInterface> dest = null;
        try {
            Enumeration enums = NetworkInterface.getNetworkInterfaces();
            dest = Collections.list(enums);
        } catch (Throwable t) {
            Logger3.logWarnQuiet(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern() + t.getMessage());
            dest = Collections.emptyList();
        }
        return dest;
    }
}
