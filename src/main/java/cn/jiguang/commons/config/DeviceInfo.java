/*
 * The fields are final, but scanRecord keeps the array exactly as it was passed in, so its
 * contents can still change. rssi is a short, the type of the signal-strength extra in a classic
 * discovery broadcast.
 */
package cn.jiguang.commons.config;

import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;

/** A Bluetooth device found by a classic or legacy scan. */
public final class DeviceInfo {
    public final BluetoothDevice device;
    public final short rssi;
    public final byte[] scanRecord;
    public final BluetoothClass bluetoothClass;
    public final String name;

    public DeviceInfo(BluetoothDevice device, short rssi, byte[] scanRecord, BluetoothClass bluetoothClass, String name) {
        this.device = device;
        this.rssi = rssi;
        this.scanRecord = scanRecord;
        this.bluetoothClass = bluetoothClass;
        this.name = name;
    }
}
