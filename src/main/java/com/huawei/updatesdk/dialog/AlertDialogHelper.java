/*
 * Wraps an AlertDialog.Builder that the constructor sets up with a title, a message and two
 * buttons, and builds and shows the real dialog only when show() is called. The button callback,
 * show listener and dismiss listener are kept in fields that the handlers installed by show() read
 * when an event fires, so they may be set before or after show(). setOnKeyListener, setCancelable
 * and setButtonText act on the live dialog and do nothing until show() has created it.
 * setCustomView and clearNegativeButton change the builder, so they affect only dialogs that a
 * later show() creates.
 */
package com.huawei.updatesdk.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.DialogInterface.OnKeyListener;
import android.content.DialogInterface.OnShowListener;
import android.content.res.Configuration;
import android.os.Build;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;

import apkmanager.stringen.v1.XorStringCodec;

import com.huawei.updatesdk.log.UpdateLog;
import com.huawei.updatesdk.device.info.SystemInfo;
import com.huawei.updatesdk.network.NetworkType;
import com.huawei.updatesdk.network.ResourceUtils;

public class AlertDialogHelper {
    private Context context;

    private CharSequence message;

    private String title;

    public interface FailureCallback {
        void onFailure();
    }


    private AlertDialog dialog;

    /**
     * Chooses the theme in this order: the builder's default theme when
     * SystemInfo.hasPositiveLevel() is true, then the dark device-default alert theme when night
     * mode is on and the API level is 29 or higher, and otherwise the light one.
     */
    protected AlertDialogHelper(Context context, String title, CharSequence message) {
        this.context = context;
        this.title = title;
        this.message = message;

        Builder builder;
        if (SystemInfo.hasPositiveLevel()) {
            builder = new Builder(context);
        } else if (((context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
            == Configuration.UI_MODE_NIGHT_YES) && Build.VERSION.SDK_INT >= 29) {
            builder = new Builder(context, android.R.style.Theme_DeviceDefault_Dialog_Alert);
        } else {
            builder = new Builder(context, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
        }
        this.builder = builder;

        this.builder.setTitle(this.title);
        // The buttons get null listeners here because show() puts its own click handlers on the
        // Button views once the dialog appears.
        this.builder.setPositiveButton(
            ResourceUtils.lookupResourceId(context, XorStringCodec._se_v1("").intern()), null);

        this.builder.setNegativeButton(
            ResourceUtils.lookupResourceId(context, XorStringCodec._se_v1("").intern()), null);
        this.builder.setMessage(message);

    }

    public static AlertDialogHelper create(Context context, String title,
                                           CharSequence message) {
        AlertDialogHelper helper = new AlertDialogHelper(context, title,
            message);
        return helper;
    }

    /**
     * IllegalArgumentException is caught because Dialog.dismiss can throw it when the window is no
     * longer attached. In that case the field keeps its reference.
     */
    public void dismiss() {
        try {
            if (null != dialog) {
                dialog.dismiss();
                dialog = null;
            }
        } catch (IllegalArgumentException e) {
            UpdateLog.logInfo(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
        }
    }

    private Builder builder;

    /**
     * whichButton is one of the DialogInterface.BUTTON_* constants. This does nothing before
     * show() or when the dialog has no such button, for example after clearNegativeButton.
     */
    public void setButtonText(int whichButton, String string) {
        if (dialog == null) {
            return;
        }
        Button button = dialog.getButton(whichButton);
        if (button == null) {
            return;
        }
        button.setText(string);

        button.setAllCaps(true);
    }


    public void setOnDismissListener(OnDismissListener listener) {
        this.dismissListener = listener;
    }

    /**
     * The listener is applied only to the dialog that exists now. If it is set before show(), or
     * set and then followed by a dialog built by a later show(), the dialog never receives it.
     */
    public void setOnKeyListener(OnKeyListener listener) {
        if (null != dialog) {
            dialog.setOnKeyListener(listener);
        }
    }


    public void setOnShowListener(OnShowListener listener) {
        this.showListener = listener;
    }

    /**
     * When NetworkType reports a type of 17 or higher, an ImageView looked up by resource name is
     * hidden if the view has one. The message is cleared so that the custom view takes its place.
     */
    public void setCustomView(View view) {
        if (builder != null) {
            if (NetworkType.getInstance().getType() >= 17) {
                ImageView cancel = (ImageView) view.findViewById(
                    ResourceUtils.getResourceId(view.getContext(), XorStringCodec._se_v1("").intern()));
                if (cancel != null) {
                    cancel.setVisibility(View.GONE);
                }
            }
            builder.setMessage(null);
            builder.setView(view);
        }
    }

    public void show(final FailureCallback fallback) {
        String tag = XorStringCodec._se_v1("").intern();
        // The context must be a live Activity. If it is null or finishing, the fallback runs and
        // no dialog is created.
        if (context == null || ((Activity)context).isFinishing()) {
            UpdateLog.logInfo(tag, XorStringCodec._se_v1("").intern());
            if (fallback != null) {
                fallback.onFailure();
            }
            return;
        }
        // Returns early so that repeated calls do not stack a second dialog on top of a visible
        // one.
        if (isShowing()) {
            return;
        }
        try {
            // Each call builds a new AlertDialog from the same builder, so builder changes made
            // earlier apply here.
            this.dialog = builder.create();
            SystemInfo.getInstance().applyWindowFlags(this.dialog.getWindow());
            dialog.setCanceledOnTouchOutside(false);
            this.dialog.setOnShowListener(new OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    final AlertDialog ad = (AlertDialog)dialog;
                    Button yesButton = ad.getButton(Dialog.BUTTON_POSITIVE);
                    // Setting the Button's own OnClickListener replaces AlertDialog's default
                    // handler, so a click calls the callback but no longer closes the dialog.
                    // Dismissing is left to the callback.
                    yesButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (callback != null) {
                                callback.onPositiveClick();
                            }
                        }
                    });
                    Button noButton = ad.getButton(Dialog.BUTTON_NEGATIVE);
                    // The negative button can be missing after clearNegativeButton, hence the null
                    // check that the positive button does not get.
                    if (noButton != null) {
                        noButton.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (callback != null) {
                                    callback.onNegativeClick();
                                }
                            }
                        });
                    }
                    if (showListener != null) {
                        showListener.onShow(dialog);
                    }
                }
            });
            dialog.setOnDismissListener(new OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (dismissListener != null) {
                        dismissListener.onDismiss(dialog);
                    }
                }
            });

            dialog.show();
            dialog.getButton(Dialog.BUTTON_POSITIVE).requestFocus();
        } catch (Exception ex) {
            if (fallback != null) {
                fallback.onFailure();
            }
            UpdateLog.logError(tag, new StringBuilder(XorStringCodec._se_v1("").intern()).append(ex.toString()).toString());
        }
    }


    private ButtonCallback callback = null;

    private OnDismissListener dismissListener;

    private OnShowListener showListener;

    public void setCallback(ButtonCallback callback) {
        this.callback = callback;
    }

    public void setCancelable(boolean isCancel) {
        if (dialog != null) {
            dialog.setCancelable(isCancel);
        }
    }

    public boolean isShowing() {
        return null != dialog && dialog.isShowing();
    }

    /**
     * Passing null text removes the negative button from dialogs created later. It has no effect
     * on a dialog that is already showing.
     */
    public void clearNegativeButton() {
        if (builder == null) {
            return;
        }
        builder.setNegativeButton(null, null);
    }
}
