/*
 * Tracks whether the push connection is up and reacts when that changes. updateState compares a
 * requested online flag with the stored connected field. Going online calls connect, which resets
 * the transport and clears the last-time record; going offline resets it the same way.
 * refreshState reads the network flag and starts the client manager, then stores the flag in
 * PushGlobals.lastConnected, so a later call reconnects only after a change. sendRequest checks
 * the connected field and the packet type before handing a packet to the thread pool. Much of the
 * state is in static PushGlobals fields that several methods here both read and write.
 */
package com.igexin.push.network;

import apkmanager.stringen.v1.XorStringCodec;

import com.igexin.codec.ThreadPool;
import com.igexin.push.protocol.mode.ConnectionMode;
import com.igexin.net.transport.SocketTask;
import com.igexin.log.core.PushLogger;
import com.igexin.log.messaging.MessengerServer;
import com.igexin.push.config.PushConfig2;
import com.igexin.push.config.SDKUrlConfig;
import com.igexin.push.core.ActionManager2;
import com.igexin.push.core.CoreContext;
import com.igexin.push.core.MessageDispatcher;
import com.igexin.push.core.PushGlobals;
import com.igexin.push.core.task.ActionFeedbackHelper;
import com.igexin.push.dns.ServerSwitcher;
import com.igexin.push.dns.XfrQueue;
import com.igexin.push.connect.ClientManager;
import com.igexin.push.protocol.ConnectCallback;
import com.igexin.push.codec.PacketCodec;
import com.igexin.push.protocol.mode.ModeOneTask;
import com.igexin.push.protocol.mode.ModeTwoTask;
import com.igexin.push.protocol.BasePacket;
import com.igexin.push.protocol.BatchPacket;
import com.igexin.push.protocol.ClientInfoPacket;
import com.igexin.push.protocol.HandshakePacket;
import com.igexin.push.util.CryptoHelper;
import com.igexin.push.util.PushEnvironment;

public class ConnectionManager {

	/**
	 * Static and shared by all instances; it is put in front of every log message here and starts
	 * out empty.
	 */
	public static String logPrefix = "";
	/**
	 * Last state applied by updateState; sendRequest reads it to decide whether an allowed packet
	 * is actually sent.
	 */
	public boolean connected;

	/**
	 * Delegates with syncWait false, so the send without a timeout or callback is used.
	 */
	private int sendRequest(String hostAndPort, BasePacket packet) {
		return sendRequest(hostAndPort, packet, false);
	}

	/**
	 * Submits the task for the matching mode and then starts the pool; any other mode value does
	 * nothing.
	 */
	public static void setMode(int mode) {
		if (mode == ConnectionMode.MODE_PRIMARY) {

			ThreadPool.getInstance().submit(new ModeOneTask());
			ThreadPool.getInstance().start();

		} else if (mode == ConnectionMode.MODE_SECONDARY) {

			ThreadPool.getInstance().submit(new ModeTwoTask());
			ThreadPool.getInstance().start();

		}

	}

	  /**
	   * A null packet is dropped without any error.
	   */
	  public static void enqueue(BasePacket packet) {
			  if (packet == null) {
			      return;
			    }
			  ActionFeedbackHelper.getInstance().submit(packet);
	    }

	public static void reportEvent(String event) {
		// The client manager's timer reading goes to the status check scheduler together with the
		// event name.
		long elapsed = ClientManager.Holder.getInstance().timer.now();
		com.igexin.push.f.schedule.StatusCheckTask.getInstance().schedule(event, elapsed);
	}

	public static void resetConnection(boolean reschedule) {
		PushLogger.filelogFormatted(logPrefix + XorStringCodec._se_v1("").intern() + reschedule, new Object[0]);

		// When reschedule is true, the last time is zeroed before the transport's onStarted hook
		// runs.
		if (reschedule) {
			PushGlobals.setLastTime("", 0L);
		}

		com.igexin.net.transport.ConnectionManager.getInstance().onStarted();
	}

