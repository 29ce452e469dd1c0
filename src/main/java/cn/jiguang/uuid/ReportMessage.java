package cn.jiguang.uuid;

// What a watchdog reports: its message and when it was noticed.
public class ReportMessage {
    private final String message;
    private final long time;

    public ReportMessage(String message, long time) {
        this.message = message;
        this.time = time;
    }

    public String getMessage() {
        return message;
    }

    public long getTime() {
        return time;
    }
}
