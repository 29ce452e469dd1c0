/*
 * The service-side end of the log link: a main-looper Handler whose messenger is handed to
 * clients. write does nothing unless the app is debuggable, and before any client registers, lines
 * are held in pendingBuffer up to about 2560 characters. A what=1 message stores its replyTo,
 * sends the whole backlog as one what=2 message and clears the buffer. After that, each write is
 * sent at once as its own message.
 */
package com.igexin.log.messaging;

import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import apkmanager.stringen.v1.XorStringCodec;

import com.igexin.log.core.PushLogger;
import com.igexin.push.core.ServiceManager;
import com.igexin.push.util.PushEnvironment;

/**
 * 日志服务端。
 */
public class MessengerServer extends Handler {
    public static final int REGISTER_WHAT = 1;
    public static final int DATA_WHAT = 2;
    public static final String DATA_KEY = "";
    private static final String EMPTY_TAG = "";
    public final Messenger messenger = new Messenger(this);
    private final StringBuffer pendingBuffer = new StringBuffer();
    /**
     * The most recently registered client; each registration replaces it and nothing clears it.
     */
    private Messenger replyTo;

    private MessengerServer() {
        super(Looper.getMainLooper());
    }

    public static MessengerServer getInstance() {
        return ServerHolder.INSTANCE;
    }

    private void onRegister(Message message) {
        replyTo = message.replyTo;
        try {
            if (pendingBuffer.length() > 0) {
                sendData(pendingBuffer.toString());//直接发送pending里面的所有数据
                pendingBuffer.setLength(0);
                // trimToSize after setLength(0) releases the capacity the buffer grew to.
                pendingBuffer.trimToSize();
            }
        } catch (Throwable e) {
            PushLogger.logException(e);
        }
    }

    private void sendData(String lines) {
        try {
            // A failed send, such as to a client whose process has died, is logged and the line is
            // lost, not re-buffered.
            Message msg = Message.obtain();
            msg.what = DATA_WHAT;
            Bundle data = new Bundle();
            data.putString(XorStringCodec.xorTransform("").intern(), lines);
            msg.setData(data);
            replyTo.send(msg);
        } catch (Exception e) {
            PushLogger.logException(e);
        }
    }

    private boolean hasPending() {
        return pendingBuffer.length() > 0;
    }

    private IBinder getBinder() {
        return messenger.getBinder();
    }

    public final void write(String message) {
        // On a non-debuggable app, lines are neither sent nor buffered.
        if (!PushEnvironment.isDebuggable(ServiceManager.appContext)) {
            return;
        }
        if (replyTo != null) {
            //如果绑定过改servcie，直接发送
            sendData(message);
        } else {
            //否则放到缓存
            if (pendingBuffer.length() + message.length() < 2560) {
                pendingBuffer.append(message).append(XorStringCodec.xorTransform("").intern());
            } else {
                // 缓存接近上限时只追加一次
                if (pendingBuffer.length() <= 2560) {
                    // Example: 2300 pending plus a 300-character line gives 2600, which is not
                    // below 2560, and 2300 + 135 = 2435 is not above 2560, so the line is dropped.
                    // With 2450 pending, 2585 exceeds 2560 and the two trailing strings are
                    // appended instead.
                    if (pendingBuffer.length() + 135 > 2560) {
                        pendingBuffer.append(XorStringCodec.xorTransform("").intern()).append(XorStringCodec.xorTransform("").intern());
                    }
                }
            }
        }
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case REGISTER_WHAT:
                onRegister(msg);
                break;
            default:
                // Other codes go to Handler's default handling, which does nothing.
                super.handleMessage(msg);
                break;
        }
    }

    /**
     * The JVM creates INSTANCE once, on the first getInstance call.
     */
    static final class ServerHolder {
        private static final MessengerServer INSTANCE = new MessengerServer();

        private ServerHolder() {
        }
    }
}
