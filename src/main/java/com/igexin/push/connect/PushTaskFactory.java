/*
 * Builds socket tasks from URL strings, decides which tasks it handles, and classifies tasks by
 * the first element of their parsed URL. Creation depends on the shared
 * PushGlobals.networkConnected flag, so no task is built while that flag is false.
 */
package com.igexin.push.connect;

import android.content.Context;

import apkmanager.stringen.v1.XorStringCodec;

import com.igexin.codec.ByteCodec;
import com.igexin.core.kit.common.BaseCodec;
import com.igexin.net.transport.SocketTask;
import com.igexin.schedule.ScheduledTask;
import com.igexin.base.core.schedule.api.TaskFactory;
import com.igexin.push.core.PushGlobals;

/**
 * 根据URL创建Task
 */
public final class PushTaskFactory implements TaskFactory {

    public Context context;

    public PushTaskFactory(Context context) {
        this.context = context;
    }

    private static final byte kindOne = 1;
    private static final byte kindTwo = 2;
    private static final byte kindThree = 3;

    // 仅当URL前缀匹配且网络可用时创建SocketTask
    private static SocketTask createSocketTask(String url, BaseCodec options) {
        // Applies the same test as create and returns null when the prefix differs or the network
        // flag is off.
        if (url.startsWith(XorStringCodec._se_v1("").intern()) && PushGlobals.networkConnected) {
            return new SocketTask(url, options);
        }
        return null;
    }

    private static boolean acceptsTask(SocketTask task) {
        return task.url.startsWith(XorStringCodec._se_v1("").intern())
                || task.url.startsWith(XorStringCodec._se_v1("")
                .intern());
    }

    private static byte getTaskKind(SocketTask task) {
        String[] strArray = ByteCodec.parseUrl(task.url);
        if (strArray[0].equals(XorStringCodec._se_v1("").intern())) {
            return 3;
        }
        if (strArray[0].equals(XorStringCodec._se_v1("").intern())) {
            return 2;
        }
        return 0;
    }

    @Override
    public final ScheduledTask create(Object urlObject, Object optionsObject) {

        String url = (String) urlObject;
        // Returns null when the URL lacks the prefix or PushGlobals.networkConnected is false.
        // urlObject must be a String and optionsObject a BaseCodec, or the casts throw
        // ClassCastException.
        if (url.startsWith(XorStringCodec._se_v1("").intern()) && PushGlobals.networkConnected) {

            return new SocketTask(url, (BaseCodec) optionsObject);

        }
        return null;
    }

    @Override
    public final boolean accepts(ScheduledTask work) {
        // Accepts a task whose URL starts with either of two prefixes. A work item that is not a
        // SocketTask throws ClassCastException.
        SocketTask task = (SocketTask) work;
        if (task.url.startsWith(XorStringCodec._se_v1("").intern()) || task.url.startsWith(XorStringCodec._se_v1("").intern())) {
            return true;
        }
        return false;
    }


    /**
     * 返回URL对应的类型：kindThree、kindTwo或0
     * @param work
     * @return
     */
    @Override
    public final byte getKind(ScheduledTask work) {
        // Only element 0 of the parsed URL is compared, and the first match wins, giving 3 or 2.
        // Anything else gives 0.
        String strArray[] = ByteCodec.parseUrl(((SocketTask) work).url);
        if (strArray[0].equals(XorStringCodec._se_v1("").intern()))
            return kindThree;
        if (strArray[0].equals(XorStringCodec._se_v1("").intern()))
            return kindTwo;
        return 0;
    }
}