	private void updateState(boolean online) {
		String separator = XorStringCodec._se_v1("").intern();
		String delaySeparator = XorStringCodec._se_v1("").intern();
		 PushLogger.errorTagged(logPrefix , XorStringCodec._se_v1("").intern() + online + separator + connected + delaySeparator + PushGlobals.retryDelay);
		PushLogger.filelogFormatted(logPrefix + XorStringCodec._se_v1("").intern() + online + separator + connected + delaySeparator + PushGlobals.retryDelay, new Object[0]);
		// The old value is captured before it can be overwritten below.
		boolean previous = this.connected;

		// Only a change acts: false to true sets connected and calls connect, true to false calls
		// resetConnection(true); both paths return here.
		if (previous != online) {
			this.connected = online;
			if (online) {
				PushLogger.filelogFormatted(logPrefix + XorStringCodec._se_v1("").intern(), new Object[0]);
				connect();
			} else {
				PushLogger.filelogFormatted(logPrefix + XorStringCodec._se_v1("").intern(), new Object[0]);
				resetConnection(true);
			}
			return;
		}

		// Already offline and asked to go offline again: nothing else happens.
		if (!previous) {
			return;
		}

		// Still online with a pending reset: the feedback helper is flushed and the delay check is
		// skipped.
		if (PushGlobals.pendingReset) {
			ActionFeedbackHelper.getInstance().flush();
			return;
		}

		// Still online: a retryDelay of 2000 clears the last time and reports an event, while 1500
		// or less only logs.
		if (PushGlobals.retryDelay > (long) 1500) {
			PushLogger.filelogFormatted(logPrefix + XorStringCodec._se_v1("").intern(), new Object[0]);
			PushGlobals.setLastTime("", 0L);
			reportEvent("");
			return;
		}

		PushLogger.filelogFormatted(logPrefix + XorStringCodec._se_v1("").intern(), new Object[0]);
	}

	public static void refreshState() {
		ActionManager2 actionManager = ActionManager2.getInstance();
		// START is dispatched before the network is read or the client manager started.
		actionManager.dispatch(ActionManager2.ActionType.START);

		boolean online = PushEnvironment.isNetworkConnected();
		String separator = XorStringCodec._se_v1("").intern();
		PushLogger.errorTagged(logPrefix, XorStringCodec._se_v1("").intern() + online + separator + PushGlobals.lastConnected);
		PushLogger.filelogFormatted(logPrefix + XorStringCodec._se_v1("").intern() + online + separator + PushGlobals.lastConnected, new Object[0]);

		ClientManager.Holder.getInstance().start();

		// Offline resets without clearing the last time; online after being offline calls connect;
		// online twice in a row does not reconnect.
		if (!online) {
			PushLogger.filelogFormatted(logPrefix + XorStringCodec._se_v1("").intern(), new Object[0]);
			resetConnection(false);
		} else if (!PushGlobals.lastConnected) {
			PushLogger.filelogFormatted(logPrefix + XorStringCodec._se_v1("").intern(), new Object[0]);
			connect();
		}

		// The server switcher is reset on every online call, even when no reconnect happens.
		if (online) {
			ServerSwitcher.getInstance().reset();
		}

		// Saved for the comparison on the next call.
		PushGlobals.lastConnected = online;
	}

	/**
	 * Paused unless both initialized and registered are set.
	 */
	public static boolean isPaused() {
		return !PushGlobals.initialized || !PushGlobals.registered;
	}

	private boolean getConnected() {
		return this.connected;
	}

	public static void connect() {
		PushLogger.filelogFormatted(logPrefix + XorStringCodec._se_v1("").intern(), new Object[0]);
		resetConnection(true);
	}

	private static void sendOnline() {
		 // The sequence id is reset to -1 before any branch, so this happens even on the early
		 // returns.
		 PacketCodec.lastSeqId = -1;
		// Messenger mode writes the message and stops; otherwise crypto must be initialized, the
		// fallback path reports an event, and the last case only logs.
		if (PushGlobals.useMessenger) {
			String message = XorStringCodec._se_v1("").intern();
			PushLogger.errorTagged(logPrefix, message);
			PushLogger.filelogFormatted(logPrefix + XorStringCodec._se_v1("").intern(), new Object[0]);
			MessengerServer.getInstance().write(message);
			return;
		}

		if (!CryptoHelper.isInitialized()) {
			PushLogger.errorTagged(logPrefix, XorStringCodec._se_v1("").intern());
			PushLogger.filelogFormatted(logPrefix + XorStringCodec._se_v1("").intern(), new Object[0]);
			return;
		}

		if (PushGlobals.useFallback) {
			reportEvent(XorStringCodec._se_v1("").intern());
			return;
		}

		PushLogger.errorTagged(logPrefix, XorStringCodec._se_v1("").intern());
		PushLogger.filelogFormatted(logPrefix + XorStringCodec._se_v1("").intern(), new Object[0]);
	}

