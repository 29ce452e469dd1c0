/*
 * Runs one shared repeating task. Each run first sets its next delay to XfrConfig.heartbeatMs.
 * Unless shutdown has been called, it then stores PushEnvironment.isNetworkConnected() in
 * PushGlobals.networkAvailable and, when connected, asks ServerSwitcher to reset its active
 * manager. After shutdown, runs only write log lines.
 */
package com.igexin.push.dns;

import apkmanager.stringen.v1.XorStringCodec;

import com.igexin.log.core.PushLogger;
import com.igexin.push.core.PushGlobals;
import com.igexin.push.f.schedule.BaseTask;
import com.igexin.push.util.PushEnvironment;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

class HeartbeatTask extends BaseTask {
	private static HeartbeatTask instance;
	public static final AtomicBoolean running = new AtomicBoolean(false);
	private static final String logTag = XorStringCodec._se_v1("").intern() + HeartbeatTask.class.getName();
	/**
	 * Written only by shutdown; once true, every later execute logs and skips both the network
	 * check and the reset.
	 */
	private boolean stopped;

	/** Creates a repeating check task that refreshes XFR server selection. */
	private HeartbeatTask() {
		super(10, (byte) 0);
		this.periodic = true;
	}

	private void scheduleMillis(long millis) {
		this.setDelay(millis, TimeUnit.MILLISECONDS);
	}

	/** Lazily creates the single heartbeat task instance for this process. */
	public static synchronized HeartbeatTask getInstance() {
		if (null == instance) {
			instance = new HeartbeatTask();
		}
		return instance;
	}

	@Override
	public final int getTypeId() {
		return 20150607;
	}

	/**
	 * Schedules the next run, then, unless stopped, calls {@link ServerSwitcher#reset()}
	 * when {@link PushEnvironment#isNetworkConnected()} reports a connection.
	 */
	@Override
	public final void execute() {
		// The delay is set before the stopped test, so it is refreshed on every run, including one
		// that only logs.
		this.scheduleMillis(XfrConfig.heartbeatMs);
		if (this.stopped) {
			String tag = logTag;
			PushLogger.errorTagged(tag, XorStringCodec._se_v1("").intern());
			PushLogger.filelogFormatted(tag + XorStringCodec._se_v1("").intern(), new Object[0]);
		} else {
			long timeout = XfrConfig.heartbeatMs;
			String label = XorStringCodec._se_v1("").intern();
			// The interval is logged in whole seconds by integer division, so a heartbeatMs of
			// 90500 shows as 90.
			String heart = logTag + label + XfrConfig.heartbeatMs / 1000L
			                + XorStringCodec._se_v1("").intern();
			PushLogger.filelogFormatted(heart, new Object[0]);
			PushGlobals.networkAvailable = PushEnvironment.isNetworkConnected();
			if (PushGlobals.networkAvailable) {
				ServerSwitcher.getInstance().reset();
			} else {
				timeout = XfrConfig.heartbeatMs;
				heart = logTag + label + XfrConfig.heartbeatMs / 1000L
				        + XorStringCodec._se_v1("").intern();
				PushLogger.filelogFormatted(heart, new Object[0]);
			}
		}
	}

	/**
	 * Clears periodic and sets stopped before cancelling, so a run that still reaches execute does
	 * no network work.
	 */
	public final void shutdown() {
		this.periodic = false;
		this.stopped = true;
		this.cancel();
	}
}
