package cn.jpush.android.notify;

import android.graphics.Bitmap;

// A notification icon as loaded: type 100 a bitmap, 102 an Icon, otherwise a resource id; a non-zero error code when loading failed.
public class IconResult {
    private int type;
    private Object icon;
    private Bitmap bitmap;
    private int resId;
    private long errorCode;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Object getIcon() {
        return icon;
    }

    public void setIcon(Object icon) {
        this.icon = icon;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public int getResId() {
        return resId;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }

    public long getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(long errorCode) {
        this.errorCode = errorCode;
    }
}
