package cn.jiguang.api;

// Called once a report has been handed on, with its result code.
public interface ReportCallBack {
    void onFinish(int code);
}
