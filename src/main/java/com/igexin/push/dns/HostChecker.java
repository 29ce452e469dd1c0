/*
 * Checks whether one HostEntry's host and port accept a TCP connection, running the check on
 * ThreadPoolManager's main executor and writing the outcome back into the entry. On a connect
 * within 2500 ms, the entry gets the dotted IPv4 address with the port, the connect duration and
 * the finish time, and the listener gets SUCCESS. On any exception, the entry is reset and the
 * listener gets FAILURE. Every listener read and write locks on TaskListener.class, so detach,
 * which clears the listener before cancelling the pending Future, keeps a running check from
 * reporting.
 */
package com.igexin.push.dns;

import apkmanager.stringen.v1.XorStringCodec;

import com.igexin.codec.ByteCodec;
import com.igexin.log.core.PushLogger;
import com.igexin.push.config.PushConfig2;
import com.igexin.threadpool.ThreadPoolManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;

/**
 * TCP reachability checker for a single {@link HostEntry}.
 *
 * <p>The check connects a raw socket to the entry's host and port on the SDK's main
 * executor and reports the outcome to the attached {@link TaskListener}.</p>
 */
public final class HostChecker {
	private static final String logTag = "";
	private static final long TIMEOUT_SECONDS = 60L;

	/**
	 * Future of the last submission; cancelTask cancels it and drops the reference only while it
	 * is still pending.
	 */
	Future<?> task;
	/**
	 * Read and written only under the TaskListener.class lock; while null, schedule submits
	 * nothing and a running check delivers no result.
	 */
	TaskListener listener;
	boolean connected;

	/**
	 * Shared with the executor thread, which calls update or reset on it while the check runs.
	 */
	HostEntry target;

	/**
	 * Formats the address as four dotted octets from an int field read by reflection;
	 * falls back to {@link InetAddress#getHostAddress()} when the config allows it.
	 */
	public static String toIpString(InetAddress address) throws NoSuchMethodException {
		String logTagStr = XorStringCodec._se_v1("").intern();
		String separator = XorStringCodec._se_v1("").intern();
		try {
			Class clazz = Class.forName(XorStringCodec._se_v1("").intern());
			final Method method = clazz.getDeclaredMethod(XorStringCodec._se_v1("").intern());
			method.setAccessible(true);
			final Object ipv4Object = method.invoke(address);
			final Field field = ipv4Object.getClass().getDeclaredField(XorStringCodec._se_v1("").intern());
			field.setAccessible(true);
			final int ipInt = (int) field.get(ipv4Object);
			// Unsigned shifts and masking keep each octet in 0..255 even when the int is negative:
			// 0xC0A80001 gives 192, 168, 0 and 1, joined by the decoded separator.
			String ipString = ((ipInt >>> 24) & 0xFF) + separator +
					((ipInt >>> 16) & 0xFF) + separator +
					((ipInt >>> 8) & 0xFF) + separator +
					(ipInt & 0xFF);
			PushLogger.debugTagged(logTagStr, XorStringCodec._se_v1("").intern().concat(String.valueOf(ipString)));
			return ipString;
		} catch (Throwable e) {
			if (!PushConfig2.debugEnabled) {
				throw new NoSuchMethodException(XorStringCodec._se_v1("").intern());
			}
			PushLogger.debugTagged(logTagStr, XorStringCodec._se_v1("").intern());
			return address.getHostAddress();
		}
	}

	private HostEntry getTarget() {
		return this.target;
	}

	private void setTarget(HostEntry target) {
		this.target = target;
	}

	private void setConnected(boolean connected) {
		this.connected = connected;
	}

	private static boolean isConnected(HostChecker checker) {
		return checker.connected;
	}

	private static TaskListener getListener(HostChecker checker) {
		return checker.listener;
	}

	private static HostEntry targetOf(HostChecker checker) {
		return checker.getTarget();
	}

	private static String describeOf(HostChecker checker) {
		return checker.describe();
	}

