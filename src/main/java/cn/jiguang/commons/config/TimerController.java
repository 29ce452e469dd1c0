/*
 * A lazily created singleton that keeps a running or stopped state and drives a Watchdog. start
 * and stop change the state with compare-and-set and only then start or stop the watchdog. The
 * TimerListener registered in the constructor also writes the state through setState when the
 * watchdog reports a start or stop, so both paths write the same reference.
 */
package cn.jiguang.commons.config;

import apkmanager.stringen.v1.XorStringCodec;

import java.util.concurrent.atomic.AtomicReference;

public final class TimerController
{
	/** 服务状态 */
	private final AtomicReference<ServiceState> state = new AtomicReference<>(ServiceState.STOPPED);

	/** 周期执行器 */
    private final Watchdog timer = new Watchdog(285000L, false);

	/**
	 * 构造函数
	 */
	private TimerController()
	{
		// The listener holds this controller so its start and stop callbacks can call setState.
		this.timer.setListener(new TimerListener(this));
		Logger3.logDebug(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
	}

	/**
	 * 获取控制器单例
	 * @return 控制器实例
	 */
	public static TimerController getInstance()
	{
		return InstanceHolder.INSTANCE;
	}

	/**
	 * 设置服务状态
	 * @param newState 新状态
	 */
	final void setState(ServiceState newState)
	{
		// getAndSet returns the previous state, so a log line is written only on a real change;
		// setting RUNNING when already RUNNING logs nothing.
		ServiceState oldState = state.getAndSet(newState);
		if (oldState != newState)
		{
			String message = XorStringCodec._se_v1("").intern() + oldState + XorStringCodec._se_v1("").intern() + newState;
			Logger3.logDebug(XorStringCodec._se_v1("").intern(), message);
		}
	}

	/**
	 * 开始服务
	 */
	public final void start()
	{
		ServiceState current = this.state.get();
		String tag = XorStringCodec._se_v1("").intern();
        if (current == ServiceState.RUNNING)
		{
			Logger3.logDebug(tag, XorStringCodec._se_v1("").intern());
			return;
		}

        // The swap fails if another thread changed the state after it was read, so of two
        // concurrent start calls only one starts the timer.
        if (this.state.compareAndSet(current, ServiceState.RUNNING))
		{
			Logger3.logDebug(tag, XorStringCodec._se_v1("").intern());

			this.timer.start();
		}
		else
		{
			Logger3.logDebug(tag, XorStringCodec._se_v1("").intern());
		}
	}

	/**
	 * 停止服务
	 */
	public final void stop()
	{
		ServiceState current = this.state.get();
		String tag = XorStringCodec._se_v1("").intern();
        if (current == ServiceState.STOPPED)
		{
			Logger3.logDebug(tag, XorStringCodec._se_v1("").intern());
			return;
		}

        // As in start, a lost race leaves the timer alone and only logs.
        if (this.state.compareAndSet(current, ServiceState.STOPPED))
		{
			Logger3.logDebug(tag, XorStringCodec._se_v1("").intern());

			this.timer.stop();
		}
		else
		{
			Logger3.logDebug(tag, XorStringCodec._se_v1("").intern());
		}
	}

	/**
	 * 是否正在运行
	 * @return true-运行中
	 */
	public final boolean isRunning()
	{
        // This can also change when listener callbacks call setState, not only through start and
        // stop.
        return this.state.get() == ServiceState.RUNNING;
	}

	/** 延迟初始化的单例持有类 */
	private static final class InstanceHolder
	{
		/**
		 * The holder class is initialised on the first getInstance call, and the JVM runs that
		 * initialisation once, so only one instance is built.
		 */
		private static final TimerController INSTANCE = new TimerController();
	}
}
