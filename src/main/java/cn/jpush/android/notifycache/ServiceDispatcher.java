/*
 * Asks a service to run an action through JCoreHelper.runActionWithService, each time passing the
 * context, two fixed strings and a Bundle. The bundle is empty, holds an id, or holds a local
 * notification.
 */
package cn.jpush.android.notifycache;

import android.content.Context;
import android.os.Bundle;

import apkmanager.stringen.v1.XorStringCodec;

import cn.jpush.android.data.JPushLocalNotification;
import cn.jpush.android.helper.JCoreHelper;

public class ServiceDispatcher {
    public static void sendAction(Context context) {
        Bundle bundle = new Bundle();
        JCoreHelper.runActionWithService(context, XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern(), bundle);
    }

    public static void sendActionWithId(Context context, long id) {
        Bundle bundle = new Bundle();
        // The primitive id is autoboxed to a Long and stored as a Serializable value.
        bundle.putSerializable(XorStringCodec._se_v1("").intern(), id);
        JCoreHelper.runActionWithService(context, XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern(), bundle);
    }

    public static void sendNotificationAction(Context context, JPushLocalNotification notification) {
        Bundle bundle = new Bundle();
        // putSerializable accepts the notification because JPushLocalNotification implements
        // Serializable.
        bundle.putSerializable(XorStringCodec._se_v1("").intern(), notification);
        JCoreHelper.runActionWithService(context, XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern(), bundle);
    }
}
