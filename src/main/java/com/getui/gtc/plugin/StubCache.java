/*
 * Keeps registered SDK modules by module name and maps each stub name to the module that owns it.
 * update fills both maps and then asks NetHelper for the module's config; the listener stores the
 * payload in ConfigStore under the module name. cleanStub removes one stub mapping and drops that
 * module's stored config, but leaves the module entry in place.
 */
package com.getui.gtc.plugin;

import com.getui.gtc.api.SdkInfo;
import com.getui.gtc.dyc.ConfigStore;
import com.getui.gtc.dyc.NetHelper;
import com.getui.gtc.logupload.Logger2;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The SDK modules registered with the core, their stub classes, and their configs fetched through the
 * dynamic-config service.
 */
public final class StubCache {
    final Map<String, SdkInfo> modules = new ConcurrentHashMap<>();
    final Map<String, String> stubs = new ConcurrentHashMap<>();

    private StubCache() {
    }

    public static final class InstanceHolder {
        private static final StubCache instance = new StubCache();

        public static StubCache getInstance() {
            return instance;
        }
    }

    public void update(final SdkInfo info) {
        // A null module name is rejected first because ConcurrentHashMap refuses null keys.
        if (info == null || info.getModuleName() == null) {
            return;
        }
        modules.put(info.getModuleName(), info);
        for (String stub : info.getStubs().keySet()) {
            // A stub already mapped to another module is taken over by this one.
            stubs.put(stub, info.getModuleName());
        }
        Logger2.info("registered " + info);
        NetHelper.requestSdkConfig(info, new NetHelper.ResultListener() {
            @Override
            public void onResult(Map<String, String> payload) {
                ConfigStore.getInstance().put(info.getModuleName(), payload);
            }
        });
    }

    /** Drops the stub class registered under this name, and its module's cached config. */
    public void cleanStub(String type) {
        if (type == null) {
            return;
        }
        String module = stubs.remove(type);
        if (module != null) {
            ConfigStore.getInstance().remove(module);
        }
    }
}
