/*
 * The factory of fills a frame from a StackTraceElement, and the getters only read. Only module,
 * function, file name, line number, raw function, inApp, platform and package name are set; every
 * other field stays null.
 */
package cn.jiguang.uuid;

// One frame of a captured stack.
public class StackFrame {
    private String rawFunction;
    private String fileName;
    private String function;
    private Boolean inApp;
    private Integer lineNumber;
    private String module;
    private String packageName;
    private String absolutePath;
    private Integer columnNumber;
    private String contextLine;
    private String platform;
    private String imageAddress;
    private String symbolAddress;
    private String instructionAddress;
    private String symbol;

    public static StackFrame of(StackTraceElement e, String inAppPrefix) {
        StackFrame f = new StackFrame();
        f.module = e.getClassName();
        f.function = e.getMethodName();
        f.fileName = e.getFileName();
        // StackTraceElement gives a negative line number when the line is unknown or the method is
        // native, and that becomes null here.
        f.lineNumber = e.getLineNumber() >= 0 ? e.getLineNumber() : null;
        f.rawFunction = e.getClassName() + "." + e.getMethodName();
        // A null or empty prefix gives false. Otherwise this is a plain prefix match on the class
        // name, so the prefix com.app also matches com.apple.Foo.
        f.inApp = inAppPrefix != null && !inAppPrefix.isEmpty() && e.getClassName().startsWith(inAppPrefix);
        f.platform = e.isNativeMethod() ? "native" : "java";
        int dot = e.getClassName().lastIndexOf('.');
        // Example: com.example.Foo gives com.example. A class name with no dot, or with its only
        // dot at index 0, gives null.
        f.packageName = dot > 0 ? e.getClassName().substring(0, dot) : null;
        return f;
    }

    public String getRawFunction() { return rawFunction; }
    public String getFileName() { return fileName; }
    public String getFunction() { return function; }
    public Boolean getInApp() { return inApp; }
    public Integer getLineNumber() { return lineNumber; }
    public String getModule() { return module; }
    public String getPackageName() { return packageName; }
    public String getAbsolutePath() { return absolutePath; }
    public Integer getColumnNumber() { return columnNumber; }
    public String getContextLine() { return contextLine; }
    public String getPlatform() { return platform; }
    public String getImageAddress() { return imageAddress; }
    public String getSymbolAddress() { return symbolAddress; }
    public String getInstructionAddress() { return instructionAddress; }
    public String getSymbol() { return symbol; }
}
