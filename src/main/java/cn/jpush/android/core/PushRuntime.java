/*
 * Keeps process-wide push state in static fields and sends JSON payloads through one connection
 * that is chosen once. post first runs init, which builds an AsusConnection only when the device
 * passes the manufacturer check and the service check succeeds, then records the application
 * context and package name, initialises AppPrefs and, on Android O and later, makes sure a
 * notification channel exists. A true or false result reached after the context check is cached,
 * so later calls skip this work. Accepted payloads are queued as PushTask objects on one
 * background thread, so they are handled in the order they were posted.
 */
package cn.jpush.android.core;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ComponentInfo;
import android.os.Build;
import android.text.TextUtils;

import apkmanager.stringen.v1.XorStringCodec;

import cn.jiguang.push.asus.PushMessageReceiver;
import cn.jpush.android.asus.AsusConnection;
import cn.jpush.android.asus.BaseConnection;
import cn.jpush.android.asus.ServiceChecker;
import cn.jpush.android.i.b;
import cn.jpush.android.prefs.AppPrefs;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONObject;

public final class PushRuntime {
    public static Context appContext;
    public static String appPackage;

    /**
     * Starts at 0, so the first nextId call returns 1.
     */
    private static AtomicLong sequence = new AtomicLong(0);
    /**
     * Null means init has not reached a decision yet; after that it caches the true or false
     * result.
     */
    private static Boolean initialized;

    /**
     * Set only by init; it stays null when init fails, and send then skips both connecting and
     * sending.
     */
    static BaseConnection sender;
    /**
     * Cached after the first successful lookup, so later calls return it without searching again.
     */
    private static String receiverName;

    public static String packageName = null;
    public static boolean enabled = false;


    public static String checkTag = XorStringCodec._se_v1("").intern();

    /**
     * A single worker thread runs queued tasks one at a time in submission order.
     */
    private static ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Returns 1, 2, 3 and so on; when the counter reaches Long.MAX_VALUE that value is still
     * returned, but the counter is reset so the next call returns 1.
     */
    public static long nextId() {
        long id = sequence.incrementAndGet();
        if (id == Long.MAX_VALUE) {
            sequence.set(0);
        }
        return id;
    }

    public static void post(final Context context, final String tag, final long msgId,
                            final JSONObject payload) {
        // When init fails, the payload is dropped without being queued.
        if (!init(context)) {
            return;
        }
        executor.execute(new PushTask(tag, msgId, payload));
    }

    // Runs on the executor: reconnects if needed, stamps the payload and hands it to the connection.
    static void send(String tag, long msgId, JSONObject payload) {
        BaseConnection connection = sender;
        // A missing connection counts as not connected.
        boolean connected = connection != null ? connection.isConnected() : false;
        final String PUSHTAG = XorStringCodec._se_v1("").intern();
        if (!connected) {
            b.dCompact(PUSHTAG, XorStringCodec._se_v1("").intern());
            // The field is read again before connecting, and again before sending.
            BaseConnection current = sender;
            if (current != null) {
                current.connect();
            }
        }
        if (payload == null) {
            payload = new JSONObject();
        }
        try {
            payload.put(XorStringCodec._se_v1("").intern(), packageName);
            // A message id of zero or less is replaced by a new sequence value; for example, msgId
            // 0 takes the next nextId value, while msgId 42 is kept.
            long id = msgId <= 0 ? nextId() : msgId;
            payload.put(XorStringCodec._se_v1("").intern(), id);
            String data = payload.toString();
            b.iCompact(PUSHTAG, new StringBuilder(XorStringCodec._se_v1("").intern()).append(tag)
                    .append(XorStringCodec._se_v1("").intern()).append(data).toString());
            BaseConnection current = sender;
            if (current != null) {
                current.send(tag, data);
            }
        } catch (Throwable t) {
            // Any failure, such as a JSON error or an exception thrown by the connection, is only
            // printed, and that payload is lost.
            t.printStackTrace();
        }
    }

    public static boolean hasPermission(final Context context) {
        // Applies the same service check that init uses to decide whether to create the
        // connection.
        return ServiceChecker.checkServiceDeclared(context, checkTag);
    }

    public static String getReceiverName(Context context) {
        final String TAG = XorStringCodec._se_v1("").intern();

        // A null or empty cached name starts a new lookup.
        if (!TextUtils.isEmpty(receiverName)) {
            return receiverName;
        }

        try {
            Intent intent = new Intent();
            intent.setAction(XorStringCodec._se_v1("").intern());
            intent.setPackage(context.getPackageName());

            // Searches the app's own package for a component of the PushMessageReceiver class; if
            // none is found, receiverName stays null and the next call searches again.
            ComponentInfo info = cn.jpush.android.j.PlatformUtils.findComponent(context,
                    context.getPackageName(), PushMessageReceiver.class);
            if (info != null) {

                receiverName = info.name;
                StringBuilder sb = new StringBuilder(XorStringCodec._se_v1("").intern());
                sb.append(receiverName).append(XorStringCodec._se_v1("").intern());
                cn.jpush.android.i.a.a(XorStringCodec._se_v1("").intern(), TAG, false, android.util.Log.INFO,
                    sb.toString());
            }
        } catch (Throwable t) {
            // After a failure the method returns whatever is cached, which may be null.
            b.e(TAG, new StringBuilder(XorStringCodec._se_v1("").intern()).append(t.getMessage()).toString());
        }
        return receiverName;
    }


    private static boolean init(final Context context) {
        final String TAG = XorStringCodec._se_v1("").intern();
        if (initialized != null) {
            return initialized;
        }

        final String PUSHTAG = XorStringCodec._se_v1("").intern();

        // A null context returns false without caching that result, so a later call that passes a
        // context can still initialise.
        if (context == null) {
            b.wCompact(PUSHTAG, XorStringCodec._se_v1("").intern());
            return false;
        }

        final String WARNTAG = XorStringCodec._se_v1("").intern();
        // The connection is created only when both checks pass; otherwise a warning is logged and
        // sender stays null.
        if (cn.jpush.android.j.PlatformUtils.isExpectedManufacturer(context)) {
            if (ServiceChecker.checkServiceDeclared(context, checkTag)) {
                sender = new AsusConnection();
            } else {
                b.w(WARNTAG, XorStringCodec._se_v1("").intern());
            }
        } else {
            b.w(WARNTAG, XorStringCodec._se_v1("").intern());
        }

        if (sender == null) {
            b.wCompact(PUSHTAG, XorStringCodec._se_v1("").intern());
            initialized = false;
            return false;
        }

        // The static field keeps the application-wide context rather than the caller's context.
        appContext = context.getApplicationContext();
        packageName = appContext.getPackageName();

        AppPrefs.init(context);

        try {
            NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(XorStringCodec._se_v1("").intern());

            // Notification channels exist only from API 26 (O) onward.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel =
                    mNotificationManager.getNotificationChannel(TAG);
                // The channel id is TAG; the channel is created only when it is missing, so
                // repeated setup does not replace it.
                if (channel == null) {
                    b.d(PUSHTAG, XorStringCodec._se_v1("").intern());
                    channel = new NotificationChannel(
                        TAG, XorStringCodec._se_v1("").intern(), NotificationManager.IMPORTANCE_DEFAULT);
                    mNotificationManager.createNotificationChannel(channel);
                }
            }
        } catch (Throwable t) {
            // A failure while setting up the channel is logged, but init still succeeds.
            b.e(PUSHTAG, new StringBuilder(XorStringCodec._se_v1("").intern()).append(t.getMessage()).toString());
        }

        initialized = true;
        return true;
    }
}
