package com.huawei.hms.base.log;

import android.content.Context;

/**
 * A log printer of the chain: prints a record and hands it to the next printer.
 */
public interface LogNode {
    void init(Context appContext, String moduleName);

    void setNext(LogNode next);

    void println(String record, int level, String tag, String msg);
}
