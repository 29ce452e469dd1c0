/*
 * Reads a whole asset file into a string with a fixed charset, returning an empty string for an
 * empty name or any read failure.
 */
package com.huawei.hms.framework.network.grs.h;

import android.content.Context;
import android.text.TextUtils;

import apkmanager.stringen.v1.XorStringCodec;

import com.huawei.hms.framework.common.IoUtils;
import com.huawei.hms.framework.common.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class AssetUtils {
    private static final String a = "";

    public static String readAsset(String fileName, Context context) {
        if (TextUtils.isEmpty(fileName)) {
            return "";
        }
        String json = "";
        InputStream open = null;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            open = context.getAssets().open(fileName);
            // Reads in 8 KB chunks; a 20000-byte asset takes reads of 8192, 8192 and 3616 bytes
            // before read returns -1.
            byte[] buff = new byte[8192];
            int rc;
            while ((rc = open.read(buff)) != -1) {
                bytes.write(buff, 0, rc);
            }
            bytes.flush();
            json = new String(bytes.toByteArray(), XorStringCodec.xorTransform("").intern());
        } catch (IOException e) {
            // Only the file name is logged, and json keeps its empty initial value.
            Logger.w(a, XorStringCodec.xorTransform("").intern(), fileName);
        } finally {
            // Both streams are closed on every path; open may still be null here when the asset
            // could not be opened.
            IoUtils.closeSecure(bytes);
            IoUtils.closeSecure(open);
        }
        return json;
    }

}
