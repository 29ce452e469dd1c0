/*
 * Adds nothing and exposes cn.jiguang.task.TaskExecutor under this package.
 */
package cn.jiguang.executor;

public class TaskExecutor extends cn.jiguang.task.TaskExecutor {
}
