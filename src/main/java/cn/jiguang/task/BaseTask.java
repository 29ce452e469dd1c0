/*
 * An abstract Task subtype that only passes both constructors through to Task.
 */
package cn.jiguang.task;

public abstract class BaseTask extends Task {
    public BaseTask() {
    }

    public BaseTask(String name) {
        super(name);
    }
}
