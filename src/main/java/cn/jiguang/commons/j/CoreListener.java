package cn.jiguang.commons.j;

import cn.jiguang.commons.callback.EventCallback;

// The listener that the core registers with this part (CommonsEntry.setListener): it is handed this part's JSON reports
// and action bundles.
public interface CoreListener extends EventCallback {
}
