/*
 * Forwards b tasks to TaskExecutor, either right away by name or with a delay and a flag.
 */
package cn.jiguang.av;

import cn.jiguang.task.TaskExecutor;

public class TaskLauncher {
    public static void execute(String name, b task) {
        TaskExecutor.execute(name, task);
    }

    public static void submit(String name, b task, long delay, boolean flag) {
        TaskExecutor.submit(name, task, delay, flag);
    }
}
