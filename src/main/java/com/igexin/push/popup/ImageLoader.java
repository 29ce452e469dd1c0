/*
 * Downloads raw bytes, still images and animated images over a shared GtHttpClient and delivers
 * the results to listeners on the main thread. Each load method wraps its listener in
 * MainThreadListener, calls fetch with two retries, and turns the response body into its result
 * inside the callback. fetch tags every request. For requests with a matching tag, the client's
 * caching interceptor answers from a file in the app cache directory named by a hex digest of the
 * URL, or stores a successful body there. A second interceptor fails the call when no network is
 * available.
 */
package com.igexin.push.popup;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;

import apkmanager.stringen.v1.XorStringCodec;

import com.getui.gtc.base.GtcProvider;
import com.getui.gtc.base.crypt.CryptTools;
import com.getui.gtc.base.http.Call;
import com.getui.gtc.base.http.GtHttpClient;
import com.getui.gtc.base.http.Interceptor;
import com.getui.gtc.base.http.MediaType;
import com.getui.gtc.base.http.Request;
import com.getui.gtc.base.http.Response;
import com.getui.gtc.base.http.ResponseBody;
import com.getui.gtc.base.util.NetworkUtil;
import com.getui.gtc.base.util.io.IOUtils;

import java.io.File;
import java.io.IOException;

public final class ImageLoader {

    private static final String tag = "";

    public interface Listener<T> {
        void onSuccess(T result);
        void onError(Throwable e);
    }

    /**
     * Any exception, such as a null url or an unavailable context, is swallowed, so false means
     * either absent or unknown.
     */
    public static boolean isCached(String url) {
        try {
            String name = CryptTools.digestToHexString(XorStringCodec._se_v1("").intern(),
                    url.toString().getBytes());
            File file = new File(GtcProvider.context().getCacheDir(), name);
            return file.exists();
        } catch (Throwable e) {
        }
        return false;
    }

