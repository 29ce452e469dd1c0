/*
 * Re-exports the core TaskExecutor's static methods under this package and adds nothing.
 */
package cn.jiguang.scheduler;

public class TaskExecutor extends cn.jiguang.task.TaskExecutor {
}
