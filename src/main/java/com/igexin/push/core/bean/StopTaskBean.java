package com.igexin.push.core.bean;

import com.igexin.push.extension.mod.BaseActionBean;

/** The parsed step of the stop-task action: the task to stop, and whether all notifications go too. */
public class StopTaskBean extends BaseActionBean {
    public String taskId;
    public boolean clearAll;
}
