/*
 * Downloads an image, re-encodes it as a PNG in the file cache, and writes the cached path into
 * the action bean given at construction before reporting to the callback. The kind value chooses
 * which bean field gets the path: KIND_PRIMARY sets hint and KIND_SECONDARY sets summary.
 * getTypeId returns ACTION_ID rather than the 0 returned by the other HTTP tasks here.
 */
package com.igexin.push.core.http;

import apkmanager.stringen.v1.XorStringCodec;

public final class ImageDownloadTask extends com.igexin.push.f.http.HttpTask {

    public final static int ACTION_ID = 65557;
    private static final String EMPTY2 = "";

    public final static int KIND_PRIMARY = 2;
    public final static int KIND_SECONDARY = 8;

    private com.igexin.push.extension.mod.BaseActionBean actionBean;
    private com.igexin.push.core.http.ImageCallback callback;
    private String key;
    private String name;
    private int type;

    public ImageDownloadTask(String targetUrl, String key, String name, com.igexin.push.extension.mod.BaseActionBean actionBean, int type, com.igexin.push.core.http.ImageCallback callback) {
        super(targetUrl);
        this.actionBean = actionBean;
        this.name = name;
        this.type = type;
        this.callback = callback;
        this.key = key;
        this.netCheckEnabled = false;
    }

    /**
     * Same mapping as in onResponse; a kind other than 2 or 8 leaves the bean unchanged, and a
     * bean that is not an ActionConfig throws ClassCastException.
     */
    private void setFilePath(String filePath) {
        int type = this.type;
        if (type != KIND_PRIMARY) {
            if (type == KIND_SECONDARY) {
                ((com.igexin.push.core.bean.ActionConfig) this.actionBean).summary = filePath;
            }
        } else {
            ((com.igexin.push.core.bean.ActionConfig) this.actionBean).hint = filePath;
        }
    }

    /**
     * Creates the cache directory and any missing parent directories when it does not exist yet.
     */
    private static void ensureCacheDir() {
        java.io.File cacheDir = new java.io.File(com.igexin.push.util.FileCache.cacheDirPath);
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
    }

    @Override
    public final int getTypeId() {
        return ACTION_ID;
    }

    @Override
    public final void onError(Exception exception) {
        if (this.callback != null) {
            this.callback.onFailure();
        }
    }

    @Override
    public final void onResponse(byte[] bytes) {
        // Reset first so a failed decode or an exception part-way through leaves the task marked
        // unsuccessful.
        this.success = false;
        try {
            java.io.File cacheDir = new java.io.File(com.igexin.push.util.FileCache.cacheDirPath);
            if (!cacheDir.exists()) {
                cacheDir.mkdirs();
            }
            // the image is cached as PNG under a name derived from the key
            String filePath = new StringBuilder().append(com.igexin.push.util.FileCache.cacheDirPath)
                    .append(com.igexin.core.security.Codec.digest(this.key))
                    .append(XorStringCodec.xorTransform(EMPTY2).intern())
                    .toString();
            java.io.FileOutputStream stream = new java.io.FileOutputStream(filePath);
            android.graphics.Bitmap.CompressFormat compressFormat = android.graphics.Bitmap.CompressFormat.PNG;
            // decodeByteArray returns null for bytes it cannot read as an image, which takes the
            // failure branch below.
            android.graphics.Bitmap bitmap = android.graphics.BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            if (bitmap != null) {
                // PNG is lossless, so the quality value of 100 has no effect on the output.
                bitmap.compress(compressFormat, 100, stream);
                stream.close();
                bitmap.recycle();
                int type = this.type;
                // A kind other than 2 or 8 stores no path but still counts as success; for kind 2,
                // hint becomes cacheDirPath followed by the key's digest and the suffix.
                if (type != KIND_PRIMARY) {
                    if (type == KIND_SECONDARY) {
                        ((com.igexin.push.core.bean.ActionConfig) this.actionBean).summary = filePath;
                    }
                } else {
                    ((com.igexin.push.core.bean.ActionConfig) this.actionBean).hint = filePath;
                }
                this.success = true;
            } else {
                stream.close();
                this.success = false;
            }
            // With no callback, the result is kept only in success.
            if (this.callback != null) {
                if (this.success) {
                    this.callback.onSuccess(this.actionBean);
                } else {
                    new Exception(XorStringCodec.xorTransform(EMPTY2).intern());
                    this.callback.onFailure();
                }
            }
        } catch (Throwable throwable) {
            // Any error, such as a null byte array, a file that cannot be opened or a bean that is
            // not an ActionConfig, is logged and neither callback method runs.
            com.igexin.log.core.PushLogger.logException(throwable);
        }
    }
}
