/*
 * Snapshots a thread into boxed fields at construction, and the getters return those values
 * unchanged.
 */
package cn.jiguang.crash;

import cn.jiguang.uuid.StackTrace;

// A thread at the time of an error: id, name, state, priority, whether it is current/main/daemon, stack.
public class UuidThreadInfo {
    private Long id;
    private String name;
    private String state;
    private Integer priority;
    private Boolean current;
    private Boolean main;
    private Boolean daemon;
    private StackTrace stackTrace;

    /**
     * current and main come from the caller, not from the thread. The id, name, state, priority
     * and daemon flag are read from t once here, so later changes to the thread are not reflected.
     * t must be non-null.
     */
    public UuidThreadInfo(Thread t, boolean current, boolean main, StackTrace stackTrace) {
        this.id = t.getId();
        this.name = t.getName();
        // The state is stored as the Thread.State constant name, for example RUNNABLE or WAITING.
        this.state = t.getState().name();
        this.priority = t.getPriority();
        this.current = current;
        this.main = main;
        this.daemon = t.isDaemon();
        this.stackTrace = stackTrace;
    }

    public Long getId() { return id; }
    public String getName() { return name; }
    public String getState() { return state; }
    public Integer getPriority() { return priority; }
    public Boolean getCurrent() { return current; }
    public Boolean getMain() { return main; }
    public Boolean getDaemon() { return daemon; }
    public StackTrace getStackTrace() { return stackTrace; }
}