	/**
	 * Submits a TCP connectivity check for this entry while a listener is attached.
	 *
	 * <p>The check connects to the host and port of {@link #target} with a 2500 ms
	 * timeout. On success the entry's address, elapsed time and timestamp are updated;
	 * on failure the entry is reset. Results are delivered to the attached
	 * {@link TaskListener}.</p>
	 */
	final void schedule() {
		// Holding the same lock as setListener makes the null test and the submission see one
		// consistent listener.
		synchronized (TaskListener.class) {
			if (this.listener != null) {
				this.task = ThreadPoolManager.getInstance().mainExecutor.submit(new Callable<HostEntry>() {
					private HostEntry check() {
						// The first interrupt test returns the entry untouched, while the second
						// one logs and returns null; both run before any socket is opened.
						if (Thread.currentThread().isInterrupted()) {
							return target;
						}

						Socket checkSocket = null;
						try {
							if (Thread.currentThread().isInterrupted()) {
								String msgStr = Thread.currentThread().getName() + XorStringCodec._se_v1("").intern();
								PushLogger.errorTagged(XorStringCodec._se_v1("").intern(), msgStr);
								return null;
							}

							// waits for a listener change in progress to finish
							synchronized (TaskListener.class) {
							}

							long startTime = System.currentTimeMillis();
							// The host handed to InetSocketAddress is element 1 of
							// ByteCodec.parseUrl's result for the entry name, paired with the
							// entry's own port.
							String[] hostParts = ByteCodec.parseUrl(target.getName());
							checkSocket = new Socket();
							SocketAddress socketAddr = new InetSocketAddress(hostParts[1], target.port);
							// A refused connection or a timeout after 2500 ms throws into the
							// catch below, so the entry is reset rather than updated.
							checkSocket.connect(socketAddr, 2500);
							long connectTime = System.currentTimeMillis();
							final String ipAddrStr = toIpString(checkSocket.getInetAddress());
							// The connect duration goes into update's second argument and the
							// finish time into its third: a start of 1000 and a connect at 1180
							// pass 180 and 1180.
							target.update(XorStringCodec._se_v1("").intern() + ipAddrStr
									+ XorStringCodec._se_v1("").intern() + target.port,
									connectTime - startTime, connectTime);
							describeOf(HostChecker.this);
							PushLogger.filelogFormatted(
									XorStringCodec._se_v1("").intern() + describeOf(HostChecker.this)
									+ XorStringCodec._se_v1("").intern() + target.getExpireTime(), new Object[0]);
							synchronized (TaskListener.class) {
								// The entry is already updated at this point, but SUCCESS is sent
								// only if the listener is still attached and the thread was not
								// interrupted by a cancel.
								if (listener != null && !Thread.currentThread().isInterrupted()) {
									listener.onResult(XfrConfig.Result.SUCCESS, target);
								}
							}
						} catch (Exception connectEx) {
							PushLogger.debugTagged(XorStringCodec._se_v1("").intern(),
									XorStringCodec._se_v1("").intern() + describeOf(HostChecker.this)
									+ XorStringCodec._se_v1("").intern() + connectEx.getMessage()
							);
							synchronized (TaskListener.class) {
								// A failure reported after detach leaves the entry untouched,
								// because the reset happens only while a listener is attached;
								// there is no interrupt test here.
								if (listener != null) {
									target.reset();
									listener.onResult(XfrConfig.Result.FAILURE, target);
								}
							}
						} finally {
							// Runs on both outcomes, so the socket opened for the check is closed;
							// a failure to close is only logged.
							if (checkSocket != null && !checkSocket.isClosed()) {
								try {
									checkSocket.close();
								} catch (Exception closeEx) {
									PushLogger.logException(closeEx);
								}
							}

						}

						// The Future yields the same entry object whether the check succeeded or
						// failed.
						return target;
					}

					@Override
					public final HostEntry call() throws Exception {
						return this.check();
					}
				});
			}
		}
	}

