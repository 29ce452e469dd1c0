package com.igexin.push.core;

import android.database.sqlite.SQLiteDatabase;
import android.os.HandlerThread;

import com.igexin.core.kit.common.BaseCodec;
import com.igexin.net.transport.c;
import com.igexin.push.codec.PacketCodec;
import com.igexin.push.core.storage.PushDatabase;
import com.igexin.push.core.storage.PushServiceManager;
import com.igexin.push.core.task.ActionFeedbackHelper;

/**
 * The push core's shared parts: the connection's event handler on its own thread and the
 * codec chain that packets are sent and read with.
 */
public final class CoreContext {
    public final c handler;
    public final BaseCodec connectionKey;
    /** The send queue. */
    public final ActionFeedbackHelper sender = ActionFeedbackHelper.getInstance();
    /** The push database (opened on first use) and its stores. */
    public final PushDatabase dbHelper;
    /** The push connection that packets are sent over. */
    public final com.igexin.push.network.ConnectionManager connection = new com.igexin.push.network.ConnectionManager();
    private SQLiteDatabase database;
    /** Whether the service was last started with the guard's flag (b_2.handleGuardStart(Intent)) or plainly (b_2.handleStart(Intent)). */
    public static volatile boolean startFlag;

    private CoreContext() {
        HandlerThread thread = new HandlerThread("push-connection");
        thread.start();
        this.handler = new c(thread.getLooper());
        this.connectionKey = PacketCodec.create();
        this.dbHelper = new PushDatabase(PushGlobals.appContext, PushServiceManager.getInstance());
    }

    /** The push database, opened on first use with the stores that live in it. */
    public synchronized SQLiteDatabase getDatabase() {
        if (database == null) {
            database = dbHelper.getWritableDatabase();
        }
        return database;
    }

    /** The client id once the server gave one, else null. */
    public static String getClientId() {
        return PushGlobals.clientId != 0 ? String.valueOf(PushGlobals.clientId) : null;
    }

    /** Drops the current connection so that a new one is made. */
    public void restart() {
        com.igexin.net.transport.ConnectionManager.getInstance().reset();
    }

    /** Hands a message of the core (its what as the action) to the host app's GTIntentService. */
    public static final class Relay {
        private static final Relay instance = new Relay();

        private Relay() {
        }

        public static Relay getInstance() {
            return instance;
        }

        public void dispatch(android.os.Message message) {
            android.os.Bundle bundle = new android.os.Bundle();
            bundle.putInt(apkmanager.stringen.v1.XorStringCodec._se_v1("").intern(), message.what);
            MessageDispatcher.getInstance().dispatch(bundle);
        }
    }

    public static final class Holder {
        private static volatile CoreContext instance;

        private Holder() {
        }

        public static CoreContext getInstance() {
            if (instance == null) {
                synchronized (Holder.class) {
                    if (instance == null) {
                        instance = new CoreContext();
                    }
                }
            }
            return instance;
        }
    }
}
