/*
 * Creates Component objects by name from a registry of two bean classes filled once at class load,
 * instantiating the matched class reflectively.
 */
package com.huawei.updatesdk.factory;

import apkmanager.stringen.v1.XorStringCodec;

import com.huawei.updatesdk.core.service.request.bean.Component;
import com.huawei.updatesdk.service.appmgr.bean.ApkInfoBean;
import com.huawei.updatesdk.service.appmgr.bean.AppInfoBean;

import java.util.HashMap;
import java.util.Map;

public class ComponentFactory {

    private static final Map<String, Class> registry = new HashMap<>();

    static {
        registry.put(XorStringCodec.xorTransform("").intern(), ApkInfoBean.class);
        registry.put(XorStringCodec.xorTransform("").intern(), AppInfoBean.class);
    }

    public static Component create(String str) throws IllegalAccessException, InstantiationException {
        // A null or unregistered name misses the HashMap and throws InstantiationException with
        // the name appended; a hit yields a fresh instance on each call.
        Class cls = registry.get(str);
        if (cls == null)
            throw new InstantiationException(XorStringCodec.xorTransform("").intern() + str);
        return (Component) cls.newInstance();
    }
}