	/**
	 * Submits the same check as schedule, but without the listener test or the lock around
	 * submission; results are still delivered only if a listener is attached when the check ends.
	 */
	private void scheduleNow() {
		task = ThreadPoolManager.getInstance().mainExecutor.submit(new Callable<HostEntry>() {
			private HostEntry check() {
				if (Thread.currentThread().isInterrupted()) {
					return target;
				}

				Socket checkSocket = null;
				try {
					if (Thread.currentThread().isInterrupted()) {
						String msgStr = Thread.currentThread().getName() + XorStringCodec._se_v1("").intern();
						PushLogger.errorTagged(XorStringCodec._se_v1("").intern(), msgStr);
						return null;
					}

					// waits for a listener change in progress to finish
					synchronized (TaskListener.class) {
					}

					long startTime = System.currentTimeMillis();
					String[] hostParts = ByteCodec.parseUrl(target.getName());
					checkSocket = new Socket();
					SocketAddress socketAddr = new InetSocketAddress(hostParts[1], target.port);
					checkSocket.connect(socketAddr, 2500);
					long connectTime = System.currentTimeMillis();
					final String ipAddrStr = toIpString(checkSocket.getInetAddress());
					target.update(XorStringCodec._se_v1("").intern() + ipAddrStr
							+ XorStringCodec._se_v1("").intern() + target.port,
							connectTime - startTime, connectTime);
					describeOf(HostChecker.this);
					PushLogger.filelogFormatted(
							XorStringCodec._se_v1("").intern() + describeOf(HostChecker.this)
							+ XorStringCodec._se_v1("").intern() + target.getExpireTime(), new Object[0]);
					synchronized (TaskListener.class) {
						if (listener != null && !Thread.currentThread().isInterrupted()) {
							listener.onResult(XfrConfig.Result.SUCCESS, target);
						}
					}
				} catch (Exception connectEx) {
					PushLogger.debugTagged(XorStringCodec._se_v1("").intern(),
							XorStringCodec._se_v1("").intern() + describeOf(HostChecker.this)
							+ XorStringCodec._se_v1("").intern() + connectEx.getMessage()
					);
					synchronized (TaskListener.class) {
						if (listener != null) {
							target.reset();
							listener.onResult(XfrConfig.Result.FAILURE, target);
						}
					}
				} finally {
					if (checkSocket != null && !checkSocket.isClosed()) {
						try {
							checkSocket.close();
						} catch (Exception closeEx) {
							PushLogger.logException(closeEx);
						}
					}

				}

				return target;
			}

			@Override
			public final HostEntry call() throws Exception {
				return this.check();
			}
		});
	}

	/**
	 * Cancels the submitted {@link #task} if it is still pending and drops the reference.
	 */
	private void cancelTask() {
		try {
			// A finished or already cancelled task keeps its reference. cancel(true) interrupts a
			// running check, which stops it only if it has not yet passed the interrupt tests.
			if (this.task != null && !this.task.isCancelled() && !this.task.isDone()) {
				this.task.cancel(true);
				this.task = null;
			}
		} catch (Exception e) {
			PushLogger.logException(e);
		}
	}

	/**
	 * Keeps the listener attached, so a check that already connected can still report its result.
	 */
	public final void stop() {
		PushLogger.filelogFormatted(
				XorStringCodec._se_v1("").intern() + this.describe()
				+ XorStringCodec._se_v1("").intern(), new Object[0]);
		this.cancelTask();
	}

	public final void setListener(TaskListener listener) {
		synchronized (TaskListener.class) {
			this.listener = listener;
		}
	}

	public final void detach() {
		// The listener is cleared under the lock before cancelling, so any check still running
		// afterwards skips its callbacks.
		this.setListener(null);
		this.cancelTask();
	}

	/**
	 * Before a successful check the host is null, and string concatenation then shows it as
	 * "null".
	 */
	final String describe() {
		return target.getName() + XorStringCodec._se_v1("").intern() + target.host;
	}
}
