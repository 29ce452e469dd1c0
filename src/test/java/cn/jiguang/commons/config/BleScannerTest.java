/*
 * Robolectric tests of BleScanner on a shadow Bluetooth adapter. The first starts a scan, feeds
 * batch results through the registered ScanCallback and stops the scan by hand. The second lets
 * the requested 1000 ms pass on the shadow clock. Both expect discovery to be off once
 * awaitFinished reports that the scan has ended.
 */
package cn.jiguang.commons.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;

import cn.jiguang.internal.JConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class BleScannerTest {
    @Test
    public void scanCollectsBatchResultsUntilStopped() {
        Context app = RuntimeEnvironment.getApplication();
        JConstants.getAppContext(app);
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        adapter.enable();
        BleScanner scanner = new BleScanner();
        assertTrue(scanner.startScan(adapter, 1000L, true, true));
        // A second start while the first scan is running is refused, so only one scan callback is
        // registered for the lookup below.
        assertFalse(scanner.startScan(adapter, 1000L, true, true));
        assertTrue(adapter.isDiscovering());

        // Takes the callback the scanner registered with the shadow LE scanner, so results can be
        // injected as the platform would deliver them.
        ScanCallback callback = shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().iterator().next();
        BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:44:55");
        // The same device at rssi -50, with no scan record and a timestamp of 0.
        ScanResult result = new ScanResult(device, null, -50, 0L);
        // The first batch adds two entries and the identical second batch is skipped, so
        // getResults holds 2, not 4.
        callback.onBatchScanResults(Arrays.asList(result, result));
        // the same batch again at once is a repeat and is skipped
        callback.onBatchScanResults(Arrays.asList(result, result));

        scanner.stopScan(adapter);
        // Waits up to 100 ms for the scan to end after stopScan.
        assertTrue(scanner.awaitFinished(100L));
        assertFalse(adapter.isDiscovering());
        assertEquals(2, scanner.getResults().size());
    }

    @Test
    public void scanStopsAfterTheRequestedDuration() {
        Context app = RuntimeEnvironment.getApplication();
        JConstants.getAppContext(app);
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        adapter.enable();
        BleScanner scanner = new BleScanner();
        assertTrue(scanner.startScan(adapter, 1000L, false, true));
        // Advancing the shadow clock by the full 1000 ms duration lets the scanner stop by itself,
        // with no stopScan call.
        ShadowSystemClock.advanceBy(Duration.ofMillis(1000L));
        assertTrue(scanner.awaitFinished(2000L));
        assertFalse(adapter.isDiscovering());
    }
}
