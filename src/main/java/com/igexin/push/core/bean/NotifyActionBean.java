package com.igexin.push.core.bean;

import com.igexin.push.extension.mod.BaseActionBean;

/** The parsed step of the action kind of the same name. */
public class NotifyActionBean extends BaseActionBean {
    public String title;
    public String content;
}
