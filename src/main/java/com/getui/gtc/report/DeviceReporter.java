package com.getui.gtc.report;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.getui.gtc.base.GtcProvider;
import com.getui.gtc.cache.ClientIdManager;
import com.getui.gtc.dim.channel.IdentifierManager;

/** Device fields of a report event. */
final class DeviceReporter {
    private DeviceReporter() {
    }

    static String getAppChannel() {
        return ClientIdManager.channelId;
    }

    /** The device id, when the app may read it. */
    static String getImei() {
        try {
            TelephonyManager tm = (TelephonyManager) GtcProvider.context().getSystemService(Context.TELEPHONY_SERVICE);
            return tm.getImei();
        } catch (Throwable e) {
            return null;
        }
    }

    /** The advertising id from the phone maker's identifier service. */
    static String getOaid() {
        return IdentifierManager.getIdentifier();
    }
}
