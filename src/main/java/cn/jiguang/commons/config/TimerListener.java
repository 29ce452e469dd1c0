/*
 * Receives watchdog events for a TimerController. On each timeout it starts a config load, and the
 * load's result goes to an ExpiryCallback. On start and stop it copies the new state into the
 * controller.
 */
package cn.jiguang.commons.config;

import apkmanager.stringen.v1.XorStringCodec;

import java.util.concurrent.atomic.AtomicBoolean;

final class TimerListener implements TimerEvents
{
	final TimerController controller;

	TimerListener(TimerController controller)
	{
		this.controller = controller;
	}

	@Override
	public final void onTimeout()
	{
		Logger3.prepare();
		String message = XorStringCodec._se_v1("").intern();
		String tag = XorStringCodec._se_v1("").intern();
		Logger3.logDebug(tag, message);

		try
		{
			// Each timeout gets a new flag, so each load can run the startup tasks once, whatever
			// earlier timeouts did.
			AtomicBoolean handled = new AtomicBoolean(false);
	        ConfigCache.fetchData().load(new ExpiryCallback(this.controller, handled));
		}
		catch (Throwable e)
		{
			Logger3.logError(tag, XorStringCodec._se_v1("").intern() + e.getMessage(), e);
		}
	}

	@Override
	public final void onMessage(String message)
	{
		String text = XorStringCodec._se_v1("").intern() + message;
		Logger3.logErrorQuiet(XorStringCodec._se_v1("").intern(), text);
	}

	@Override
	public final void onStart()
	{
		Logger3.logDebug(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());

		// This may repeat a state that start already set; setState then logs nothing.
		this.controller.setState(ServiceState.RUNNING);
	}

	@Override
	public final void onStop()
	{
		Logger3.logDebug(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());

		this.controller.setState(ServiceState.STOPPED);
	}
}
