/*
 * Runs on the given looper and answers message code 11 by querying SharedInfoManager.helper with
 * an int and a string from the message bundle. The answer is stored in
 * SharedInfoManager.pendingValue. Any other code is only logged at debug level.
 */
package cn.jiguang.commons.config;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import apkmanager.stringen.v1.XorStringCodec;

final class ResultHandler extends Handler {
    ResultHandler(Looper looper) {
        super(looper);
    }

    @Override
    public final void handleMessage(Message message) {
        if (message.what == 11) {
            try {
                // pendingValue is written before the monitor is taken in finally, so a waiter that
                // reacquires lock sees either this value or the empty string set on failure.
                SharedInfoManager.pendingValue = SharedInfoManager.helper.queryProvider(message.getData().getInt(XorStringCodec._se_v1("").intern()), message.getData().getString(XorStringCodec._se_v1("").intern()));
            } catch (Throwable e) {
                SharedInfoManager.pendingValue = "";
                Logger3.logWarnQuiet(XorStringCodec._se_v1("").intern(), new StringBuilder(XorStringCodec._se_v1("").intern()).append(e.getMessage()).toString());
            } finally {
                // Wake the thread waiting for the result, whether it was set or not
                synchronized (SharedInfoManager.lock) {
                    // notify wakes only one thread waiting on lock.
                    SharedInfoManager.lock.notify();
                }
            }
        } else {
            Logger3.logDebug(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
        }
    }
}
