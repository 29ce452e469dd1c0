package cn.jpush.android.f;

// State of the phone-maker channel: d = its debug output on.
public final class c {
    public static boolean d;
}
