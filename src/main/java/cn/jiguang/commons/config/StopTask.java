/*
 * Runs on the worker thread when checks end: with a listener set it queues the stop notification,
 * then drops pending work.
 */
package cn.jiguang.commons.config;

import android.os.Message;

import apkmanager.stringen.v1.Hd0037a65;

final class StopTask implements Runnable {

	final Watchdog owner;

	StopTask(Watchdog watchdog) {
		owner = watchdog;
	}

	@Override
	public final void run() {
		try {
			if (owner.listener != null) {
				if (owner.dispatchToQueue) {
					owner.taskQueue.execute(owner.resumeRunnable);
				} else {
					Message message = owner.mainHandler.obtainMessage(4, new TaskMessage(Hd0037a65._se_v1("")
							.intern()));
					message.sendToTarget();
				}
			}
			// A null token removes every pending callback and message, including the delayed next
			// check.
			owner.workerHandler.removeCallbacksAndMessages(null);
		} catch (Throwable th) {
			String tag = Hd0037a65._se_v1("")
					.intern();
			String msg = Hd0037a65._se_v1("")
					.intern();
			Logger3.logError(tag, msg, th);
		}
	}
}
