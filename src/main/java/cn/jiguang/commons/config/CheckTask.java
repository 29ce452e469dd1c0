/*
 * Runs on the worker thread once checks begin. With a listener set, it first queues the start
 * notification, either as pauseRunnable on the shared pool or as message 4 to mainHandler.
 */
package cn.jiguang.commons.config;

import android.os.Message;

import apkmanager.stringen.v1.Hd0037a65;

final class CheckTask implements Runnable {

	final Watchdog owner;

	CheckTask(Watchdog watchdog) {
		owner = watchdog;
	}

	@Override
	public final void run() {
		String tag = Hd0037a65._se_v1("")
				.intern();
		try {
			if (owner.listener != null) {
				if (owner.dispatchToQueue) {
					owner.taskQueue.execute(owner.pauseRunnable);
				} else {
					Message message = owner.mainHandler.obtainMessage(4, new TaskMessage(Hd0037a65._se_v1("")
							.intern()));
					message.sendToTarget();
				}
			}
			String msg = Hd0037a65._se_v1("")
					.intern();
			Logger3.logDebug(tag, msg);
			// performCheck schedules the following check itself, so this one call starts the
			// repeating cycle.
			Watchdog.performCheck(owner);
		} catch (Throwable th) {
			Logger3.logError(tag, Hd0037a65._se_v1("")
					.intern(), th);
			// Clearing running makes performCheck and scheduleNext stop the loop.
			owner.running.set(false);
		}
	}
}
