package com.igexin.push.core.http;

import com.igexin.push.extension.mod.BaseActionBean;

/** Told whether a message's image was downloaded (onSuccess gets the action it belongs to). */
public interface ImageCallback {
    void onSuccess(BaseActionBean actionBean);

    void onFailure();
}