    private static Bitmap decodeResource(Resources res, int id, int reqWidth, int reqHeight,
                                         boolean onlyScaleDown) throws IOException {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass only fills outWidth and outHeight without allocating pixels, so the
        // sample size can be chosen before the real decode.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, id, options);
        // With both sizes at zero or below, inSampleSize keeps its default and the image decodes
        // at full size.
        if (reqWidth > 0 || reqHeight > 0) {
            computeSampleSize(reqWidth, reqHeight, options, onlyScaleDown);
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeResource(res, id, options);
        // The decoder returns null for unsupported or corrupt data; this turns that into an
        // exception so callers never get a null bitmap.
        if (bitmap == null) {
            throw new IOException(XorStringCodec._se_v1("").intern());
        }
        return bitmap;
    }

    /**
     * Same two-pass decode as decodeResource, but over the whole array; a null array fails on
     * bytes.length before decoding.
     */
    public static Bitmap decodeByteArray(byte[] bytes, int reqWidth, int reqHeight,
                                         boolean onlyScaleDown)
            throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        if (reqWidth > 0 || reqHeight > 0) {
            computeSampleSize(reqWidth, reqHeight, options, onlyScaleDown);
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        if (bitmap == null) {
            throw new IOException(XorStringCodec._se_v1("").intern());
        }
        return bitmap;
    }

    private static Movie decodeMovieResource(Resources res, int id) {
        return Movie.decodeStream(res.openRawResource(id));
    }

    public static Movie decodeMovieBytes(byte[] bytes) {
        return Movie.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * Stores an integer downscale factor in options from the bounds read in the first pass.
     * Example with reqWidth 300 and reqHeight 0 on a 1000x600 image: height 600 exceeds 0, so
     * floor(1000/300) = 3. A ratio of 0 can come out, for example with width 200 and reqWidth 300,
     * and the decoder treats it like 1.
     */
    private static void computeSampleSize(int reqWidth, int reqHeight,
                                          BitmapFactory.Options options,
                                          boolean onlyScaleDown) {
        int width = options.outWidth;
        int height = options.outHeight;
        int sampleSize;
        if (height > reqHeight || width > reqWidth) {
            if (reqHeight == 0) {
                sampleSize = (int) Math.floor((float) width / (float) reqWidth);
            } else if (reqWidth == 0) {
                sampleSize = (int) Math.floor((float) height / (float) reqHeight);
            } else {
                int heightRatio = (int) Math.floor((float) height / (float) reqHeight);
                int widthRatio = (int) Math.floor((float) width / (float) reqWidth);
                // For a 1000x600 image and 300x300 requested, heightRatio is 2 and widthRatio is
                // 3. Scaling down uses 3, giving about 333x200 with both sides at or under the
                // target. The other branch uses 2, giving 500x300 with both sides at or over it.
                sampleSize = onlyScaleDown
                        ? Math.max(heightRatio, widthRatio) : Math.min(heightRatio, widthRatio);
            }
        } else {
            sampleSize = 1;
        }
        options.inSampleSize = sampleSize;
    }

    /**
     * Decodes with reqHeight 0 and onlyScaleDown true, so only the requested width limits the
     * sample size.
     */
    public static void loadBitmap(
            final String url,
            final int reqWidth,
            final Listener<Bitmap> listener) {
        // Every listener call goes through this wrapper, so results arrive on the main thread; a
        // null listener drops them.
        final Listener<Bitmap> l = new MainThreadListener<>(listener);
        final RoundOptions roundOptions = null;
        // A retry count of 2 allows up to three attempts before onFailure is reported.
        fetch(url, 2, new Call.Callback() {
            @Override
            public void onFailure(Call call, Exception e) {
                l.onError(e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    Bitmap out = decodeByteArray(response.getBody(), reqWidth, 0, true);
                    if (roundOptions != null && roundOptions.radius > 0) {
                        out = roundCorners(out, roundOptions.radius, roundOptions.topLeft,
                                roundOptions.topRight, roundOptions.bottomRight,
                                roundOptions.bottomLeft);
                    }
                    if (out != null) {
                        l.onSuccess(out);
                    } else {
                        l.onError(new IllegalStateException(
                                XorStringCodec._se_v1("")
                                        .intern() + call.request()));
                    }
                } catch (Throwable e) {
                    l.onError(e);
                }
            }
        });
    }

    /**
     * Delivers the body bytes unchanged, either from the network or from the cache file the
     * interceptor wrote.
     */
    public static void loadBytes(
            final String url,
            final Listener<byte[]> listener) {
        final Listener<byte[]> l = new MainThreadListener<>(listener);
        fetch(url, 2, new Call.Callback() {
            @Override
            public void onFailure(Call call, Exception e) {
                l.onError(e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // Responses are passed on whatever their status code, so an error page body is
                    // delivered as data.
                    byte[] out = response.getBody();
                    if (out != null) {
                        l.onSuccess(out);
                    } else {
                        l.onError(new IllegalStateException(
                                XorStringCodec._se_v1("")
                                        .intern() + call.request()));
                    }
                } catch (Throwable e) {
                    l.onError(e);
                }
            }
        });
    }

    public static void loadMovie(
            final String url,
            final Listener<Movie> listener) {
        final Listener<Movie> l = new MainThreadListener<>(listener);
        fetch(url, 2, new Call.Callback() {
            @Override
            public void onFailure(Call call, Exception e) {
                l.onError(e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // Movie.decodeByteArray gives null for data it can't parse, which is reported
                    // below together with the request.
                    Movie out = decodeMovieBytes(response.getBody());
                    if (out != null) {
                        l.onSuccess(out);
                    } else {
                        l.onError(new IllegalStateException(
                                XorStringCodec._se_v1("").intern() + call.request()));
                    }
                } catch (Throwable e) {
                    l.onError(e);
                }
            }
        });
    }

    /**
     * Defaults round all four corners with a radius of 20 pixels.
     */
    public static final class RoundOptions {
        public int radius = 20;
        public boolean topLeft = true;
        public boolean topRight = true;
        public boolean bottomRight = true;
        public boolean bottomLeft = true;
    }

    /**
     * Clips the bitmap to rounded corners; corners whose flag is false stay square.
     * The source bitmap is recycled.
     */
    public static Bitmap roundCorners(Bitmap bm, int radius, boolean topLeft, boolean topRight,
                                      boolean bottomRight, boolean bottomLeft) {
        int width = bm.getWidth();
        int height = bm.getHeight();
        // The output is always ARGB_8888 at the source size, so the corners cut off by the mask
        // can be transparent.
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        final Paint paint = new Paint();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        RectF rec = new RectF(new Rect(0, 0, width, height));
        // Paints an opaque rounded rectangle that serves as a mask; the rectangles below fill any
        // unflagged corner back to square.
        canvas.drawRoundRect(rec, radius, radius, paint);
        if (!topLeft) {
            canvas.drawRect(new RectF(0, 0, radius, radius), paint);
        }
        if (!topRight) {
            canvas.drawRect(new RectF(width - radius, 0, width, radius), paint);
        }
        if (!bottomRight) {
            canvas.drawRect(new RectF(width - radius, height - radius, width, height), paint);
        }
        if (!bottomLeft) {
            canvas.drawRect(new RectF(0, height - radius, radius, height), paint);
        }
        Paint paint2 = new Paint();
        paint2.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
        // SRC_ATOP keeps source pixels only where the mask is already opaque, so the rounded
        // corners stay transparent.
        canvas.drawBitmap(bm, 0.0f, 0.0f, paint2);
        // The source is recycled here, so callers must not draw or reuse bm after this call.
        bm.recycle();
        return output;
    }

    /** Forwards results to the wrapped listener on the main thread. */
    static final class MainThreadListener<T> implements Listener<T> {

        /**
         * One handler bound to the main looper is shared by all instances, so posting works from
         * any thread, including network callback threads.
         */
        private static final Handler mainHandler = new Handler(Looper.getMainLooper());
        private final Listener<T> listener;

        MainThreadListener(Listener<T> listener) {
            this.listener = listener;
        }

        @Override
        public void onSuccess(final T result) {
            if (listener != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onSuccess(result);
                    }
                });
            }
        }

