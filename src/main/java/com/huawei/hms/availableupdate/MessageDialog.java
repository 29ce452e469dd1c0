/*
 * Shows a one-button dialog. Its text comes from the resource id a subclass returns, or from the
 * constructor string when that id is 0, and OK calls onConfirm.
 */
package com.huawei.hms.availableupdate;

import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * A message dialog with one button; getMessageId() names the message.
 */
public abstract class MessageDialog extends UpdateDialog {
    private final String message;

    public MessageDialog(String message) {
        this.message = message;
    }

    public abstract int getMessageId();

    @Override
    public AlertDialog createDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), getTheme());
        int messageId = getMessageId();
        // Zero means the subclass has no resource. For example, a subclass returning 0 shows the
        // string it passed to the constructor.
        if (messageId != 0) {
            builder.setMessage(messageId);
        } else {
            builder.setMessage(message);
        }
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                MessageDialog.this.onConfirm();
            }
        });
        return builder.create();
    }
}
