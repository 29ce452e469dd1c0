/*
 * Fetches a result from NetworkHelper.invokeReflective with the number 101 and returns it only
 * when it is a JSONObject; any other result, or a thrown error, yields null.
 */
package cn.jiguang.util2;

import android.content.Context;

import apkmanager.stringen.v1.XorStringCodec;

import cn.jiguang.log.Logger2;

import org.json.JSONObject;

public class JsonLoader
{

    public static JSONObject loadJson(Context ctx)
    {
        try
        {
            Object result = NetworkHelper.invokeReflective(ctx, XorStringCodec.xorTransform("").intern(), 101, null, null, new Object[0]);
            if (result instanceof JSONObject) return (JSONObject) result;
        }
        catch (Throwable throwable)
        {
            Logger2.warn(XorStringCodec.xorTransform("").intern(), XorStringCodec.xorTransform("").intern() + throwable.getMessage());
        }
        return null;
    }
}
