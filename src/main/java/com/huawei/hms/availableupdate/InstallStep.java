package com.huawei.hms.availableupdate;

/**
 * The install step of the install bridge.
 */
public class InstallStep extends State {
}
