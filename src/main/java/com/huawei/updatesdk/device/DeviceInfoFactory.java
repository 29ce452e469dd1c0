/*
 * Chooses and caches one DeviceInfo implementation keyed by the integer device type from
 * SystemInfo, logging the type on first use. Types 0 to 3 map to the four classes below. An
 * unmapped type or a failed reflective construction both yield GenericDeviceInfo. The choice is
 * made once per process under the class lock, and later calls return the cached object.
 */
package com.huawei.updatesdk.device;

import apkmanager.stringen.v1.XorStringCodec;
import com.huawei.updatesdk.log.UpdateLog;
import com.huawei.updatesdk.device.info.SystemInfo;

import java.util.HashMap;
import java.util.Map;

public class DeviceInfoFactory {

    // Device type to implementation class.
    private static final Map<Integer, Class<? extends DeviceInfo>> classByType =
        new HashMap<Integer, Class<? extends DeviceInfo>>();
    private static DeviceInfo instance;

    static {
        classByType.put(Integer.valueOf(3), DefaultDeviceInfo.class);
        classByType.put(Integer.valueOf(1), VendorDeviceInfo.class);
        classByType.put(Integer.valueOf(2), ProductDeviceInfo.class);
        classByType.put(Integer.valueOf(0), GenericDeviceInfo.class);
    }

    public static DeviceInfo getDeviceInfo() {
        String prefix = XorStringCodec._se_v1("");
        synchronized (DeviceInfoFactory.class) {
            if (instance != null) {
                return instance;
            } else {
                String message = prefix.intern() + SystemInfo.getDeviceType();
                UpdateLog.logInfo(XorStringCodec._se_v1("").intern(), message);
                // For example, a device type of 2 selects ProductDeviceInfo, while a type of 5 has
                // no entry and takes the null branch.
                Class<? extends DeviceInfo> clazz = classByType.get(Integer.valueOf(SystemInfo.getDeviceType()));
                if (clazz == null) {
                    instance = new GenericDeviceInfo();
                    return instance;
                }
                try {
                    // newInstance needs an accessible no-argument constructor, and catching
                    // Throwable also covers errors raised while the class initializes.
                    instance = clazz.newInstance();
                } catch (Throwable e) {
                    instance = new GenericDeviceInfo();
                    UpdateLog.logError(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
                }
                return instance;
            }
        }
    }
}
