package cn.jiguang.commons.config;

/** A message from the watchdog's threads to its main-thread handler: the action and its time or text. */
final class TaskMessage {
    final String action;
    final long time;
    final String text;

    TaskMessage(String action) {
        this(action, 0L, null);
    }

    TaskMessage(String action, long time) {
        this(action, time, null);
    }

    TaskMessage(String action, String text) {
        this(action, 0L, text);
    }

    private TaskMessage(String action, long time, String text) {
        this.action = action;
        this.time = time;
        this.text = text;
    }
}
