/*
 * A task type that adds nothing to cn.jiguang.task.Task.
 */
package cn.jiguang.worker;

public abstract class Task extends cn.jiguang.task.Task {
    public Task() {
    }

    public Task(String name) {
        super(name);
    }
}
