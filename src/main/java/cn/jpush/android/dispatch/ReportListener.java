package cn.jpush.android.dispatch;

import android.content.Context;

// The answer of ReportSender's token report: the server's data on success.
public interface ReportListener {
    void onSuccess(Context context, String data);

    void onFail();
}