        @Override
        public void onError(final Throwable e) {
            if (listener != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onError(e);
                    }
                });
            }
        }
    }

    /** Enqueues a request, retrying failures after 500 ms while retries remain. */
    private static void fetch(final String url, final int retries, final Call.Callback callback) {
        // The tag is the value the caching interceptor compares against to decide whether the
        // cache applies to this request.
        Request request = new Request.Builder()
                .url(url)
                .tag(XorStringCodec._se_v1("").intern())
                .method(XorStringCodec._se_v1("").intern())
                .build();
        httpClient.newCall(request).enqueue(new Call.Callback() {
            @Override
            public void onFailure(Call call, Exception e) {
                try {
                    // Thread.sleep blocks the failure callback's thread for 500 ms before each new
                    // call. With retries 2, attempts run at about 0, 500 and 1000 ms. The final
                    // failure reports the last call, and an interrupted sleep is reported as a
                    // wrapped RuntimeException.
                    if (retries > 0) {
                        Thread.sleep(500);
                        fetch(url, retries - 1, callback);
                    } else {
                        callback.onFailure(call, e);
                    }
                } catch (Throwable ex) {
                    callback.onFailure(call, new RuntimeException(ex));
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                callback.onResponse(call, response);
            }
        });
    }

    /**
     * Built once when the class initializes and shared by every fetch.
     */
    private static final GtHttpClient httpClient = new GtHttpClient.Builder()
            .addInterceptor(new Interceptor() {
                // Tagged requests are served from the cache directory when present,
                // otherwise fetched and their successful bodies stored there under the URL digest.
                @Override
                public Response intercept(Chain chain) throws IOException {
                    final String digestAlgorithm = XorStringCodec._se_v1("").intern();
                    Request request = chain.request();
                    if (XorStringCodec._se_v1("").intern().equals(request.tag())) {
                        try {
                            String name = CryptTools.digestToHexString(digestAlgorithm,
                                    request.url().toString().getBytes());
                            File file = new File(GtcProvider.context().getCacheDir(), name);
                            // A non-empty cache file yields a synthesized 200 response without a
                            // network request. An empty or unreadable file, or any error here,
                            // falls through to the network.
                            if (file.exists()) {
                                byte[] bytes = IOUtils.readFile(file);
                                if (bytes != null && bytes.length > 0) {
                                    return new Response.Builder()
                                            .request(request)
                                            .code(200)
                                            .body(ResponseBody.create(
                                                    MediaType.parse(XorStringCodec._se_v1("")
                                                            .intern()), bytes))
                                            .message(XorStringCodec._se_v1("")
                                                    .intern())
                                            .build();
                                }
                            }
                        } catch (Throwable e) {
                        }
                        Response response = chain.proceed(request);
                        ResponseBody body = response.body();
                        // The body is read fully into memory, so it can be written to the cache
                        // and then wrapped again, since a consumed body could not be read
                        // downstream.
                        byte[] bytes = body.bytes();
                        try {
                            String name = CryptTools.digestToHexString(digestAlgorithm,
                                    request.url().toString().getBytes());
                            File file = new File(GtcProvider.context().getCacheDir(), name);
                            // Only successful responses are cached; a failed write is ignored and
                            // the response is still returned.
                            if (response.isSuccessful()) {
                                IOUtils.saveToFile(bytes, file);
                            }
                        } catch (Throwable e) {
                        }
                        return response.newBuilder()
                                .body(ResponseBody.create(body.contentType(), bytes))
                                .build();
                    } else {
                        return chain.proceed(request);
                    }
                }
            })
            .addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    // Requests that reach this interceptor fail before any network call when the
                    // device reports no connectivity.
                    if (!NetworkUtil.isNetWorkAvailable(GtcProvider.context())) {
                        throw new IllegalStateException(XorStringCodec._se_v1("").intern());
                    }
                    return chain.proceed(chain.request());
                }
            })
            .build();
}
