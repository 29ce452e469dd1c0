package cn.jiguang.s;

import org.json.JSONObject;

// The stored description of a cached config file: t = the file's MD5, m = its version, o = the
// version number of its content.
public class c {
    public String t;
    public int m;
    public int o;

    public static c a(String json) {
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            JSONObject obj = new JSONObject(json);
            c cfg = new c();
            cfg.t = obj.optString("t");
            cfg.m = obj.optInt("m");
            cfg.o = obj.optInt("o");
            return cfg;
        } catch (Throwable e) {
            return null;
        }
    }
}
