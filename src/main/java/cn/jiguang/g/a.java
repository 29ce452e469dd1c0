package cn.jiguang.g;

import cn.jiguang.action.ActionHandler;
import cn.jiguang.commons.j.CoreListener;

// The core's listener for the shared part's messages, registered by b.b(Context).
public class a extends ActionHandler implements CoreListener {
}
