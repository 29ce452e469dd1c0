package com.huawei.hms.availableupdate;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * A dialog of the update flow shown over an activity.
 */
public abstract class UpdateDialog {
    private Activity activity;
    private AlertDialog dialog;

    // Shows the dialog over the activity
    public void show(Activity activity) {
        this.activity = activity;
        this.dialog = createDialog();
        this.dialog.show();
    }

    // Cancelled by the user
    public void onCancel() {
        dismiss();
    }

    // Hides the dialog
    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    // Confirmed by the user
    public void onConfirm() {
        dismiss();
    }

    public Activity getActivity() {
        return activity;
    }

    public int getTheme() {
        return AlertDialog.THEME_DEVICE_DEFAULT_LIGHT;
    }

    public abstract AlertDialog createDialog();
}
