/*
 * An abstract Task subtype with no members of its own; all behaviour comes from Task.
 */
package cn.jiguang.task;

public abstract class BackgroundTask extends Task {
}
