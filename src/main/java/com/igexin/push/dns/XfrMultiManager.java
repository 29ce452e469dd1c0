package com.igexin.push.dns;

import com.igexin.push.core.PushGlobals;

/** The server list used on Wi-Fi. */
public final class XfrMultiManager extends XfrListManager {
    private static XfrMultiManager instance;

    private XfrMultiManager() {
        super(PushGlobals.cacheA, PushGlobals.cacheC);
    }

    public static synchronized XfrMultiManager getInstance() {
        if (instance == null) {
            instance = new XfrMultiManager();
        }
        return instance;
    }

    @Override
    public int getMode() {
        return XfrConfig.Mode.PRIMARY;
    }

    @Override
    public TaskListener createListener() {
        return new TaskListener() {
            @Override
            public void onResult(XfrConfig.Result result, HostEntry target) {
                synchronized (sorter.lock) {
                    java.util.Collections.sort(sorter.entries, sorter.comparator);
                }
            }
        };
    }
}
