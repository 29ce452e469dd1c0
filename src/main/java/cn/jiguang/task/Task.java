package cn.jiguang.task;

// A named unit of work; the step is execute() (or runTask()) unless a subclass overrides run().
public abstract class Task implements Runnable {
    protected String tag;
    protected String name;

    public Task() {
    }

    public Task(String name) {
        this.name = name;
        this.tag = name;
    }

    @Override
    public void run() {
        try {
            execute();
        } catch (Throwable e) {
            android.util.Log.w("Task", "task " + tag + " failed: " + e);
        }
    }

    public void execute() {
        runTask();
    }

    public void runTask() {
    }
}
