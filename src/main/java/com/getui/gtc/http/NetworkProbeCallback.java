/*
 * Starts one probe fetch when a network becomes available while the shared pending flag is set,
 * and runs that fetch on ScheduleQueue instead of the callback thread. Clearing the flag
 * atomically means several networks arriving together still trigger only one fetch per arming. The
 * other overrides only call super or log.
 */
package com.getui.gtc.http;

import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;

import apkmanager.stringen.v1.XorStringCodec;

import com.getui.gtc.base.util.ScheduleQueue;
import com.getui.gtc.logupload.Logger2;

import java.util.concurrent.atomic.AtomicBoolean;

public final class NetworkProbeCallback extends ConnectivityManager.NetworkCallback {
    final NetworkProbe probe;
    /**
     * Shared with whoever created this callback; setting it back to true arms one more fetch.
     */
    final AtomicBoolean pending;

    public NetworkProbeCallback(NetworkProbe probe, AtomicBoolean pending) {
        this.probe = probe;
        this.pending = pending;
    }

    @Override
    public void onAvailable(final Network network) {
        super.onAvailable(network);
        Logger2.debug(XorStringCodec._se_v1("").intern());
        // getAndSet is atomic, so when two onAvailable calls race, only one of them sees true.
        if (pending.getAndSet(false)) {
            // Moves the HTTP work onto the schedule queue so the connectivity callback returns
            // quickly.
            ScheduleQueue.getInstance().addSchedule(new Runnable() {
                @Override
                public void run() {
                    probe.fetchViaNetwork(network);
                }
            });
        }
    }

    @Override
    public void onLosing(Network network, int maxMsToLive) {
        super.onLosing(network, maxMsToLive);
    }

    @Override
    public void onLost(Network network) {
        super.onLost(network);
    }

    @Override
    public void onUnavailable() {
        super.onUnavailable();
        Logger2.debug(XorStringCodec._se_v1("").intern());
    }

    @Override
    public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
        super.onCapabilitiesChanged(network, networkCapabilities);
    }

    @Override
    public void onLinkPropertiesChanged(Network network, LinkProperties linkProperties) {
        super.onLinkPropertiesChanged(network, linkProperties);
        Logger2.debug(new StringBuilder().append(XorStringCodec._se_v1("").intern()).append(linkProperties.getInterfaceName()).toString());
    }
}
