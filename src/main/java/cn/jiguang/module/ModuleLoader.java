package cn.jiguang.module;

import android.content.Context;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

import cn.jiguang.control2.ActionCenter;
import cn.jiguang.internal.ActionManager;

// Loads the modules the host added (ActionManager's action names and class names) into the core:
// each becomes a dispatch action of ActionCenter, instantiated by class name.
public class ModuleLoader {
    private static final ModuleLoader instance = new ModuleLoader();
    private Bundle extras;
    private int loadedType = -1;

    public static ModuleLoader getInstance() {
        return instance;
    }

    public synchronized int load(Context context, int type, String name, Bundle extras) {
        this.extras = extras;
        this.loadedType = type;
        Map<String, String> actions = new HashMap<>(ActionManager.getActionMap());
        int count = 0;
        for (Map.Entry<String, String> e : actions.entrySet()) {
            if (name != null && !name.isEmpty() && !name.equals(e.getKey())) continue;
            ActionCenter.getInstance().registerAction(e.getKey(), e.getValue());
            if (ActionCenter.getInstance().hasAction(e.getKey())) count++;
        }
        return count;
    }

    public Bundle getExtras() {
        return extras;
    }
}
