/*
 * Runnable that stops the scanner's scan on the given adapter after a delay, logging the duration
 * it was built with. It does nothing if scanning has already ended.
 */
package cn.jiguang.commons.config;

import android.bluetooth.BluetoothAdapter;

import apkmanager.stringen.v1.XorStringCodec;

final class StopScanTask implements Runnable {
    final long duration;
    final BluetoothAdapter adapter;
    final cn.jiguang.commons.config.BleScanner scanner;


    StopScanTask(cn.jiguang.commons.config.BleScanner scanner, long duration, BluetoothAdapter adapter) {
        this.scanner = scanner;
        this.duration = duration;
        this.adapter = adapter;
    }

    @Override
    public final void run() {
        // If something else, such as onScanFailed, already stopped the scan, the flag is clear and
        // this task skips stopScan.
        if(this.scanner.scanning.get()) {
            StringBuilder message = new StringBuilder(XorStringCodec.xorTransform("").intern()).append(this.duration).append(XorStringCodec.xorTransform("").intern());
            Logger3.logDebug(XorStringCodec.xorTransform("").intern(), message.toString());
            this.scanner.stopScan(this.adapter);
        }
    }
}
