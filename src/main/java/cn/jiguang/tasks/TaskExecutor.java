/*
 * Exposes cn.jiguang.task.TaskExecutor under this package and adds no members.
 */
package cn.jiguang.tasks;

public class TaskExecutor extends cn.jiguang.task.TaskExecutor {
}
