/*
 * Builds a two-button confirmation dialog whose message is a resource string formatted with
 * messageArg. The positive button routes to onConfirm and the negative one to onCancel, and each
 * of those dismisses the dialog unless a subclass overrides it.
 */
package com.huawei.hms.availableupdate;

import android.app.AlertDialog;
import android.content.DialogInterface;

import apkmanager.stringen.v1.XorStringCodec;

import com.huawei.hms.utils.ResourceLoaderUtil;

public class ConfirmDialog extends UpdateDialog {
    /**
     * This default is read from resources when the object is constructed. Call setMessageArg
     * before show to replace it, because createDialog reads the field only while building the
     * dialog.
     */
    public String messageArg = ResourceLoaderUtil.getString(XorStringCodec._se_v1("").intern());

    public void setMessageArg(String message) {
        this.messageArg = message;
    }

    @Override
    public AlertDialog createDialog() {
        int msgID = ResourceLoaderUtil.getStringId(XorStringCodec._se_v1("").intern());
        int buttonLabelID = ResourceLoaderUtil.getStringId(XorStringCodec._se_v1("").intern());
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), getTheme());
        // messageArg fills the format argument of the message resource, so the same template can
        // name different targets.
        builder.setMessage(getActivity().getString(msgID, new Object[]{messageArg}));
        builder.setPositiveButton(buttonLabelID, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ConfirmDialog.this.onConfirm();
            }
        });
        int cancelLabelID = ResourceLoaderUtil.getStringId(XorStringCodec._se_v1("").intern());
        builder.setNegativeButton(cancelLabelID, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ConfirmDialog.this.onCancel();
            }
        });
        return builder.create();
    }
}
