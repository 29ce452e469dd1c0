package cn.jpush.android.e;

// Callback of a request made through the core: handed the result once.
public interface c {
    void a(b result);
}
