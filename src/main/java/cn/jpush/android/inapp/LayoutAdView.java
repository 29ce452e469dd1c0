/*
 * Base for popups built from an app layout resource looked up by name. canShow inflates the
 * subclass's layout into rootView, then runs the subclass's initViews, which can bind child views
 * through findView, loadImage and applyTextStyle. Those helpers read JSON descriptions to set
 * images, text, style and colour, and they attach click listeners that lead into onAction.
 * onAction runs the configured action, notifies the receiver and the listener, and reports numeric
 * statistics codes through reportStat, which drops codes that are not positive. rootView is shared
 * state: it stays null until canShow inflates it, and createView and findView depend on it.
 */
package cn.jpush.android.inapp;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import apkmanager.stringen.v1.XorStringCodec;

import cn.jpush.android.data.PushMessage;
import cn.jpush.android.helper.Logger;
import cn.jpush.android.helper.StatHelper;
import cn.jpush.android.notify.NotificationUtils;
import cn.jpush.android.t.AdInfo;
import cn.jpush.android.action2.ActionManager2;
import cn.jpush.android.receiver.AdUtil;
import cn.jpush.android.receiver.ImageCompressor;
import cn.jpush.android.report.NotificationReporter;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class LayoutAdView extends BasePopup {

    /**
     * Inflated root view; it is null until canShow inflates it, and createView returns it
     * unchanged.
     */
    protected View rootView;

    public LayoutAdView(Context context, AdInfo adInfo, PushMessage pushMessage, int i) {
        super(context, adInfo, pushMessage, i);
    }

    protected abstract String getLayoutName();

    /**
     * Called only after rootView is set, so implementations may use findView; any Throwable thrown
     * here is caught by canShow and reported as 3014.
     */
    protected abstract void initViews();

    /**
     * Maps an action kind and its outcome to a stat code: kind 1 gives 4004 on success and 4003 on
     * failure, and kind 2 gives 4002 or 4001. Any other kind leaves -1, which reportStat logs but
     * does not send.
     */
    private void reportAction(int i, boolean b) {
        long code = -1;
        switch (i) {
            case 1:
                code = b ? 4004L : 4003L;
                break;
            case 2:
                code = b ? 4002L : 4001L;
                break;
        }
        reportStat(code);
    }

    /**
     * Every code is logged, but only positive codes are reported, together with the message id and
     * the constant 4.
     */
    private void reportStat(long code) {
        Logger.d(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern() + code);
        if (code > 0) {
            StatHelper.report(context, config.msgId, code, 4);
        }
    }

    /**
     * Translates the actionType passed through onAction: 1 gives 4000, 2 gives 4011, 3 gives 4012,
     * 4 gives 4014 and 5 gives 4013. Other values stay -1 and are not reported.
     */
    private void reportErrorCode(int code) {
        long statCode = -1;
        switch (code) {
            case 1:
                statCode = 4000L;
                break;
            case 2:
                statCode = 4011L;
                break;
            case 3:
                statCode = 4012L;
                break;
            case 4:
                statCode = 4014L;
                break;
            case 5:
                statCode = 4013L;
                break;
        }
        reportStat(statCode);
    }

    /**
     * getIdentifier returns 0 when no resource of that name and type exists in the app package. A
     * missing resource and a null inflation therefore both surface as IllegalArgumentException,
     * which canShow catches. The view is inflated without a parent.
     */
    public View inflateLayout(String layoutName) {
        Resources resources = context.getResources();
        String packageName = context.getPackageName();
        int identifier = resources.getIdentifier(layoutName, XorStringCodec._se_v1("").intern(), packageName);
        String s1 = XorStringCodec._se_v1("").intern();
        if (identifier > 0) {
            View view = LayoutInflater.from(context).inflate(identifier, null);
            if (view == null) {
                throw new IllegalArgumentException(s1 + layoutName + XorStringCodec._se_v1("").intern());
            }
            return view;
        } else {
            throw new IllegalArgumentException(s1 + layoutName + XorStringCodec._se_v1("").intern());
        }
    }

    /**
     * Resolves an id resource by name inside rootView, so it works only after canShow has set
     * rootView. The cast is unchecked: asking for the wrong view type fails with
     * ClassCastException at the caller's assignment, not here.
     */
    @SuppressWarnings("unchecked")
    public final <T extends View> T findView(String name) {
        Resources resources = context.getResources();
        String packageName = context.getPackageName();
        int identifier = resources.getIdentifier(name, XorStringCodec._se_v1("").intern(), packageName);
        String s = XorStringCodec._se_v1("").intern();
        if (identifier > 0) {
            View view = rootView.findViewById(identifier);
            if (view == null) {
                throw new IllegalArgumentException(s + name + XorStringCodec._se_v1("").intern());
            }
            return (T) view;
        } else {
            throw new IllegalArgumentException(s + name + XorStringCodec._se_v1("").intern());
        }
    }

    @Override
    public View createView() {
        return rootView;
    }


    /**
     * Inflation must come before initViews because initViews reads children of rootView. Each
     * stage has its own stat code, 3013 for inflation and 3014 for initViews, so the two failures
     * can be told apart. Either failure returns false instead of throwing.
     */
    @Override
    public boolean canShow() {
        String tag = XorStringCodec._se_v1("").intern();
        try {
            rootView = inflateLayout(getLayoutName());
        } catch (Throwable throwable) {
            Logger.ke(tag, XorStringCodec._se_v1("").intern() + throwable.getMessage());
            reportStat(3013L);
            return false;
        }
        try {
            initViews();
        } catch (Throwable throwable) {
            Logger.ke(tag, XorStringCodec._se_v1("").intern() + throwable.getMessage());
            reportStat(3014L);
            return false;
        }
        return true;
    }


    /**
     * Only types 1 and 2 mark the message as received, execute data through ActionManager2 and
     * report the outcome; every other type skips straight to the receiver dispatch. The dispatch,
     * the listener call and the actionType report happen on each click whatever the type.
     */
    protected void onAction(int type, String data, int actionType) {
        if (type == 1 || type == 2) {
            NotificationReporter.reportReceived(context, config);
            ActionManager2 actionManager = ActionManager2.getInstance();
            boolean success = actionManager.handleAction(context, -1, data, null, null);
            reportAction(type, success);
        }
        NotificationUtils.dispatchReceiverAction(context, XorStringCodec._se_v1("").intern(), config, null, data);
        if (listener != null) {
            listener.onClickWithData(context, createView(), config);
        }
        reportErrorCode(actionType);
    }

    @Override
    public void onDismiss() {
    }

    /**
     * The bitmap is decoded at the requested width and height only when url is non-empty, and the
     * click listener is attached only when jsonObject is non-null. Missing keys give type 0 and an
     * empty data string, so such a click still dispatches and reports but runs no action. Any
     * failure is only logged.
     */
    protected void loadImage(ImageView img, String url, JSONObject jsonObject, final int actionType, int width, int height) {
        try {
            if (!TextUtils.isEmpty(url)) {
                img.setImageBitmap(ImageCompressor.decodeBitmap(url, width, height));
            }
            if (jsonObject != null) {
                final int type = jsonObject.optInt(XorStringCodec._se_v1("").intern());
                final String data = jsonObject.optString(XorStringCodec._se_v1("").intern());
                img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onAction(type, data, actionType);
                    }
                });
            }
        } catch (Throwable throwable) {
            Logger.d(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern() + throwable);
        }
    }

    /**
     * When the parsed count is above 1, String.replace swaps every occurrence of its digits and
     * leaves the rest of the text alone; for example, 10 becomes 9. At 1 or below the counter
     * counts as finished, and the listener is notified with rootView.
     */
    protected void decrementCounter(TextView textView) {
        String text = textView.getText().toString();
        int num = AdUtil.stripAndParseInt(text);
        if (num > 1) {
            textView.setText(text.replace(num + "", (num - 1) + ""));
        } else {
            listener.onClickWithData(context, rootView, config);
        }
    }


    /**
     * 2 maps to left, 3 to right, and 1 or any other value to centre; the only caller passes
     * positive values.
     */
    private int toGravity(int value) {
        switch (value) {
            case 2:
                return Gravity.LEFT;
            case 3:
                return Gravity.RIGHT;
            case 1:
            default:
                return Gravity.CENTER;
        }
    }

    /**
     * Applies text, an optional style array, a click action and a background colour from
     * jsonObject, each step only when its key is present. Any exception, including a bad colour
     * string, is caught and logged, and the remaining steps are skipped after the first failure.
     */
    protected void applyTextStyle(final TextView textView, JSONObject jsonObject, final int actionType) {
        String s = XorStringCodec._se_v1("").intern();
        String s1 = XorStringCodec._se_v1("").intern();
        String s2 = XorStringCodec._se_v1("").intern();
        String s3 = XorStringCodec._se_v1("").intern();
        try {
            String content = jsonObject.optString(XorStringCodec._se_v1("").intern());
            // If the value under s3 exists, it is divided by 1000 with integer division and placed
            // in front of the content; for example, 2500 gives 2.
            if (jsonObject.has(s3)) {
                content = jsonObject.optInt(s3) / 1000 + XorStringCodec._se_v1("").intern() + content;
            }
            textView.setText(content);
            String colorPrefix = XorStringCodec._se_v1("").intern();
            if (jsonObject.has(s2)) {
                JSONArray jsonArray = jsonObject.optJSONArray(s2);
                // The style array is used only when it has exactly four entries: a bold flag (1
                // means bold), a text size, an alignment code and a colour string. A size or
                // alignment of zero or less leaves the current value.
                if (jsonArray != null && jsonArray.length() == 4) {
                    int bold = jsonArray.optInt(0);
                    if (bold == 1) {
                        textView.setTypeface(Typeface.DEFAULT_BOLD);
                    }
                    int textSize = jsonArray.optInt(1);
                    if (textSize > 0) {
                        textView.setTextSize(textSize);
                    }
                    int align = jsonArray.optInt(2);
                    if (align > 0) {
                        textView.setGravity(toGravity(align));
                    }
                    String color = jsonArray.optString(3);
                    // A colour reaches Color.parseColor only when it starts with colorPrefix.
                    if (!TextUtils.isEmpty(color) && color.startsWith(colorPrefix)) {
                        textView.setTextColor(Color.parseColor(color));
                    }
                }
            }
            if (jsonObject.has(s1)) {
                final JSONObject anim = jsonObject.optJSONObject(s1);
                if (anim != null) {
                    final int type = anim.optInt(XorStringCodec._se_v1("").intern());
                    final String data = anim.optString(XorStringCodec._se_v1("").intern());
                    textView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onAction(type, data, actionType);
                        }
                    });
                }
            }
            if (jsonObject.has(s)) {
                String bg_color = jsonObject.optString(s);
                if (!TextUtils.isEmpty(bg_color) && bg_color.startsWith(colorPrefix)) {
                    // The cast assumes the view's background is a GradientDrawable; any other
                    // background throws here, and the outer catch logs it.
                    GradientDrawable gradientDrawable = (GradientDrawable) textView.getBackground();
                    gradientDrawable.setColor(Color.parseColor(bg_color));
                }
            }
        } catch (Throwable throwable) {
            Logger.d(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern() + throwable);
        }
    }
}
