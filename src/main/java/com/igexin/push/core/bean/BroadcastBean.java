package com.igexin.push.core.bean;

import com.igexin.push.extension.mod.BaseActionBean;

/** The parsed step of a broadcast action: the actions to broadcast, in one text. */
public class BroadcastBean extends BaseActionBean {
    public String actions;
}
