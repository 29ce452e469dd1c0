/*
 * Gives one shared list manager for the secondary mode, built over two global caches. Its task
 * listener re-sorts the shared entry list under the sorter's lock each time a task reports a
 * result, so the list stays in the comparator's order.
 */
package com.igexin.push.dns;

import com.igexin.push.core.PushGlobals;

/** The server list used on other networks. */
public final class XfrSingleManager extends XfrListManager {
    private static XfrSingleManager instance;

    private XfrSingleManager() {
        super(PushGlobals.cacheB, PushGlobals.cacheD);
    }

    /**
     * Synchronized, so concurrent first calls still build only one instance.
     */
    public static synchronized XfrSingleManager getInstance() {
        if (instance == null) {
            instance = new XfrSingleManager();
        }
        return instance;
    }

    @Override
    public int getMode() {
        return XfrConfig.Mode.SECONDARY;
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
