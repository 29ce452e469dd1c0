package cn.jiguang.commons.config;

/** Starts the upload of the collected reports (ReportCollector) once its time limit lets it. */
final class UploadTasks {
    static boolean tryStart(String tag) {
        Logger3.logDebug(tag, "upload");
        return ReportCollector.getInstance().start(false, null);
    }
}
