/*
 * Gets A2DP and headset profile proxies from the adapter and answers connection queries through
 * them. connectProxies asks for both and blocks for up to 3 s on a latch that
 * ProfileServiceListener counts down as each proxy connects. The listener stores each proxy in its
 * atomic reference and clears it on disconnect. Each query reads the references afresh, so a
 * missing or failing proxy gives state 0 or a partial list instead of an error. closeProxies takes
 * both references and releases them.
 */
package cn.jiguang.commons.config;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import apkmanager.stringen.v1.XorStringCodec;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

public final class BtProfileProxy {
    /**
     * Replaced on each connectProxies call and counted down by the listener; volatile so the
     * listener's thread sees the new latch.
     */
    volatile CountDownLatch latch;
    final AtomicReference<BluetoothA2dp> a2dpProxy = new AtomicReference<>();
    final AtomicReference<BluetoothHeadset> headsetProxy = new AtomicReference<>();
    private final BluetoothProfile.ServiceListener serviceListener = new ProfileServiceListener(this);

    /**
     * 0 is BluetoothProfile.STATE_DISCONNECTED, so a missing proxy, a null device and a failed
     * call all read as disconnected.
     */
    public final int getA2dpConnectionState(BluetoothDevice bluetoothDevice) {
        BluetoothA2dp bluetoothA2dp = this.a2dpProxy.get();
        if (bluetoothA2dp != null && bluetoothDevice != null) {
            try {
                return bluetoothA2dp.getConnectionState(bluetoothDevice);
            } catch (Throwable e) {
                StringBuilder sb = new StringBuilder(XorStringCodec._se_v1("").intern());
                sb.append(e.getMessage());
                Logger3.logWarnQuiet(XorStringCodec._se_v1("").intern(), sb.toString());
                return 0;
            }
        }
        return 0;
    }

    /**
     * Returns a new list each time: A2DP devices first, then headset devices not already in it;
     * for example A2DP [X] and headset [X, Y] give [X, Y]. A failure in one profile still leaves
     * the other's devices.
     */
    public final List<BluetoothDevice> getConnectedDevices() {
        ArrayList arrayList = new ArrayList();
        BluetoothA2dp bluetoothA2dp = this.a2dpProxy.get();
        String tag = XorStringCodec._se_v1("").intern();
        if (bluetoothA2dp != null) {
            try {
                List<BluetoothDevice> connectedDevices = bluetoothA2dp.getConnectedDevices();
                if (connectedDevices != null) {
                    arrayList.addAll(connectedDevices);
                }
            } catch (Throwable e) {
                StringBuilder sb = new StringBuilder(XorStringCodec._se_v1("").intern());
                sb.append(e.getMessage());
                Logger3.logWarnQuiet(tag, sb.toString());
            }
        }
        BluetoothHeadset bluetoothHeadset = this.headsetProxy.get();
        if (bluetoothHeadset != null) {
            try {
                List<BluetoothDevice> connectedDevices2 = bluetoothHeadset.getConnectedDevices();
                if (connectedDevices2 != null) {
                    // Merge headset devices without duplicating those already reported by A2DP
                    for (BluetoothDevice bluetoothDevice : connectedDevices2) {
                        if (!arrayList.contains(bluetoothDevice)) {
                            arrayList.add(bluetoothDevice);
                        }
                    }
                }
            } catch (Throwable e) {
                StringBuilder sb2 = new StringBuilder(XorStringCodec._se_v1("").intern());
                sb2.append(e.getMessage());
                Logger3.logWarnQuiet(tag, sb2.toString());
            }
        }
        return arrayList;
    }

    public final void closeProxies(BluetoothAdapter bluetoothAdapter) {
        // With a null adapter the references are left set, since a proxy can only be closed
        // through an adapter.
        if (bluetoothAdapter == null) {
            return;
        }
        // getAndSet(null) closes each proxy at most once, even across repeated calls.
        BluetoothA2dp a2dp = this.a2dpProxy.getAndSet(null);
        String tag = XorStringCodec._se_v1("").intern();
        if (a2dp != null) {
            try {
                // 2 = BluetoothProfile.A2DP
                bluetoothAdapter.closeProfileProxy(2, a2dp);
            } catch (Throwable e) {
                StringBuilder sb = new StringBuilder(XorStringCodec._se_v1("").intern());
                sb.append(e.getMessage());
                Logger3.logWarnQuiet(tag, sb.toString());
            }
        }
        BluetoothHeadset headset = this.headsetProxy.getAndSet(null);
        if (headset != null) {
            try {
                // 1 = BluetoothProfile.HEADSET
                bluetoothAdapter.closeProfileProxy(1, headset);
            } catch (Throwable e) {
                StringBuilder sb2 = new StringBuilder(XorStringCodec._se_v1("").intern());
                sb2.append(e.getMessage());
                Logger3.logWarnQuiet(tag, sb2.toString());
            }
        }
        Logger3.logDebug(tag, XorStringCodec._se_v1("").intern());
    }

    /**
     * Blocks the calling thread for up to 3000 ms; the latch is created before the requests so
     * that a fast callback counts down the right latch.
     */
    public final void connectProxies(Context context, BluetoothAdapter bluetoothAdapter) {
        if (bluetoothAdapter == null || context == null) {
            return;
        }
        // Counted down once per profile (A2DP and headset) when its proxy connects
        this.latch = new CountDownLatch(2);
        bluetoothAdapter.getProfileProxy(context, this.serviceListener, 2);
        bluetoothAdapter.getProfileProxy(context, this.serviceListener, 1);
        Logger3.logDebug("", "");
        try {
            // Returns false on timeout; for example, if only A2DP connects the count stays at 1
            // and await gives up after 3000 ms, leaving the headset reference null.
            boolean await = this.latch.await(3000L, TimeUnit.MILLISECONDS);
            StringBuilder sb = new StringBuilder(XorStringCodec._se_v1("").intern());
            sb.append(await);
            Logger3.logDebug("", sb.toString());
        } catch (InterruptedException e) {
            // Restores the interrupt flag and returns without waiting further.
            Thread.currentThread().interrupt();
            Logger3.logWarnQuiet("", "");
        }
    }

    public final int getHeadsetConnectionState(BluetoothDevice bluetoothDevice) {
        BluetoothHeadset bluetoothHeadset = this.headsetProxy.get();
        // Works like getA2dpConnectionState, and gives 0 (disconnected) when there is no proxy, no
        // device or an error.
        if (bluetoothHeadset != null && bluetoothDevice != null) {
            try {
                return bluetoothHeadset.getConnectionState(bluetoothDevice);
            } catch (Throwable e) {
                StringBuilder sb = new StringBuilder(XorStringCodec._se_v1("").intern());
                sb.append(e.getMessage());
                Logger3.logWarnQuiet(XorStringCodec._se_v1("").intern(), sb.toString());
                return 0;
            }
        }
        return 0;
    }
}
