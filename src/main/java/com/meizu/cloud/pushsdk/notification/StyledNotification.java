/*
 * Base for notifications with their own style. Subclasses fill the setStyle hook they inherit,
 * calling loadBitmap to download a picture over HTTP and loadAppIcon to turn a package's icon into
 * a bitmap. isStyleDisabled lets every subclass skip styling under the same system condition. Both
 * loaders return null on failure instead of throwing, so callers must check for null.
 */
package com.meizu.cloud.pushsdk.notification;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import apkmanager.stringen.v1.XorStringCodec;

import com.meizu.cloud.pushinternal.DebugLogger;
import com.meizu.cloud.pushsdk.util.MzSystemUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

// A notification with its own style: it fetches its pictures and the app's icon.
public abstract class StyledNotification extends BaseNotification {

    protected StyledNotification(Context context, PushNotificationBuilder builder) {
        super(context, builder);
    }

    // Styles are left out on international builds of other makers' systems
    protected boolean isStyleDisabled() {
        return MzSystemUtils.isInternational() && !MzSystemUtils.isMeizuAndFlyme();
    }

    /**
     * Returns null for an empty URL, a response other than 200, a body that cannot be decoded, or
     * any exception. It runs synchronously, waiting up to 15 s to connect and 15 s to read.
     */
    protected Bitmap loadBitmap(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15 * 1000);
            connection.setReadTimeout(15 * 1000);
            // Only 200 counts as success; a 204 or a 404, for example, yields null without reading
            // the body.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = connection.getInputStream();
            try {
                // decodeStream returns null for data it cannot decode. The finally block closes
                // the stream even when decoding throws.
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            DebugLogger.e(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern() + e.getMessage());
            return null;
        } finally {
            // disconnect runs on every path, including the early returns above and the exception
            // path.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * An empty package name means the calling app's own package. A BitmapDrawable gives back its
     * own bitmap; any other drawable is drawn into a new ARGB_8888 bitmap of its intrinsic size.
     * An unknown package gives null.
     */
    protected Bitmap loadAppIcon(Context context, String packageName) {
        try {
            Drawable icon = context.getPackageManager().getApplicationIcon(
                    TextUtils.isEmpty(packageName) ? context.getPackageName() : packageName);
            if (icon instanceof BitmapDrawable) {
                return ((BitmapDrawable) icon).getBitmap();
            }
            // Drawables without an intrinsic size report -1. Clamping each side to at least 1
            // keeps createBitmap from failing, so -1 by -1 becomes 1 by 1.
            int width = Math.max(icon.getIntrinsicWidth(), 1);
            int height = Math.max(icon.getIntrinsicHeight(), 1);
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            icon.setBounds(0, 0, width, height);
            icon.draw(canvas);
            return bitmap;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
