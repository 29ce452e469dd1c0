package cn.jiguang.commons.config;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

/** The pre-Lollipop LE scan callback: each device seen goes to the scanner's results. */
final class LegacyScanListener implements BluetoothAdapter.LeScanCallback {
    final BleScanner scanner;

    LegacyScanListener(BleScanner scanner) {
        this.scanner = scanner;
    }

    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        if (this.scanner.scanning.get() && device != null) {
            this.scanner.results.offer(new DeviceInfo(device, (short) rssi, scanRecord, null, null));
        }
    }
}
