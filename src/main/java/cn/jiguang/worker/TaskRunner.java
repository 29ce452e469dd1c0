/*
 * An empty subclass that uses cn.jiguang.task.TaskExecutor as it stands.
 */
package cn.jiguang.worker;

public class TaskRunner extends cn.jiguang.task.TaskExecutor {
}
