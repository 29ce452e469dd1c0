package com.huawei.updatesdk.dialog;

/**
 * Told which button of an update dialog was pressed.
 */
public interface ButtonCallback {
    void onPositiveClick();

    void onNegativeClick();
}
