package cn.jiguang.av;

import cn.jiguang.task.TaskExecutor;

public class d {
    public static void a(String name, b task) {
        TaskExecutor.execute(name, task);
    }

    public static void a(String name, b task, long delay, boolean flag) {
        TaskExecutor.submit(name, task, delay, flag);
    }
}
