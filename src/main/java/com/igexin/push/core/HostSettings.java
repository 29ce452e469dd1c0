package com.igexin.push.core;

import apkmanager.stringen.v1.XorStringCodec;

import com.igexin.push.config.PushConfig2;
import com.igexin.push.protocol.DataPacket;

import org.json.JSONException;
import org.json.JSONObject;

/** The host's own settings and requests: the session dispatcher ready, the silent time, alias bind/unbind. */
public final class HostSettings {
    private HostSettings() {
    }

    /** A host command needs the session dispatcher registered. */
    public static void initDispatcher() {
        MessageDispatcher.getInstance().initialize();
    }

    /** The silent time (start hour and hours) that the quiet-hours check reads. */
    public static void setSilentTime(int begin, int duration) {
        PushConfig2.silentStartHour = begin;
        PushConfig2.silentDuration = duration;
    }

    /** Binds (or unbinds) the alias: kept as asked for and sent to the server. */
    public static void bindAlias(String alias, String sn, boolean bind, boolean flag) {
        if (bind) {
            MessageDispatcher.getInstance().bindAlias(alias, sn);
        } else {
            MessageDispatcher.getInstance().unbindAlias(alias, sn);
        }
        JSONObject json = new JSONObject();
        try {
            json.put(XorStringCodec._se_v1("").intern(), String.valueOf(System.currentTimeMillis()));
            json.put(XorStringCodec._se_v1("").intern(), alias);
            json.put(XorStringCodec._se_v1("").intern(), sn);
            json.put(XorStringCodec._se_v1("").intern(), flag);
        } catch (JSONException e) {
            com.igexin.log.core.PushLogger.logException(e);
        }
        DataPacket packet = new DataPacket();
        packet.flags = 128;
        packet.sequence = (int) System.currentTimeMillis();
        packet.key = XorStringCodec._se_v1("").intern();
        packet.payload = json.toString();
        packet.label = PushGlobals.cidValue;
        CoreContext.Holder.getInstance().connection.sendRequest(XorStringCodec._se_v1("").intern() + PushGlobals.cidValue, packet, false);
    }
}
