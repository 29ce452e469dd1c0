/*
 * Handles the result of a config load started on a timer timeout, running the startup tasks at
 * most once for the flag it shares with that load.
 */
package cn.jiguang.commons.config;

import apkmanager.stringen.v1.XorStringCodec;

import java.util.concurrent.atomic.AtomicBoolean;

final class ExpiryCallback implements ResultCallback
{
	final TimerController controller;
	final AtomicBoolean handled;

	ExpiryCallback(TimerController controller, AtomicBoolean handled)
	{
		this.controller = controller;
		this.handled = handled;
	}

	@Override
	public final void onResult(Object result)
	{
		ConfigResult pullResult = (ConfigResult)result;

		// Only the first result delivered with this flag gets past here; any later result logs and
		// returns.
		boolean first = this.handled.compareAndSet(false, true);
		String tag = XorStringCodec._se_v1("").intern();
		if (!first)
		{
			Logger3.logDebug(tag, XorStringCodec._se_v1("").intern());
			return;
		}

		Logger3.logDebug(tag, XorStringCodec._se_v1("").intern());

		// A failure in the startup tasks is logged here rather than passed back to the loader.
		try
		{
			ControlManager.getInstance().runStartupTasks();
		}
		catch (Throwable localThrowable)
		{
			Logger3.logError(tag, XorStringCodec._se_v1("").intern() + localThrowable.getMessage(), localThrowable);
		}
	}
}
