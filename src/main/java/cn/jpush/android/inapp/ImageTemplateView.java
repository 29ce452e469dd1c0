/*
 * Shows an in-app ad made of one main image and a single action control. initViews looks up the
 * four child views in the layout named by getLayoutName. bindData then parses config.content as
 * JSON, picks the image or the text action control by viewType, and loads the main image, so
 * initViews must have run before binding. onDismiss passes the text control to decrementCounter.
 */
package cn.jpush.android.inapp;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import apkmanager.stringen.v1.XorStringCodec;

import cn.jpush.android.data.PushMessage;
import cn.jpush.android.helper.Logger;
import cn.jpush.android.t.AdInfo;

import org.json.JSONObject;

public class ImageTemplateView extends LayoutAdView {

    private ImageView mainImage;
    private TextView actionText;
    private ImageView actionImage;
    private View contentLayout;

    public ImageTemplateView(Context context, AdInfo config, PushMessage message, int type) {
        super(context, config, message, type);
    }

    @Override
    protected void initViews() {
        mainImage = (ImageView) findView(XorStringCodec.xorTransform("").intern());
        actionText = (TextView) findView(XorStringCodec.xorTransform("").intern());
        actionImage = (ImageView) findView(XorStringCodec.xorTransform("").intern());
        contentLayout = findView(XorStringCodec.xorTransform("").intern());
    }

    @Override
    protected String getLayoutName() {
        return XorStringCodec.xorTransform("").intern();
    }

    @Override
    public void onShow() {
    }

    @Override
    public void bindData() {
        try {
            // The content must parse as a JSON object; a parse failure or a missing required key
            // jumps to the catch block, and nothing after that point is bound.
            JSONObject json = new JSONObject(config.content);
            // Type 31 uses the image button, every other type the text button
            if (31 == viewType) {
                actionImage.setVisibility(View.VISIBLE);
                actionText.setVisibility(View.GONE);
                actionImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Both buttons pass the same first two arguments; only the last one, 2
                        // here and 3 for the text button, tells them apart.
                        onAction(3, null, 2);
                    }
                });
            } else {
                actionImage.setVisibility(View.GONE);
                actionText.setVisibility(View.VISIBLE);
                // The cast assumes contentLayout sits in a FrameLayout; narrowing it to toPx(140)
                // is applied only in the text-button case.
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) contentLayout.getLayoutParams();
                params.width = toPx(140);
                contentLayout.setLayoutParams(params);
                String objectKey = XorStringCodec.xorTransform("").intern();
                // getJSONObject throws when the style object is missing, so a text-button ad
                // without it also skips the image load below.
                JSONObject jsonObject = json.getJSONObject(objectKey);
                applyTextStyle(actionText, jsonObject, 3);
                actionText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onAction(3, null, 3);
                    }
                });
            }

            String key = XorStringCodec.xorTransform("").intern();
            String key2 = XorStringCodec.xorTransform("").intern();
            // The image source is required, because getString throws when it is absent, while its
            // attribute object is optional and may be null.
            String src = json.getString(key);
            JSONObject srcAttr = json.optJSONObject(key2);
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            // The screen width and height in pixels are passed as the target size for the main
            // image.
            loadImage(mainImage, src, srcAttr, 1, dm.widthPixels, dm.heightPixels);
        } catch (Throwable ex) {
            // Every failure, including class-cast errors from the layout params, is only logged
            // with the exception text appended; views set up before the failure keep their state.
            StringBuilder message = new StringBuilder(XorStringCodec.xorTransform("").intern()).append(ex);
            Logger.d(XorStringCodec.xorTransform("").intern(), message.toString());
        }
    }

    @Override
    public void onDismiss() {
        decrementCounter(actionText);
    }
}
