/*
 * Delivers an error text from a failed check to the listener's onMessage on a pool thread. Each
 * Watchdog reuses one instance for every failure.
 */
package cn.jiguang.commons.config;

import apkmanager.stringen.v1.Hd0037a65;

final class ReportTask implements Runnable {

	final Watchdog owner;
	private String message;

	private ReportTask(Watchdog watchdog) {
		owner = watchdog;
	}

	ReportTask(Watchdog watchdog, byte flag) {
		this(watchdog);
	}

	/**
	 * Must be called before each execute, since a later failure overwrites the text that a queued
	 * run reads.
	 */
	final void setMessage(String message) {
		this.message = message;
	}

    @Override
    public final void run() {
        try {
            if (owner.listener != null) {
                owner.listener.onMessage(message);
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
