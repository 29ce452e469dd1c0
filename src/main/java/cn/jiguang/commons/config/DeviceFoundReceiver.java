/*
 * Receives broadcasts for the BleScanner that owns it. For one action it builds a DeviceInfo from
 * the device, signal strength, class and name extras and queues it on the scanner's shared results
 * queue. For a second action it only writes a debug log. Intents without a device extra add
 * nothing.
 */
package cn.jiguang.commons.config;

import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import apkmanager.stringen.v1.XorStringCodec;

final class DeviceFoundReceiver extends BroadcastReceiver {
    final cn.jiguang.commons.config.BleScanner scanner;

    DeviceFoundReceiver(cn.jiguang.commons.config.BleScanner scanner) {
        this.scanner = scanner;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if(XorStringCodec.xorTransform("").intern().equals(action)) {
            BluetoothDevice device = (BluetoothDevice)intent.getParcelableExtra(XorStringCodec.xorTransform("").intern());
            // Signal strength is 0 when the extra is missing.
            short rssi = intent.getShortExtra(XorStringCodec.xorTransform("").intern(), (short)0);
            BluetoothClass bluetoothClass = (BluetoothClass)intent.getParcelableExtra(XorStringCodec.xorTransform("").intern());
            String name = intent.getStringExtra(XorStringCodec.xorTransform("").intern());
            if(device != null) {
                DeviceInfo deviceInfo = new DeviceInfo(device, rssi, null, bluetoothClass, name);
                // The result of offer is ignored, so a device the queue refuses is dropped without
                // a log.
                this.scanner.results.offer(deviceInfo);
            }
        } else if(XorStringCodec.xorTransform("").intern().equals(action)) {
            Logger3.logDebug(XorStringCodec.xorTransform("").intern(), XorStringCodec.xorTransform("").intern());
        }

    }

}
