/*
 * Runs the provider query on AsyncCache's worker looper, stores the answer in AsyncCache.result
 * and wakes the waiting caller through AsyncCache.lock.
 */
package cn.jiguang.commons.config;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import apkmanager.stringen.v1.Hd0037a65;

final class QueryHandler extends Handler {

    QueryHandler(Looper looper) {
        super(looper);
    }

    @Override
    public final void handleMessage(Message msg) {
        // Only code 11, which AsyncCache.getValue sends, starts a query; any other code is logged
        // and ignored.
        if (msg.what == 11) {
            try {
                AsyncCache.result = AsyncCache.reader.queryValue(msg.getData().getString(
                    Hd0037a65._se_v1("").intern()));
            } catch (Throwable t) {
                // A failure stores an empty string, which getValue caches like any other answer
                // that arrives in time.
                AsyncCache.result = "";
                Logger3.a(Hd0037a65._se_v1("").intern(), Hd0037a65._se_v1("").intern() + t.getMessage());
            } finally {
                // Notifying inside finally wakes the caller on failure too, so it does not wait
                // the full two seconds.
                synchronized (AsyncCache.lock) {
                    AsyncCache.lock.notify();
                }
            }
        } else {
            Logger3.a(Hd0037a65._se_v1("").intern(), Hd0037a65._se_v1("").intern());
        }
    }

}
