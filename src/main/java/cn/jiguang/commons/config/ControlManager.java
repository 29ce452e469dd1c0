package cn.jiguang.commons.config;

/**
 * Runs the jobs that wait for the remote config: the event switch and upload, and the timed
 * reports (collected stats, package changes), each under its own time limit.
 */
final class ControlManager {
    private static final ControlManager INSTANCE = new ControlManager();

    static ControlManager getInstance() {
        return INSTANCE;
    }

    void runStartupTasks() {
        ErrorReporter reporter = ErrorReporter.getInstance();
        reporter.refreshEnabled();
        reporter.scheduleUploadIfNeeded();
        ReportCollector.getInstance().start(false, null);
        PackageMonitor.getInstance().register();
        PackageMonitor.getInstance().start(false, null);
    }
}
