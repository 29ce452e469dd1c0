/*
 * Downloads notification images on AsyncTask's background thread, then posts the notification on
 * the main thread and reports the outcome to the show callback. The urls passed to execute are
 * read by position: the first becomes the large icon and the second the big picture. Any url that
 * is empty, fails, or is skipped leaves a null in its place.
 */
package com.vivo.push.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.vivo.push.command.NotificationHandler;
import com.vivo.push.model.InsideNotificationItem;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/** Fetches a notification's icon and picture, then shows it and tells the callback. */
public final class ImageDownloadTask extends AsyncTask<String, Void, List<Bitmap>> {
    private static final String TAG = "ImageDownloadTask";
    private final Context context;
    private final InsideNotificationItem item;
    private final long msgId;
    /**
     * When false, no url is fetched, so the notification is shown with text only.
     */
    private final boolean allowNet;
    private final NotificationHandler.ShowCallback callback;

    public ImageDownloadTask(Context context, InsideNotificationItem item, long msgId, boolean allowNet, NotificationHandler.ShowCallback callback) {
        this.context = context;
        this.item = item;
        this.msgId = msgId;
        this.allowNet = allowNet;
        this.callback = callback;
    }

    @Override
    protected final List<Bitmap> doInBackground(String... urls) {
        List<Bitmap> bitmaps = new ArrayList<>();
        for (String url : urls) {
            // A null is added instead of being skipped so that each bitmap keeps the index of its
            // url.
            bitmaps.add(this.allowNet && !TextUtils.isEmpty(url) ? download(url) : null);
        }
        return bitmaps;
    }

    private static Bitmap download(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            // Any status other than 200 counts as no image; decodeStream itself yields null for
            // data it cannot decode.
            if (connection.getResponseCode() != 200) {
                LogUtil.error(TAG, "image " + url + " answered " + connection.getResponseCode());
                return null;
            }
            try (InputStream inputStream = connection.getInputStream()) {
                return BitmapFactory.decodeStream(inputStream);
            }
        } catch (Exception e) {
            LogUtil.error(TAG, "image " + url + " failed", e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected final void onPostExecute(List<Bitmap> bitmaps) {
        Bitmap icon = bitmaps.size() > 0 ? bitmaps.get(0) : null;
        Bitmap picture = bitmaps.size() > 1 ? bitmaps.get(1) : null;
        // The message id is set here, before showing, because NotifyAdapterUtil uses it as the
        // notification id.
        this.item.setMsgId(this.msgId);
        if (NotifyAdapterUtil.showNotification(this.context, this.item, icon, picture)) {
            this.callback.onSucceed();
        } else {
            this.callback.onFailed();
        }
    }
}
