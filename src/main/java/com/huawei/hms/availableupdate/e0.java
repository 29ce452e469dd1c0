package com.huawei.hms.availableupdate;

import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * A message dialog with one button; h() names the message.
 */
public abstract class e0 extends UpdateDialog {
    private final String a;

    public e0(String message) {
        this.a = message;
    }

    public abstract int h();

    @Override
    public AlertDialog createDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), getTheme());
        int messageId = h();
        if (messageId != 0) {
            builder.setMessage(messageId);
        } else {
            builder.setMessage(a);
        }
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                e0.this.onConfirm();
            }
        });
        return builder.create();
    }
}
