/*
 * Relays log lines from the push service to an app-supplied IUserLoggerInterface over an Android
 * Messenger link. init binds to the service class that ServiceManager reports, gives the logger to
 * the BufferedLogWriter and drains its backlog. When the binding connects, a what=1 message
 * carrying this handler's Messenger as replyTo registers it. The service then answers with what=2
 * messages whose bundle string is split into lines and passed to logWriter. The single instance
 * handles all messages on the main looper.
 */
package com.igexin.log.messaging;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;

import apkmanager.stringen.v1.XorStringCodec;

import com.igexin.log.core.PushLogger;
import com.igexin.push.core.ServiceManager;
import com.igexin.sdk.IUserLoggerInterface;
import com.igexin.sdk.PushManager;

/**
 * 日志客户端。
 */
public final class MessengerClient extends Handler implements ServiceConnection {
    public static final String EMPTY_TEXT = "";
    private static final String EMPTY_TAG = "";
    private Messenger serviceMessenger;
    /**
     * Created once and reused on reconnect, so the service always replies to this same handler.
     */
    private Messenger replyMessenger;
    public LogWriter logWriter = new BufferedLogWriter();

    private MessengerClient() {
        // Using the main looper means handleMessage runs on the main thread, whichever thread sent
        // the reply.
        super(Looper.getMainLooper());
    }

    public static MessengerClient getInstance() {
        return ClientHolder.INSTANCE;
    }

    public void init(Context context, final IUserLoggerInterface logger) {
        // A null logger aborts init: nothing is bound and buffered lines stay held.
        if (logger == null) {
            PushLogger.debugTagged(XorStringCodec.xorTransform("").intern(), XorStringCodec.xorTransform("").intern());
            return;
        }
        // The application context keeps the binding independent of the calling component's
        // lifetime.
        Context appContext = context.getApplicationContext();
        bindToService(appContext);
        logWriter.setUserLogger(logger);
        // Order matters: the logger must be set before flushPending, or the backlog stays
        // buffered.
        logWriter.flushPending();
        writeLog(XorStringCodec.xorTransform("").intern() + PushManager.getInstance().getVersion(appContext));
    }

    public final void bindToService(Context context) {
        PushLogger.filelogFormatted(XorStringCodec.xorTransform("").intern());
        try {
            Intent intent = new Intent(context, ServiceManager.getInstance().getServiceClass(context));
            intent.setType(XorStringCodec.xorTransform("").intern());
            context.bindService(intent, this, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            // A failed bind is only logged; the writer still receives the logger, so local lines
            // are delivered even without service replies.
            String tips = XorStringCodec.xorTransform("").intern() + e.toString();
            PushLogger.debugTagged(XorStringCodec.xorTransform("").intern(), tips);
        }
    }

    public final void writeLog(String msg) {
        if (logWriter != null) {
            logWriter.write(msg);
        }
    }

    @Override
    public final void handleMessage(Message message) {
        switch (message.what) {
            case 2:
                String log = message.getData().getString(XorStringCodec.xorTransform("").intern());
                // A missing or empty string is ignored.
                if (TextUtils.isEmpty(log)) {
                    return;
                }
                // The service may batch several buffered lines into one message; splitting
                // restores them so each line is written, and prefixed, separately.
                if (log.contains(XorStringCodec.xorTransform("").intern())) {
                    String[] split = log.split(XorStringCodec.xorTransform("").intern());
                    for (String split1 : split) {
                        logWriter.write(split1);
                    }
                } else {
                    logWriter.write(log);
                }
                break;
        }
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        PushLogger.filelogFormatted(XorStringCodec.xorTransform("").intern());
        try {
            serviceMessenger = new Messenger(service);
            if (replyMessenger == null) {
                replyMessenger = new Messenger(this);
            }

            Message msg = Message.obtain();
            msg.replyTo = replyMessenger;
            msg.what = 1;
            serviceMessenger.send(msg);
        } catch (Exception e) {
            // A failed registration is reported both to the push log and, through writeLog, to the
            // user logger.
            PushLogger.errorTagged(XorStringCodec.xorTransform("").intern(), XorStringCodec.xorTransform("").intern() + e);
            writeLog(XorStringCodec.xorTransform("").intern() + e);
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Only the outgoing Messenger is cleared; the service must be registered again after a
        // reconnect.
        serviceMessenger = null;
    }

    /**
     * Holder idiom: the JVM creates INSTANCE once, thread-safely, on the first getInstance call.
     */
    static final class ClientHolder {
        private static final MessengerClient INSTANCE = new MessengerClient();

        private ClientHolder() {
        }
    }
}
