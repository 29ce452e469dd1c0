/*
 * Receives profile proxy callbacks for BtProfileProxy, storing the A2DP (2) or headset (1) proxy
 * in its reference and clearing it on disconnect.
 */
package cn.jiguang.commons.config;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;

import apkmanager.stringen.v1.XorStringCodec;

final class ProfileServiceListener implements BluetoothProfile.ServiceListener {
    final BtProfileProxy proxy;

    ProfileServiceListener(BtProfileProxy btProfileProxy) {
        this.proxy = btProfileProxy;
    }

    @Override
    public final void onServiceConnected(int profile, BluetoothProfile bluetoothProfile) {
        String tag = XorStringCodec._se_v1("").intern();
        if (profile == 2) {
            this.proxy.a2dpProxy.set((BluetoothA2dp) bluetoothProfile);
            Logger3.logDebug(tag, XorStringCodec._se_v1("").intern());
        } else if (profile == 1) {
            this.proxy.headsetProxy.set((BluetoothHeadset) bluetoothProfile);
            Logger3.logDebug(tag, XorStringCodec._se_v1("").intern());
        }
        if (this.proxy.latch != null) {
            this.proxy.latch.countDown();
        }
    }

    @Override
    public final void onServiceDisconnected(int profile) {
        String tag = XorStringCodec._se_v1("").intern();
        if (profile == 2) {
            this.proxy.a2dpProxy.set(null);
            Logger3.logDebug(tag, XorStringCodec._se_v1("").intern());
        } else if (profile == 1) {
            this.proxy.headsetProxy.set(null);
            Logger3.logDebug(tag, XorStringCodec._se_v1("").intern());
        }
    }
}
