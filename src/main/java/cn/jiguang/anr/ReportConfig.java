package cn.jiguang.anr;

// Limits of an error report: frames kept per stack, threads kept, and the package prefix of the app's
// own frames.
class ReportConfig {
    int maxFrames = 100;
    int maxThreads = 20;
    String inAppPrefix = "";
}
