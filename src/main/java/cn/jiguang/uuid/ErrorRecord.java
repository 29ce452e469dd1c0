/*
 * Stores the six values exactly as given, nulls included, and offers no setters. The getters
 * return the stored values.
 */
package cn.jiguang.uuid;

// One exception of an error (a cause chain gives several): its type, message, module, thread and stack.
public class ErrorRecord {
    private String type;
    private String value;
    private String module;
    /**
     * threadId is a boxed Long, so it may be null.
     */
    private Long threadId;
    /**
     * The stack trace and exception info are held by reference, so later changes made through
     * ExceptionInfo setters show here too.
     */
    private StackTrace stackTrace;
    private ExceptionInfo exceptionInfo;

    public ErrorRecord(String type, String value, String module, Long threadId, StackTrace stackTrace, ExceptionInfo info) {
        this.type = type;
        this.value = value;
        this.module = module;
        this.threadId = threadId;
        this.stackTrace = stackTrace;
        this.exceptionInfo = info;
    }

    public String getType() { return type; }
    public String getValue() { return value; }
    public String getModule() { return module; }
    public Long getThreadId() { return threadId; }
    public StackTrace getStackTrace() { return stackTrace; }
    public ExceptionInfo getExceptionInfo() { return exceptionInfo; }
}
