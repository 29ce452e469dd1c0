package cn.jiguang.control3;

// Short names of Logger2: c = debug, f = info, i = warn, l = error.
public class f extends Logger2 {
    public static void c(String tag, String msg) {
        debug(tag, msg);
    }

    public static void f(String tag, String msg) {
        info(tag, msg);
    }

    public static void i(String tag, String msg) {
        warn(tag, msg);
    }

    public static void l(String tag, String msg) {
        error(tag, msg);
    }
}
