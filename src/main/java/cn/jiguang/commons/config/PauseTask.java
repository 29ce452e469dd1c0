/*
 * Pool task that calls the listener's onStart when checks begin with dispatchToQueue set; anything
 * the listener throws is caught and logged rather than propagated.
 */
package cn.jiguang.commons.config;

import apkmanager.stringen.v1.Hd0037a65;

final class PauseTask implements Runnable {

	final Watchdog owner;

	PauseTask(Watchdog watchdog) {
		owner = watchdog;
	}

	@Override
	public final void run() {
		try {
			if (owner.listener != null) {
                owner.listener.onStart();
			}
		} catch (Throwable th) {
			String tag = Hd0037a65._se_v1("")
					.intern();
			String msg = Hd0037a65._se_v1("")
					.intern();
			Logger3.logError(tag, msg, th);
		}
	}
}
