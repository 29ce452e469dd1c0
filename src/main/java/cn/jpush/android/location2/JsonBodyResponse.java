/*
 * Turns a binary response body into JSON. The constructor calls parseBody right after the base
 * class stores the body. The body must hold a short result code, then a short length and that many
 * bytes of text. On a zero code the text is parsed as a JSON object, the array under a fixed key
 * is split out, and the rest of the object is kept.
 */
package cn.jpush.android.location2;

import android.text.TextUtils;

import apkmanager.stringen.v1.XorStringCodec;

import cn.jpush.android.helper.Logger;
import cn.jpush.android.local.JPushResponse;

import java.nio.ByteBuffer;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonBodyResponse extends JPushResponse {

    private JSONObject json;

    private JSONArray jsonArray;

    /**
     * Stays -1 until parseBody reads a code from the body.
     */
    private int resultCode = -1;


    public JsonBodyResponse(int cmd, long rid, long requestId, ByteBuffer body) {
        super(cmd, rid, requestId, body);
        parseBody();
    }

    /**
     * Rebuilds a response from another one's fields and parses its body again.
     */
    public JsonBodyResponse(JPushResponse jpushResponse) {
        this(jpushResponse.getCmd(), jpushResponse.getRid(), jpushResponse.rquestId, jpushResponse.getBody());
    }

    public JSONObject getJson() {
        return json;
    }

    public JSONArray getJsonArray() {
        return jsonArray;
    }

    @Override
    protected void parseBody() {
        String arrayKey = XorStringCodec._se_v1("").intern();
        String tag = XorStringCodec._se_v1("").intern();
        String contentPrefix = XorStringCodec._se_v1("").intern();
        String codePrefix = XorStringCodec._se_v1("").intern();
        try {
            if (body == null) {
                Logger.ww(tag, XorStringCodec._se_v1("").intern());
                return;
            }
            // Any nonzero code ends parsing and leaves both json and jsonArray null.
            resultCode = body.getShort();
            if (resultCode != 0) {
                Logger.ww(tag, codePrefix + resultCode);
                return;
            }
            // Body layout: short length followed by that many bytes of JSON text
            int length = body.getShort();
            // The length is a signed short, so a value above 32767 reads as negative. The
            // resulting exception is caught below, like a body shorter than the stated length.
            byte[] bytes = new byte[length];
            body.get(bytes);
            String content = new String(bytes, XorStringCodec._se_v1("").intern());
            Logger.d(tag, contentPrefix + content);
            if (TextUtils.isEmpty(content)) return;
            JSONObject object = new JSONObject(content);
            // If the key is missing, the exception leaves both fields null. Otherwise the array is
            // removed so that json holds only the remaining fields.
            jsonArray = object.getJSONArray(arrayKey);
            object.remove(arrayKey);
            json = object;
        } catch (Throwable ignored) {
            Logger.ww(tag, XorStringCodec._se_v1("").intern());
        }
    }

    @Override
    public String toString() {
        return XorStringCodec._se_v1("").intern() + json + XorStringCodec._se_v1("").intern() + jsonArray + XorStringCodec._se_v1("").intern() + super.toString();
    }
}
