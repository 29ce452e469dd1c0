package cn.jiguang.api;

import android.content.Context;

// Extra hooks of a module, registered by name beside its JAction.
public abstract class JActionExtra {
    public Object beforLogin(Context context, int type, String action) {
        return null;
    }

    public boolean checkAction(int cmd) {
        return true;
    }
}
