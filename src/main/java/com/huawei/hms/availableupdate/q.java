package com.huawei.hms.availableupdate;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * A dialog of the update flow shown over an activity.
 */
public abstract class q {
    private Activity a;
    private AlertDialog b;

    // Shows the dialog over the activity
    public void a(Activity activity) {
        this.a = activity;
        this.b = g();
        this.b.show();
    }

    // Cancelled by the user
    public void a() {
        c();
    }

    // Hides the dialog
    public void c() {
        if (b != null && b.isShowing()) {
            b.dismiss();
        }
    }

    // Confirmed by the user
    public void d() {
        c();
    }

    public Activity e() {
        return a;
    }

    public int f() {
        return AlertDialog.THEME_DEVICE_DEFAULT_LIGHT;
    }

    public abstract AlertDialog g();
}
