// Stand-in for androidx.core's RoundedBitmapDrawableFactory (androidx.core:core), which no registry here
// serves: only create(Resources, Bitmap), which the code calls.
package androidx.core.graphics.drawable;

import android.content.res.Resources;
import android.graphics.Bitmap;

public final class RoundedBitmapDrawableFactory {
    private RoundedBitmapDrawableFactory() {
    }

    public static RoundedBitmapDrawable create(Resources res, Bitmap bitmap) {
        return new RoundedBitmapDrawable(res, bitmap);
    }
}