	private static void shutdown() {
		// The cache is cleared first, and STOP is dispatched before the cache is loaded again.
		ServerSwitcher.getInstance().getCache().clear();
		XfrQueue cache = ServerSwitcher.getInstance().getCache();

		ActionManager2 actionManager = ActionManager2.getInstance();
		actionManager.dispatch(ActionManager2.ActionType.STOP);

		cache.load();

		if (isPaused()) {
			PushLogger.errorTagged(logPrefix, XorStringCodec._se_v1("").intern());
			PushLogger.filelogFormatted(logPrefix + XorStringCodec._se_v1("").intern(), new Object[0]);
		} else {
			PushLogger.filelogFormatted(logPrefix + XorStringCodec._se_v1("").intern(), new Object[0]);
		}

		// Pool tasks are cancelled before the final reset, which keeps the last time.
		ThreadPool.getInstance().cancelAll();

		resetConnection(false);
	}

	/** The client's state report, sent once the session is known. */
	public static BatchPacket createBatchPacket() {
		BatchPacket packet = new BatchPacket();
		// Stamped with wall-clock milliseconds when the packet is created.
		packet.timestamp = System.currentTimeMillis();
		packet.text = "";
		return packet;
	}

	// Returns -1 for missing arguments, -3 for a packet not allowed yet, -2 when sending failed, else 0.
	public final int sendRequest(String hostAndPort, BasePacket packet, boolean syncWait) {
		if (hostAndPort == null || packet == null) {
			return -1;
		}

		// Only handshake, batch and client-info packets pass, unless a reset is pending. If this
		// instance is not connected, 0 is returned without sending anything.
		if (PushGlobals.pendingReset || packet instanceof HandshakePacket || packet instanceof BatchPacket || packet instanceof ClientInfoPacket) {
			if (!this.connected) {
				return 0;
			}

			if (syncWait) {
				// Uses the configured timeout if it is positive, otherwise 10; a null result from
				// send counts as failure.
				int timeout = PushConfig2.requestTimeout > 0 ? PushConfig2.requestTimeout : 10;
				if (ThreadPool.getInstance().send(SDKUrlConfig.getConnectAddress(), CoreContext.Holder.getInstance().connectionKey, packet, timeout, new ConnectCallback()) == null) {
					return -2;
				}
			} else {
				if (ThreadPool.getInstance().send(SDKUrlConfig.getConnectAddress(), CoreContext.Holder.getInstance().connectionKey, packet) == null) {
					return -2;
				}
			}

			return 0;
		}

		PushLogger.filelogFormatted(XorStringCodec._se_v1("").intern() + packet.getClass().getName(), new Object[0]);
		return -3;
	}

	public final void resume() {
		boolean initialized = PushGlobals.initialized;
		boolean registered = PushGlobals.registered;

		boolean networkExpired = PushEnvironment.isExpired();

		// updateState(true) runs only when initialized, registered and the expiry check are all
		// true.
		if (initialized && registered && networkExpired) {
			updateState(true);
		}
	}

	public final void stop() {
		// The state is applied first, so the connection reset comes before the pending-reset flag
		// and the dispatcher are cleared.
		updateState(false);

		if (PushGlobals.pendingReset) {
			PushGlobals.pendingReset = false;
			MessageDispatcher.getInstance().clear();
		}

		PushLogger.filelogFormatted(logPrefix + XorStringCodec._se_v1("").intern(), new Object[0]);
		// The server cache is reloaded as the last step.
		ServerSwitcher.getInstance().getCache().load();
	}
}
