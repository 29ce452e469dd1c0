/*
 * Fills the rich popup layout for view types 10 and 11 from the message's JSON payload. initViews
 * looks up each child by name in the layout named by getLayoutName. bindData then sizes the root,
 * wires an optional click action, and shows either one large image for type 11 or a text block
 * with an optional small icon for the other type. Parsing failures are logged, and any views not
 * yet set keep what the layout defines.
 */
package cn.jpush.android.inapp;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import apkmanager.stringen.v1.Hd0037a65;

import cn.jpush.android.data.PushMessage;
import cn.jpush.android.helper.Logger;
import cn.jpush.android.t.AdInfo;
import cn.jpush.android.ui.RoundedImageView;

import org.json.JSONObject;

public class RichPopupView extends LayoutAdView {

    private View rootLayout;
    private View contentLayout;
    private RoundedImageView largeIcon;
    private RoundedImageView smallIcon;
    private TextView titleView;
    private TextView bodyView;
    private View textContainer;

    public RichPopupView(Context context, AdInfo adInfo, PushMessage config, int viewType) {
        super(context, adInfo, config, viewType);
    }

    @Override
    protected void initViews() {
        contentLayout = findView(Hd0037a65._se_v1("").intern());
        largeIcon = (RoundedImageView) findView(Hd0037a65._se_v1("").intern());
        titleView = (TextView) findView(Hd0037a65._se_v1("").intern());
        bodyView = (TextView) findView(Hd0037a65._se_v1("").intern());
        smallIcon = (RoundedImageView) findView(Hd0037a65._se_v1("").intern());
        rootLayout = findView(Hd0037a65._se_v1("").intern());
        textContainer = findView(Hd0037a65._se_v1("").intern());
    }

    @Override
    protected String getLayoutName() {
        return Hd0037a65._se_v1("").intern();
    }

    @Override
    public void bindData() {
        String KEY_SMALL_ICON = Hd0037a65._se_v1("").intern();
        String LOG_TAG = Hd0037a65._se_v1("").intern();
        String LOG_ERR_TEMPLATE = Hd0037a65._se_v1("").intern();

        try {
            // The payload must parse as a JSON object; otherwise the outer catch logs the error
            // and nothing below is applied.
            JSONObject msgPayloadData = new JSONObject(config.msgPayload);
            JSONObject action = msgPayloadData.optJSONObject(Hd0037a65._se_v1("").intern());

            // The root gets 14 on each side and a width of 345, all scaled by screen width. These
            // params are applied in each branch below, after the branch-specific changes.
            FrameLayout.LayoutParams rootLp = (FrameLayout.LayoutParams) rootLayout.getLayoutParams();
            rootLp.leftMargin = toPx(14);
            rootLp.width = toPx(345);
            rootLp.rightMargin = toPx(14);

            // The action object is optional. When present, tapping the root passes its code and
            // content to onAction, with 1 as the last argument.
            if (action != null) {
                final int actionCode = action.optInt(Hd0037a65._se_v1("").intern());
                final String content = action.optString(Hd0037a65._se_v1("").intern());

                rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onAction(actionCode, content, 1);
                    }
                });
            }

            // Image-only variant: height 92 scaled by screen height, text hidden, and the required
            // image string shown with every corner rounded by 45. A missing key throws, and the
            // outer catch logs it.
            if (11 == viewType) {
                rootLp.height = toDp(92);
                rootLayout.setLayoutParams(rootLp);

                textContainer.setVisibility(View.GONE);

                largeIcon.setVisibility(View.VISIBLE);

                String backImg = msgPayloadData.getString(Hd0037a65._se_v1("").intern());
                largeIcon.setRadius(45, 45, 45, 45);
                loadImage(largeIcon, backImg, null, -1, -1, -1);

            } else {
                textContainer.setVisibility(View.VISIBLE);
                largeIcon.setVisibility(View.GONE);

                rootLayout.setLayoutParams(rootLp);

                // Side margins use width scaling, while top and bottom margins use height scaling.
                RelativeLayout.LayoutParams contentLp = (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
                contentLp.leftMargin = toPx(17);
                contentLp.rightMargin = toPx(19);
                contentLp.topMargin = toDp(15);
                contentLp.bottomMargin = toDp(12);

                contentLayout.setLayoutParams(contentLp);

                // The content object is required. Without it, the outer catch ends binding and
                // leaves the small icon and texts as they were.
                JSONObject content = msgPayloadData.getJSONObject(Hd0037a65._se_v1("").intern());

                try {

                    // The small icon shows only when the key exists with a non-empty string, sized
                    // 42 by 42 with square corners; otherwise it is hidden.
                    if (content.has(KEY_SMALL_ICON)) {
                        String iconUrl = content.optString(KEY_SMALL_ICON);
                        if (!TextUtils.isEmpty(iconUrl)) {
                            smallIcon.setVisibility(View.VISIBLE);

                            RelativeLayout.LayoutParams smallIconLp = (RelativeLayout.LayoutParams) smallIcon.getLayoutParams();
                            smallIconLp.width = toPx(42);
                            smallIconLp.height = toPx(42);
                            smallIcon.setLayoutParams(smallIconLp);

                            smallIcon.setRadius(0, 0, 0, 0);
                            loadImage(smallIcon, iconUrl, null, -1, -1, -1);

                        } else {
                            smallIcon.setVisibility(View.GONE);
                        }
                    } else {
                        smallIcon.setVisibility(View.GONE);
                    }

                    // The body is styled before the headline, so a missing or bad body object
                    // jumps to the inner catch and leaves the headline unstyled.
                    JSONObject bodyJson = content.getJSONObject(Hd0037a65._se_v1("").intern());
                    applyTextStyle(bodyView, bodyJson, -1);

                    JSONObject headlineJson = content.getJSONObject(Hd0037a65._se_v1("").intern());
                    applyTextStyle(titleView, headlineJson, -1);

                } catch (Throwable e) {
                    Logger.d(LOG_TAG, LOG_ERR_TEMPLATE + e);
                }
            }

        } catch (Throwable e) {
            Logger.d(LOG_TAG, LOG_ERR_TEMPLATE + e);
        }
    }

    @Override
    public void onShow() {
        // do nothing
    }
}
