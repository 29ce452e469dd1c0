/*
 * Runs one Bluetooth discovery session at a time, made of a BLE scan with batched results, classic
 * discovery whose broadcasts reach a receiver on a private handler thread, or both. startScan
 * claims the session through the scanning flag, resets the shared state and posts a delayed stop
 * task. stopScan can be called by that task, by startScan's failure path or by a caller; it
 * releases the flag, flushes and stops the scan, unregisters the receiver and marks the session
 * finished under the lock. awaitFinished lets another thread block on that lock until then.
 * getResults exposes the concurrent result queue, which is cleared at each start.
 */
package cn.jiguang.commons.config;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;

import apkmanager.stringen.v1.XorStringCodec;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public final class BleScanner {
    /**
     * Reset to 0 and -1 at each start; volatile so a value written on one thread is seen on
     * another.
     */
    volatile long scanTimestamp;
    volatile int scanStatus;
    private Runnable stopTask;
    /**
     * Marks a running session: startScan sets it with compareAndSet(false, true) and stopScan
     * clears it with compareAndSet(true, false), so only one start and one cleanup can win per
     * session.
     */
    final AtomicBoolean scanning = new AtomicBoolean(false);
    final ConcurrentLinkedQueue<Object> results = new ConcurrentLinkedQueue<>();
    // Size and time of the last batch of scan results, to skip a repeat of it
    volatile int lastBatchSize;
    volatile long lastBatchTime;
    /**
     * Holds the registered classic-discovery receiver; unregisterReceiver takes it with
     * getAndSet(null), so one registration is unregistered at most once.
     */
    private final AtomicReference<BroadcastReceiver> receiverRef = new AtomicReference<>();
    final AtomicReference<BluetoothAdapter> adapterRef = new AtomicReference<>();
    private final Object lock = new Object();
    // Set once the current scan session has fully stopped; guarded by lock
    private volatile boolean finished = false;
    private final ScanCallback scanCallback = new ScanResultCallback(this);
    private final BluetoothAdapter.LeScanCallback leScanCallback = new LegacyScanListener(this);
    /**
     * Delivers the receiver's broadcasts and runs the delayed stop task off the caller's thread.
     */
    private final HandlerThread handlerThread = new HandlerThread(XorStringCodec._se_v1("").intern());
    private final Handler handler;

    public BleScanner() {
        // The thread must be started before getLooper, because the looper exists only once the
        // thread runs.
        this.handlerThread.start();
        this.handler = new Handler(this.handlerThread.getLooper());
    }

    private void unregisterReceiver() {
        // With no context the reference is left as is, so the receiver stays registered.
        Context context = AppContext.getContext();
        if (context == null) {
            return;
        }
        BroadcastReceiver receiver = this.receiverRef.getAndSet(null);
        if (receiver != null) {
            context.unregisterReceiver(receiver);
        }
    }

    public final ConcurrentLinkedQueue<Object> getResults() {
        return this.results;
    }

    /**
     * Returns false if a session is already running or setup throws, and true once the requested
     * scans are started, or at once when neither mode is asked for.
     */
    public final boolean startScan(BluetoothAdapter bluetoothAdapter, long durationMs, boolean useBle, boolean useClassic) {
        if (!this.scanning.compareAndSet(false, true)) {
            Logger3.logWarnQuiet(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
            return false;
        }
        try {
            this.adapterRef.set(bluetoothAdapter);
            this.results.clear();
            this.scanTimestamp = 0L;
            this.scanStatus = -1;
            // Cleared under the lock so awaitFinished callers wait for this new session, not the
            // previous one.
            synchronized (this.lock) {
                this.finished = false;
            }
            // Nothing to scan: the flag is released and waiters are woken at once, and no stop
            // task is posted.
            if (!useBle && !useClassic) {
                Logger3.logDebug(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
                this.scanning.set(false);
                synchronized (this.lock) {
                    this.finished = true;
                    this.lock.notifyAll();
                }
                return true;
            }
            if (useClassic) {
                Context context = AppContext.getContext();
                // Registers only when no receiver is held, which avoids a second registration; if
                // registering throws, the failure is logged and discovery still starts.
                if (context != null && this.receiverRef.get() == null) {
                    DeviceFoundReceiver deviceFoundReceiver = new DeviceFoundReceiver(this);
                    IntentFilter intentFilter = new IntentFilter();
                    intentFilter.addAction(XorStringCodec._se_v1("").intern());
                    intentFilter.addAction(XorStringCodec._se_v1("").intern());
                    try {
                        // The handler argument makes the broadcasts arrive on the handler thread
                        // rather than the main thread.
                        ReceiverUtils.registerReceiver(context, deviceFoundReceiver, intentFilter, null, this.handler, true);
                        this.receiverRef.set(deviceFoundReceiver);
                    } catch (Throwable e) {
                        StringBuilder sb = new StringBuilder(XorStringCodec._se_v1("").intern());
                        sb.append(e.getMessage());
                        Logger3.logWarnQuiet(XorStringCodec._se_v1("").intern(), sb.toString());
                    }
                }
            }
            if (useBle) {
                BluetoothLeScanner bluetoothLeScanner = bluetoothAdapter.getBluetoothLeScanner();
                // Without a BLE scanner the BLE part is skipped and logged, while classic
                // discovery can still run.
                if (bluetoothLeScanner != null) {
                    // Low-latency mode (2) with a 1000 ms report delay, so results come in batches
                    // about once a second; aggressive match mode (1) and the maximum number of
                    // matches per filter (3).
                    ScanSettings.Builder builder = new ScanSettings.Builder().setScanMode(2).setReportDelay(1000L);
                    builder.setMatchMode(1).setNumOfMatches(3);
                    if (Build.VERSION.SDK_INT >= 26) {
                        // On API 26 and up, extended advertisements are included (legacy off) on
                        // every supported PHY (255).
                        builder.setLegacy(false).setPhy(255);
                    }
                    // A null filter list reports all nearby advertisers.
                    bluetoothLeScanner.startScan(null, builder.build(), this.scanCallback);
                    Logger3.logDebug(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
                } else {
                    Logger3.logWarnQuiet(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
                }
            }
            if (useClassic) {
                // An ongoing discovery is cancelled first so startDiscovery begins a fresh
                // inquiry.
                if (bluetoothAdapter.isDiscovering()) {
                    bluetoothAdapter.cancelDiscovery();
                }
                bluetoothAdapter.startDiscovery();
                Logger3.logDebug(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
            }
            // The scan is stopped automatically after the requested duration
            this.stopTask = new StopScanTask(this, durationMs, bluetoothAdapter);
            // For example, durationMs of 10000 runs the stop task on the handler thread 10 s later
            // unless stopScan removes it first.
            this.handler.postDelayed(this.stopTask, durationMs);
            return true;
        } catch (Throwable e) {
            StringBuilder sb2 = new StringBuilder(XorStringCodec._se_v1("").intern());
            sb2.append(e.getMessage());
            Logger3.logWarnQuiet(XorStringCodec._se_v1("").intern(), sb2.toString());
            // The flag is still set here, so stopScan undoes any partial start and wakes waiters.
            stopScan(bluetoothAdapter);
            return false;
        }
    }

    public final void stopScan(BluetoothAdapter bluetoothAdapter) {
        // A second call, or a call with no session running, returns here and does nothing.
        if (!this.scanning.compareAndSet(true, false)) {
            return;
        }
        Runnable task = this.stopTask;
        if (task != null) {
            // Removes the pending stop task so it does not fire into a later session.
            this.handler.removeCallbacks(task);
        }
        try {
            BluetoothLeScanner bluetoothLeScanner = bluetoothAdapter.getBluetoothLeScanner();
            if (bluetoothLeScanner != null) {
                try {
                    // Delivers the batch still held by the 1000 ms report delay before stopping,
                    // so the last second of results is not lost.
                    bluetoothLeScanner.flushPendingScanResults(this.scanCallback);
                } catch (Throwable e) {
                    StringBuilder sb = new StringBuilder(XorStringCodec._se_v1("").intern());
                    sb.append(e.getMessage());
                    Logger3.logWarnQuiet(XorStringCodec._se_v1("").intern(), sb.toString());
                }
                bluetoothLeScanner.stopScan(this.scanCallback);
            }
            if (bluetoothAdapter.isDiscovering()) {
                bluetoothAdapter.cancelDiscovery();
            }
            unregisterReceiver();
            StringBuilder sb2 = new StringBuilder(XorStringCodec._se_v1("").intern());
            sb2.append(this.results.size());
            Logger3.logDebug(XorStringCodec._se_v1("").intern(), sb2.toString());
        } catch (Throwable e) {
            StringBuilder sb3 = new StringBuilder(XorStringCodec._se_v1("").intern());
            sb3.append(e.getMessage());
            Logger3.logWarnQuiet(XorStringCodec._se_v1("").intern(), sb3.toString());
        } finally {
            // Runs even if cleanup throws, so waiters are always woken.
            synchronized (this.lock) {
                this.finished = true;
                this.lock.notifyAll();
            }
        }
    }

    /**
     * Waits once, without a loop: it returns true if the session finished before or during the
     * wait, and false on timeout, early wakeup or interrupt; a timeout of 0 waits with no limit.
     */
    public final boolean awaitFinished(long timeoutMs) {
        boolean done;
        synchronized (this.lock) {
            if (this.finished) {
                return true;
            }
            try {
                this.lock.wait(timeoutMs);
            } catch (InterruptedException e) {
                // Restores the interrupt flag for the caller, then reports the current state.
                Thread.currentThread().interrupt();
            }
            done = this.finished;
        }
        return done;
    }
}
