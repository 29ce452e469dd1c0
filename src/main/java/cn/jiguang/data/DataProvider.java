package cn.jiguang.data;

import cn.jiguang.api.JCoreManager;

// Numbered data of the modules, fetched through the core's event route.
public class DataProvider {
    private static final DataProvider instance = new DataProvider();

    public static DataProvider getInstance() {
        return instance;
    }

    public Object get(int cmd) {
        return JCoreManager.onEvent(null, null, cmd, null, null);
    }
}
