/*
 * A process-wide on/off flag that starts off. It is volatile so that a value set by setEnabled on
 * one thread is seen by readers on other threads.
 */
package cn.jiguang.collect;

// The remote config's switch for collecting device data.
public class CollectController {
    private static final CollectController instance = new CollectController();
    private volatile boolean enabled;

    public static CollectController getInstance() {
        return instance;
    }

    public void setEnabled(boolean on) {
        enabled = on;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
