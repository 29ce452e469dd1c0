/*
 * Scan callback that feeds ScanResults into the scanner's shared results queue, but only while the
 * scanner's scanning flag is set. Batches are filtered against the size and time of the last
 * accepted batch, which are stored on the scanner. A scan failure logs the error code and stops
 * the scan through the adapter held in the scanner's adapterRef, if that reference still returns
 * an adapter.
 */
package cn.jiguang.commons.config;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;

import apkmanager.stringen.v1.XorStringCodec;

import java.util.List;

final class ScanResultCallback extends ScanCallback {
    final cn.jiguang.commons.config.BleScanner scanner;


    ScanResultCallback(cn.jiguang.commons.config.BleScanner scanner) {
        this.scanner = scanner;
    }

    @Override
    public final void onBatchScanResults(List<ScanResult> results) {
        // Null or empty batches, and every batch that arrives after scanning stops, are ignored.
        if(this.scanner.scanning.get() && results != null && !results.isEmpty()) {
            long now = System.currentTimeMillis();
            int size = results.size();
            // a batch of the same size arriving within 200 ms of the previous one is skipped
            if(size == this.scanner.lastBatchSize && now - this.scanner.lastBatchTime < 200L) {
                return;
            }

            this.scanner.lastBatchTime = now;
            this.scanner.lastBatchSize = size;
            int added = 0;

            for(ScanResult result : results) {
                // Counts only results the queue accepted, and skips those with no device.
                if(result != null && result.getDevice() != null && this.scanner.results.offer(result)) {
                    added++;
                }
            }

            // Logs how many results were added and the current queue size.
            StringBuilder message = new StringBuilder(XorStringCodec.xorTransform("").intern()).append(added).append(XorStringCodec.xorTransform("").intern()).append(this.scanner.results.size());
            Logger3.logDebug(XorStringCodec.xorTransform("").intern(), message.toString());
        }
    }

    @Override
    public final void onScanFailed(int errorCode) {
        StringBuilder message = new StringBuilder(XorStringCodec.xorTransform("").intern()).append(errorCode);
        Logger3.logWarnQuiet(XorStringCodec.xorTransform("").intern(), message.toString());
        BluetoothAdapter adapter = (BluetoothAdapter)this.scanner.adapterRef.get();
        if(adapter != null) {
            this.scanner.stopScan(adapter);
        }

    }

    @Override
    public final void onScanResult(int callbackType, ScanResult result) {
        if(!this.scanner.scanning.get()) {
            return;
        }
        if(result != null && result.getDevice() != null) {
            // Single results are not filtered as batches are, and a refused offer is ignored.
            this.scanner.results.offer(result);
        }
    }
}
