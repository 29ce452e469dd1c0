/*
 * Holds one result or exception behind synchronized accessors; TaskCompletionSource completes it
 * through the package-private complete method.
 */
package com.huawei.hmf.tasks;

/**
 * The outcome of an asynchronous call: a result or an exception once complete.
 */
public class Task<T> {
    private boolean complete;
    private T result;
    private Exception exception;

    synchronized void complete(T result, Exception exception) {
        // A second completion throws, so a task's outcome cannot be overwritten.
        if (complete) {
            throw new IllegalStateException("Task is already complete");
        }
        this.complete = true;
        this.result = result;
        this.exception = exception;
    }

    public synchronized boolean isComplete() {
        return complete;
    }

    public synchronized boolean isSuccessful() {
        // A completed task with a null result and no exception still counts as successful.
        return complete && exception == null;
    }

    /**
     * Null until completion, and also after completion with an exception.
     */
    public synchronized T getResult() {
        return result;
    }

    public synchronized Exception getException() {
        return exception;
    }
}
