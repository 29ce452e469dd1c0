/*
 * Runs one scheduler thread that takes ScheduledTask objects from a TaskQueue ordered by compare.
 * It runs synchronous tasks on that thread, hands asynchronous ones to a WorkerPool that starts
 * threads on demand, and queues again any task that is not done. Failed tasks and protocol objects
 * go through enqueueObject into taskStore, and drainQueue delivers them, under queueLock, to the
 * TaskHandler instances that registerTask filed by id in taskMap. As a BroadcastReceiver it tracks
 * screenOn, signals the loop thread on some broadcasts and reconnects on its own alarm action.
 * startScheduler must run before scheduleAlarm or setAlarmAt can set alarms, because it fills
 * alarmManager and both PendingIntents unless DeviceInfo.isBrandInList() is true.
 */
package com.igexin.schedule;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.PowerManager;
import android.os.Process;

import apkmanager.stringen.v1.XorStringCodec;

import com.igexin.log.core.PushLogger;
import com.igexin.net.transport.SocketTask;
import com.igexin.net.transport.ConnectionManager;
import com.igexin.push.connect.protocol.BaseProtocol;
import com.igexin.base.core.schedule.task.TaskCallback;
import com.igexin.base.core.schedule.task.TaskHandler;
import com.igexin.base.core.schedule.task.TaskListener;
import com.igexin.push.connect.event.ConnectEvent;
import com.igexin.push.connect.event.DisconnectEvent;
import com.igexin.push.connect.protocol.PriorityPacket;
import com.igexin.push.protocol.StatusPacket;
import com.igexin.push.core.PushGlobals;
import com.igexin.push.util.DeviceInfo;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The constructor is protected, so instances come only from subclasses or from this package.
 */
public class TaskScheduler 
	extends BroadcastReceiver 
	implements Comparator
{
	protected static final String			keyPrefixB  = "";
	protected static final String			keyPrefixC = "";
	protected static final String			keyPrefixA = "";
	public  static final String			keyPrefix   = "";
	public  static final String          logTag     ;
	static final byte   STATE_CANCEL   =   -1;
	static final byte   STATE_IDLE     =    0;
	static final byte   STATE_RUN      =    1;
	static final byte   STATE_RETRY    =    2;
	static final byte   STATE_MIN      = -128;
	static final byte   STATE_ERROR    =    7;
	/**
	 * Used when setAlarmAt or scheduleAlarm gets a negative trigger time: the alarm is then set
	 * for the current wall-clock time plus 2000 ms.
	 */
	public static final long ALARM_DELAY_MS;
	static {
		logTag = "";
		ALARM_DELAY_MS = TimeUnit.SECONDS.toMillis(2L);
	}
	public final TaskQueue<ScheduledTask> taskQueue;
	public final SchedulerThread    loopThread       ;

	public Intent        wakeupIntent     ;
	public  PendingIntent  wakeupPendingIntent;
	public  Intent         actionIntent    ;
	public  PendingIntent  actionPendingIntent;
	public AlarmManager   alarmManager     ;
	public PowerManager   powerManager     ;
	public String         actionName       ;
	/**
	 * Guards taskMap. drainQueue holds it while dispatching, and registerTask only tries it, so a
	 * registration fails rather than waits while another thread is draining.
	 */
	final ReentrantLock queueLock       = new ReentrantLock();
	/**
	 * Set true in startScheduler and by one broadcast in onReceive, and set false by another.
	 * scheduleAlarm does nothing while it is false, and it stays false when startScheduler skips
	 * alarm setup.
	 */
	public volatile boolean      screenOn 
	;
	
	/**
	 * Maps TaskHandler.getId() to its handler. registerTask refuses an id already present, so the
	 * first handler registered for an id stays.
	 */
	final HashMap<Long, TaskHandler>   taskMap   
	;
	public  boolean             started   ;
	volatile long               lastFireTime        ;
	/**
	 * True when alarms may use setExact. startScheduler sets it from the API level.
	 */
	public boolean              exactAlarmAllowed;
	final TaskStore         taskStore  
	;
	/**
	 * Assigning ScheduledTask.scheduler here makes the most recently built scheduler the one that
	 * static field points to. The queue gets this object twice; because the class is a Comparator,
	 * it can supply the ordering defined in compare.
	 */
	protected TaskScheduler()
	{
		this.started  = false;
		this.taskMap  = new HashMap<Long, TaskHandler>(7);
		this.taskQueue =  new TaskQueue<ScheduledTask>(this, this);
		this.taskStore = new TaskStore();
		this.loopThread = new SchedulerThread();
		ScheduledTask.scheduler = this;
	}
	/**
	 * Same ordering as compare, typed to ScheduledTask.
	 */
	private static int compareTasks(ScheduledTask left, ScheduledTask right)
	{
		if (left.triggerTime < right.triggerTime) return -1;
		if (left.triggerTime > right.triggerTime) return 1;

		if (left.priority > right.priority) return -1;
		if (left.priority < right.priority) return 1;

		if (left.createTime < right.createTime) return -1;
		if (left.createTime > right.createTime) return 1;

		return left.hashCode() - right.hashCode();
	}
	/**
	 * Orders by earlier triggerTime, then higher priority, then earlier createTime, and last by
	 * the difference of hash codes. Example: two tasks both due at 1000 with priorities 5 and 3
	 * give -1 for (priority-5 task, priority-3 task), so the priority-5 task sorts first. This is
	 * how sequence numbers from addTask put later urgent tasks ahead of earlier ones.
	 */
	@Override
	public int compare(Object first, Object second) {
		ScheduledTask left = (ScheduledTask)first;
		ScheduledTask right = (ScheduledTask)second;
		if (left.triggerTime < right.triggerTime) return -1;
		if (left.triggerTime > right.triggerTime) return 1;
		if (left.priority > right.priority) return -1;
		if (left.priority < right.priority) return 1;
		if (left.createTime < right.createTime) return -1;
		if (left.createTime > right.createTime) return 1;
		return left.hashCode() - right.hashCode();
	}
	/**
	 * Cancels only wakeupPendingIntent. The null check makes this do nothing before
	 * startScheduler, or when alarm setup was skipped.
	 */
	private void cancelWakeup() {
		try {
			PendingIntent pendingIntent = this.wakeupPendingIntent;
			if (pendingIntent != null) {
				this.alarmManager.cancel(pendingIntent);
			}
		} catch (Throwable t) {
			PushLogger.errorTagged(XorStringCodec._se_v1("").intern(), t.toString());
		}
	}
	/**
	 * Stores the duration in milliseconds; for example, (3, SECONDS) gives 3000.
	 */
	private void setLastRunStart(int amount, TimeUnit unit) {
		this.loopThread.lastRunStart = TimeUnit.MILLISECONDS.convert(amount, unit);
	}
	/**
	 * Empties taskStore, marking each object processed so that enqueueObject refuses it while it
	 * stays marked. A handler id of 0 offers the object to each registered handler in map
	 * iteration order. Any other id goes only to that handler, and an unknown id or an empty map
	 * leaves the object undispatched.
	 */
	final void drainQueue() {
		while (!this.taskStore.isEmpty()) {
			BaseProtocol task = this.taskStore.poll();
			if (task == null) {
				return;
			}
			task.setProcessed(true);
			ReentrantLock lock = this.queueLock;
			lock.lock();
			boolean dispatched = false;
			try {
				if (!this.taskMap.isEmpty()) {
					long key = task.getHandlerId();
					if (key == 0L) {
						// no target handler: offer the task to every registered handler until one takes it
						Iterator<TaskHandler> handlers = this.taskMap.values().iterator();
						while (handlers.hasNext()) {
							dispatched = dispatchTask(task, handlers.next());
							if (dispatched) {
								break;
							}
						}
					} else {
						TaskHandler handler = this.taskMap.get(key);
						if (handler != null) {
							dispatched = dispatchTask(task, handler);
						}
					}
				}
			} catch (Throwable t) {
				PushLogger.logException(t);
				PushLogger.errorTagged(XorStringCodec._se_v1("").intern(), t.toString());
				PushLogger.filelogFormatted(new StringBuilder(XorStringCodec._se_v1("").intern()).append(t.toString()).toString(), new Object[0]);
			} finally {
				// Runs even if a handler threw. A scheduled task (priority between
				// Integer.MIN_VALUE and 0, both excluded) that no handler accepted still gets
				// onComplete; an accepted one was already completed in dispatchTask.
				if (!dispatched) {
					int priority = task.getPriority();
					if (priority > Integer.MIN_VALUE && priority < 0) {
						((ScheduledTask) task).onComplete();
					}
				}
				lock.unlock();
			}
			// A StatusPacket is acknowledged to taskStore only after its dispatch attempt, once
			// queueLock is released.
			if (task instanceof StatusPacket) {
				this.taskStore.acknowledge();
				PushLogger.filelogFormatted(XorStringCodec._se_v1("").intern(), new Object[0]);
			}
		}

	}
	/**
	 * Chooses by priority range. Negative values other than Integer.MIN_VALUE mark a
	 * ScheduledTask, which is handed over only if it has not failed. Values 0 through
	 * Integer.MAX_VALUE - 1 go straight to handle. Integer.MIN_VALUE and Integer.MAX_VALUE are
	 * never dispatched and give false.
	 */
	private static boolean dispatchTask(BaseProtocol task, TaskHandler handler) {
		int priority = task.getPriority();
		boolean dispatched = false;
		// negative priorities belong to scheduled tasks that are completed once a handler accepts them
		if (priority > Integer.MIN_VALUE && priority < 0) {
			ScheduledTask futureTask = (ScheduledTask) task;
			if (!futureTask.failed) {
				dispatched = handler.handle(task);
			}
			if (dispatched) {
				futureTask.onComplete();
			}
			return dispatched;
		}
		if (priority >= 0 && priority < Integer.MAX_VALUE) {
			return handler.handle(task);
		}
		return false;
	}
	/**
	 * Runs its body only once, guarded by started. When DeviceInfo.isBrandInList() is true it sets
	 * up no services, receivers or PendingIntents. alarmManager and both PendingIntents then stay
	 * null and screenOn stays false, but the loop thread is still started.
	 */
	protected final void startScheduler(final Context context) {
		if (!this.started) {
			if (!DeviceInfo.isBrandInList()) {
				this.powerManager = (PowerManager) context.getSystemService(XorStringCodec._se_v1("").intern());
				this.screenOn = true;
				this.alarmManager = (AlarmManager) context.getSystemService(XorStringCodec._se_v1("").intern());
				try {
					if (Build.VERSION.SDK_INT >= 31) {
						// From API 31 on, the value comes from a no-argument AlarmManager method
						// found by reflection. If the lookup or the call throws, exactAlarmAllowed
						// keeps its default of false.
						this.exactAlarmAllowed = (Boolean) AlarmManager.class.getDeclaredMethod(XorStringCodec._se_v1("").intern(), (Class<?>[]) null).invoke(this.alarmManager, (Object[]) null);
					} else {
						this.exactAlarmAllowed = true;
					}
				} catch (Throwable t) {
					PushLogger.logException(t);
				}
				// The anonymous subclass's initializer adds four actions, two of them ending in
				// the package name, all delivered to onReceive.
				IntentFilter filter = new IntentFilter() {
					{
						this.addAction(XorStringCodec._se_v1("").intern() + context.getPackageName());
						this.addAction(XorStringCodec._se_v1("").intern() + context.getPackageName());
						this.addAction(XorStringCodec._se_v1("").intern());
						this.addAction(XorStringCodec._se_v1("").intern());
					}
				};
				if (Build.VERSION.SDK_INT > 33) {
					context.registerReceiver(this, filter, PushGlobals.receiverPermission, null, 4);
				} else {
					context.registerReceiver(this, filter, PushGlobals.receiverPermission, null);
				}
				// actionName is registered on its own filter and is also the action of
				// actionIntent, so alarms fired through actionPendingIntent reach the reconnect
				// branch of onReceive.
				this.actionName = new StringBuilder(XorStringCodec._se_v1("").intern()).append(context.getPackageName()).toString();
				IntentFilter actionFilter = new IntentFilter(this.actionName);
				if (Build.VERSION.SDK_INT > 33) {
					context.registerReceiver(this, actionFilter, PushGlobals.receiverPermission, null, Context.RECEIVER_NOT_EXPORTED);
				} else {
					context.registerReceiver(this, actionFilter, PushGlobals.receiverPermission, null);
				}
				// The flags become 201326592 instead of 134217728 only when the app targets SDK 31
				// or later on a device at API 30 or later. The same flags serve both
				// PendingIntents.
				int flags = 134217728;
				if (DeviceInfo.getTargetSdkVersion(context) >= 31 && Build.VERSION.SDK_INT >= 30) {
					flags = 201326592;
				}
				this.wakeupIntent = new Intent(new StringBuilder(XorStringCodec._se_v1("").intern()).append(context.getPackageName()).toString());
				// Request codes hashCode() and hashCode() + 2 keep the two broadcast
				// PendingIntents as separate entries.
				this.wakeupPendingIntent = PendingIntent.getBroadcast(context, this.hashCode(), this.wakeupIntent, flags);
				int requestCode = this.hashCode() + 2;
				this.actionIntent = new Intent(this.actionName);
				this.actionPendingIntent = PendingIntent.getBroadcast(context, requestCode, this.actionIntent, flags);
			}

			this.loopThread.start();

			try {
				// Gives the newly started loop thread a chance to run before started is set.
				Thread.yield();
			} catch (Throwable t) {
				PushLogger.logException(t);
			}

			this.started = true;
		}

	}
	/**
	 * Copies the configuration onto the task, reading the delay as milliseconds, then queues the
	 * task through addTask and returns its result.
	 */
	private boolean addConfiguredTask(ScheduledTask task, boolean urgent, int typeId, long delayMillis, byte state,
			Object attachment, TaskListener listener, int callbackId, TaskCallback callback) {
		task.typeId = typeId;
		task.setState(state);
		task.attachment = attachment;
		task.listener = listener;
		task.setDelay(delayMillis, TimeUnit.MILLISECONDS);
		task.setCallback(callbackId, callback);
		return this.addTask(task, urgent);
	}
	/**
	 * Has four outcomes. One action sets screenOn and may re-arm the wakeup alarm, and another
	 * clears it. Actions starting with either of two prefixes interrupt the loop thread.
	 * actionName asks ConnectionManager to reconnect, and any Exception from that is only logged.
	 */
	@Override
	public final void onReceive(Context context, Intent intent)
	{
		if(XorStringCodec._se_v1("").intern().equals(intent.getAction()))
		{
			this.screenOn = true;
			PushLogger.filelogFormatted(XorStringCodec._se_v1("").intern(), new Object[0]);
			// scheduleAlarm ignores calls while screenOn is false, so a positive nextAlarmTime is
			// passed to it again here once screenOn is true.
			if (this.taskQueue.nextAlarmTime.get() > 0L)
			{
				this.scheduleAlarm(this.taskQueue.nextAlarmTime.get());
			}
		} else
		{
			if(XorStringCodec._se_v1("").intern().equals(intent.getAction()))
			{
				this.screenOn = false;
				PushLogger.filelogFormatted(XorStringCodec._se_v1("").intern(), new Object[0]);
			} else
			{
				if(intent.getAction().startsWith(XorStringCodec._se_v1("").intern()) || intent.getAction().startsWith(XorStringCodec._se_v1("").intern()))
				{
					Calendar.getInstance().getTime().toLocaleString();
					PushLogger.filelogFormatted(new StringBuilder(XorStringCodec._se_v1("").intern()).append(this.screenOn).toString(), new Object[0]);
					this.interruptLoop();
				} else if(this.actionName.equals(intent.getAction()))
				{
					Calendar now = Calendar.getInstance();
					PushLogger.debugTagged(logTag,
							new StringBuilder(XorStringCodec._se_v1("").intern()).append(now.getTime().toLocaleString()).toString());

					try
					{
						PushLogger.errorTagged(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
						PushLogger.filelogFormatted(XorStringCodec._se_v1("").intern(), new Object[0]);
						ConnectionManager.getInstance().reconnect();
					}
					catch(Exception exp)
					{
						PushLogger.logException(exp);
					}
				}
			}
		}

	}
	/**
	 * Unlike scheduleAlarm, it does not check screenOn. The time is logged before a negative value
	 * is replaced; for example, -1 becomes now plus 2000 ms. With exactAlarmAllowed it sets an
	 * exact alarm on actionPendingIntent, and otherwise an alarm allowed while idle on
	 * wakeupPendingIntent. If either call throws an Exception it falls back to a plain set on
	 * actionPendingIntent, and any other Throwable is only logged.
	 */
	private void setAlarmAt(long triggerAt)
	{
		if(DeviceInfo.isBrandInList()) {
			return;
		}
		SimpleDateFormat df = new SimpleDateFormat(XorStringCodec._se_v1("").intern(), Locale.getDefault());
		PushLogger.filelogFormatted(new StringBuilder(XorStringCodec._se_v1("").intern()).append(df.format(new Date(triggerAt))).toString(), new Object[0]);
		if (triggerAt < 0L) {
			triggerAt = System.currentTimeMillis() + ALARM_DELAY_MS;
		}
		try {
			try {
				if (this.exactAlarmAllowed) {
					this.alarmManager.setExact(0, triggerAt, this.actionPendingIntent);
				} else {
					this.alarmManager.setAndAllowWhileIdle(0, triggerAt, this.wakeupPendingIntent);
				}
			} catch (Exception exp) {
				this.alarmManager.set(0, triggerAt, this.actionPendingIntent);
			}
		} catch (Throwable t) {
			PushLogger.errorTagged(XorStringCodec._se_v1("").intern(), t.toString());
		}

	}
	/**
	 * Acts only while screenOn is true and only when wakeupPendingIntent exists. Every path,
	 * including the plain set after a failed exact or idle call, uses wakeupPendingIntent, never
	 * actionPendingIntent.
	 */
	public final void scheduleAlarm(long triggerAt) {
		if (this.screenOn) {
			SimpleDateFormat df = new SimpleDateFormat(XorStringCodec._se_v1("").intern(), Locale.getDefault());
			PushLogger.filelogFormatted(new StringBuilder(XorStringCodec._se_v1("").intern()).append(df.format(new Date(triggerAt))).toString(), new Object[0]);
			if (triggerAt < 0L) {
				triggerAt = System.currentTimeMillis() + ALARM_DELAY_MS;
			}

			try {
				if (this.wakeupPendingIntent != null) {
					try {
						if (this.exactAlarmAllowed) {
							this.alarmManager.setExact(0, triggerAt, this.wakeupPendingIntent);
						} else {
							this.alarmManager.setAndAllowWhileIdle(0, triggerAt, this.wakeupPendingIntent);
						}
					} catch (Throwable t) {
						this.alarmManager.set(0, triggerAt, this.wakeupPendingIntent);
					}
				}
			} catch (Throwable t) {
				String errMsg = t.toString();
				String tag = XorStringCodec._se_v1("").intern();
				PushLogger.errorTagged(tag, errMsg);
				PushLogger.filelogFormatted(new StringBuilder(tag).append(t.toString()).toString(), new Object[0]);
			}
		}

	}
	/**
	 * Returns false without adding when taskQueue is null; otherwise returns the queue's offer
	 * result.
	 */
	private boolean offerToQueue(ScheduledTask task) {
		TaskQueue<ScheduledTask> queue = this.taskQueue;
		return queue != null && queue.offer(task);
	}
	/**
	 * Uses tryLock, so it returns false at once if another thread holds queueLock, for example
	 * during drainQueue. It also returns false for an id already in taskMap.
	 */
	public final boolean registerTask(TaskHandler handler) {
		ReentrantLock queueLock = this.queueLock;
		if (queueLock.tryLock()) {
			try {
				if (!this.taskMap.containsKey(handler.getId())) {
					this.taskMap.put(handler.getId(), handler);
					return true;
				}
			} catch (Throwable exp) {
				PushLogger.logException(exp);
				PushLogger.filelogFormatted(new StringBuilder(XorStringCodec._se_v1("").intern()).append(exp.toString()).toString(), new Object[0]);
				return false;
			} finally {
				queueLock.unlock();
			}
		}
		return false;
	}
	private boolean hasTaskOfClass(Class cls) {
		TaskQueue<ScheduledTask> queue = this.taskQueue;
		return queue != null && queue.containsType(cls);
	}
	/**
	 * Clears the queue's backing collection directly, and reports only whether a queue exists.
	 */
	private boolean clearQueue() {
		TaskQueue<ScheduledTask> queue = this.taskQueue;
		if (queue != null) {
			queue.tasks.clear();
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Cancels only actionPendingIntent; cancelWakeup cancels the wakeup alarm.
	 */
	public final void cancelAlarm() {
		try {
			PendingIntent pendingIntent = this.actionPendingIntent;
			if (pendingIntent != null) {
				this.alarmManager.cancel(pendingIntent);
			}
		} catch (Throwable t) {
			PushLogger.errorTagged(XorStringCodec._se_v1("").intern(), t.toString());
		}


	}
	/**
	 * Refuses discarded or done tasks. Tasks that are not urgent get priority 0. An urgent
	 * SocketTask carrying a PriorityPacket gets Integer.MAX_VALUE. Any other urgent task gets the
	 * next value of queue.sequence, so among tasks with equal triggerTime a later urgent task, say
	 * sequence 6, sorts ahead of an earlier one with 5.
	 */
	public final boolean addTask(final ScheduledTask task, final boolean urgent) {
        if (!task.discarded && !task.done) {
            TaskQueue<ScheduledTask> queue = this.taskQueue;
            int priority = 0;
            if (task instanceof SocketTask && ((SocketTask) task).payload instanceof PriorityPacket) {
                if (urgent) {
                    priority = Integer.MAX_VALUE;
                }
            } else if (urgent) {
                priority = queue.sequence.incrementAndGet();
            }
            task.priority = priority;
            return queue.add(task);
        }
        return false;
    }
    /**
     * Refuses cancelled tasks. Only runNow without urgent runs the task on the caller's thread;
     * every other combination queues it. Urgency is kept only when runNow is also true, so (runNow
     * false, urgent true) queues the task with priority 0.
     */
    public final boolean submitTask(final ScheduledTask task, final boolean runNow, final boolean urgent) {
        if (task.cancelled) return false;
        // run synchronously on the caller's thread
        if (runNow && !urgent) {
            task.beforeRun();
            try {
                task.execute();
                task.afterExecute();
            }
            catch (final Exception ex) {
                PushLogger.logException(ex);
                task.failed = true;
                task.error = ex;
                task.onFailed();
                task.cleanup();
                this.enqueueObject(task);
                interruptLoop();
                return false;
            }
            finally {
                if (!task.failed) {
                    task.onComplete();
                }
            }
            return true;
        }
        return this.addTask(task, urgent && runNow);
    }
    /**
     * Returns false for null, or for an object already marked processed. Anything that is not a
     * BaseProtocol is logged and then raises ClassCastException. A ConnectEvent or DisconnectEvent
     * resets taskStore first, so the event is stored after that reset.
     */
    public final boolean enqueueObject(final Object o) {
        if (o == null) {
            return false;
        }
        PushLogger.filelogFormatted(new StringBuilder(XorStringCodec._se_v1("").intern()).append(o.getClass().getName()).append(XorStringCodec._se_v1("").intern()).append(o.hashCode()).toString(), new Object[0]);
        if (!(o instanceof BaseProtocol)) {
            throw new ClassCastException(XorStringCodec._se_v1("").intern());
        }
        final BaseProtocol baseProtocol = (BaseProtocol)o;
        if (baseProtocol.isProcessed()) {
            return false;
        }
        baseProtocol.setProcessed(false);
        if (o instanceof ConnectEvent || o instanceof DisconnectEvent) {
            this.taskStore.reset();
            PushLogger.filelogFormatted(XorStringCodec._se_v1("").intern(), new Object[0]);
        }
        this.taskStore.add(baseProtocol);
        return true;
    }

	/**
	 * Failures and some broadcasts use this to signal the scheduler thread. A thread already
	 * flagged as interrupted is left as it is.
	 */
	protected final void interruptLoop() {
		SchedulerThread thread = this.loopThread;
		if (thread != null && !thread.isInterrupted()) {
			this.loopThread.interrupt();
		}
	}

	/**
	 * Starts threads on demand for asynchronous tasks. With corePoolSize 0 and maxPoolSize
	 * Integer.MAX_VALUE, handing a task to the SynchronousQueue succeeds only if a worker is
	 * already waiting in takeTask; otherwise a new worker thread starts with that task. Workers
	 * serving a non-zero threadTag keep tasks with that tag on their own local queue. lock guards
	 * the changes to threadCount and workersByTag.
	 */
	final class WorkerPool 
	{
		volatile int threadCount;
		final ReentrantLock lock;
		final BlockingQueue<ScheduledTask> taskQueue;
		final HashMap<Integer, Worker> workersByTag;
		volatile long keepAliveNanos;
		volatile int corePoolSize;
		ThreadFactory threadFactory;
		volatile int maxPoolSize;
		public WorkerPool() {
			this.lock = new ReentrantLock();
			this.taskQueue = new SynchronousQueue<ScheduledTask>();
			this.workersByTag = new HashMap<Integer, Worker>();
			// Idle time after which a worker beyond corePoolSize stops waiting: 60 seconds, kept
			// in nanoseconds.
			this.keepAliveNanos = TimeUnit.SECONDS.toNanos(60L);
			this.corePoolSize = 0;
			this.threadFactory = new NamedThreadFactory();
			this.maxPoolSize = Integer.MAX_VALUE;
		}
		private void submitWorkerTask(ScheduledTask task) {
			// tasks with a thread tag go to the worker already serving that tag
			if (task.threadTag != 0) {
				ReentrantLock lock = this.lock;
				lock.lock();

				try {
					Worker worker = this.workersByTag.get(task.threadTag);
					if (worker != null) {
						worker.localQueue.offer(task);
						return;
					}
				} finally {
					lock.unlock();
				}
			}

			// With the default corePoolSize of 0, this branch never starts a worker.
			if (this.threadCount < this.corePoolSize && this.startWorker(task)) {
				return;
			}

			// offer on a SynchronousQueue succeeds only when a worker is blocked waiting to
			// receive. If none is waiting, startWorkerBounded starts a new worker carrying the
			// task, up to maxPoolSize threads.
			if (this.taskQueue.offer(task)) {
				if (this.threadCount == 0) {
					this.ensureIdleWorker();
				}
			} else {
				this.startWorkerBounded(task);
			}
		}
		/**
		 * Places tasks the same way as submitWorkerTask, but without the threadTag routing.
		 */
		private void submitTaskFallback(ScheduledTask task) {
			if (this.threadCount < this.corePoolSize && this.startWorker(task)) {
				return;
			}
			if (!this.taskQueue.offer(task)) {
				this.startWorkerBounded(task);
				return;
			}
			if (this.threadCount == 0) {
				this.ensureIdleWorker();
			}
		}
		/**
		 * Callers hold lock. The worker is filed under the task's threadTag before its thread
		 * exists, so tagged tasks submitted after this go to its local queue. threadCount counts
		 * only threads the factory actually returned.
		 */
		private Thread newWorkerThread(ScheduledTask task) {
			Worker worker = this.new Worker(task);

			if (task != null && task.threadTag != 0) {
				this.workersByTag.put(task.threadTag, worker);
			}

			Thread thread = this.threadFactory.newThread(worker);
			if (thread != null) {
				++this.threadCount;
			}

			return thread;
		}
		/**
		 * Starts an untagged worker when fewer than max(corePoolSize, 1) threads exist and work is
		 * waiting. The thread is started after lock is released.
		 */
		final void ensureIdleWorker() {
			ReentrantLock lock = this.lock;
			lock.lock();
			Thread thread = null;

				try {
					if (this.threadCount < Math.max(this.corePoolSize, 1) && !this.taskQueue.isEmpty()) {
						thread = this.newWorkerThread(null);
					}
				} finally {
					lock.unlock();
				}

				if (thread != null) {
					thread.start();
				}


		}
		final boolean startWorker(ScheduledTask task) {
			ReentrantLock lock = this.lock;
			lock.lock();

			Thread thread;
			try {
				if (this.threadCount < this.corePoolSize) {
					thread = this.newWorkerThread(task);
				} else {
					thread = null;
				}
			} finally {
				lock.unlock();
			}

			if (thread == null) {
				return false;
			} else {
				thread.start();
				return true;
			}
		}

		/**
		 * Called when a worker's run loop runs out of work, and lowers threadCount. Returns true,
		 * keeping the worker looping, when its local queue still holds tasks. If it was the last
		 * thread and shared work remains, a replacement is started instead. In that case and in
		 * the last case the worker's tag entry is removed and false is returned.
		 */
		final boolean workerExited(Worker worker) {
			ReentrantLock lock = this.lock;
			lock.lock();

				try {
					--this.threadCount;
					if (this.threadCount == 0 && !this.taskQueue.isEmpty()) {
						Thread workerThread = this.newWorkerThread(null);
						if (workerThread != null) {
							workerThread.start();
						}
					} else if (!worker.localQueue.isEmpty()) {
						return true;
					}

					this.workersByTag.remove(worker.threadTag);
				} finally {
					lock.unlock();
				}

				return false;


		}

		/**
		 * Workers beyond corePoolSize wait at most keepAliveNanos and may get null, which lets
		 * them exit; the others block in take. An interrupt is logged and the wait starts again
		 * rather than ending the worker.
		 */
		final ScheduledTask takeTask() {
			while (true) {
				try {
					do {
						ScheduledTask task = this.threadCount > this.corePoolSize
								? this.taskQueue.poll(this.keepAliveNanos, TimeUnit.NANOSECONDS)
								: this.taskQueue.take();
						if (task != null) {
							return task;
						}
					} while (!this.taskQueue.isEmpty());
					return null;
				} catch (InterruptedException exp) {
					PushLogger.logException(exp);
				}
			}
		}

		final boolean startWorkerBounded(ScheduledTask task) {
			ReentrantLock lock = this.lock;
			lock.lock();
			Thread t = null;

				try {
					if (this.threadCount < this.maxPoolSize) {
						t = this.newWorkerThread(task);
					}
				} finally {
					lock.unlock();
				}
				if (t == null) {
					return false;
				} else {
					t.start();
					return true;
				}

		}

		/**
		 * Takes threadTag from the first tagged task it runs. While the tag is non-zero, pollNext
		 * drains localQueue before the worker turns to the shared queue.
		 */
		final class Worker implements Runnable 
		{
			ScheduledTask currentTask;
			volatile int threadTag;
			volatile boolean running;
			ScheduledTask firstTask;
			final BlockingQueue<ScheduledTask> localQueue;
			public Worker(ScheduledTask task) {
				this.firstTask = task;
				this.localQueue = new LinkedBlockingQueue<ScheduledTask>();
			}
			private void reset() {
				this.localQueue.clear();
				this.currentTask = null;
			}
			/**
			 * Runs the task once on this thread. A failure is handled as in the inline path of
			 * submitTask: the task is marked failed, cleaned up and passed to enqueueObject, and
			 * the scheduler thread is interrupted. onComplete runs only when nothing failed.
			 */
			private void execute(ScheduledTask task) 
			{
				if(this.threadTag == 0)
				{
					this.threadTag = task.threadTag;
				}
				boolean canRun = true;
				// periodic tasks with a trigger time are queued again for their next run until done
				while(canRun)
				{
					try
					{
						task.execute();
						task.afterExecute();
					}
					catch(Exception exp)
					{
						PushLogger.logException(exp);
						PushLogger.filelogFormatted(new StringBuilder(XorStringCodec._se_v1("").intern()).append(exp.toString()).toString(), new Object[0]);
						task.failed = true;
						task.error = exp;
						task.cleanup();
						task.onFailed();
						TaskScheduler.this.enqueueObject(task);
						TaskScheduler.this.interruptLoop();
					}
					finally
					{
						if (!task.failed) {
							task.onComplete();
						}
						if (!task.done && task.periodic && task.triggerTime != 0L) {
							task.priority = 0;
							TaskScheduler.this.taskQueue.add(task);
						}
					}
					canRun = false;
					task = null;
				}
			}
			/**
			 * Returns null at once for an untagged worker. A tagged worker waits up to
			 * keepAliveNanos on localQueue, and on a timeout checks the queue again under the pool
			 * lock. submitWorkerTask holds the same lock when it offers, so a task added just
			 * before the tag is dropped is found by polling again. Otherwise the tag is
			 * unregistered and reset to 0.
			 */
			private ScheduledTask pollNext() 
			{
				ScheduledTask task;
				while (this.threadTag != 0) 
				{
					try 
					{
						task = this.localQueue.poll(WorkerPool.this.keepAliveNanos, TimeUnit.NANOSECONDS);
						if (task != null) 
						{
							return task;
						}
						if (this.localQueue.isEmpty()) 
						{
							ReentrantLock lock = WorkerPool.this.lock;
							lock.lock();
							try 
							{
								if (!this.localQueue.isEmpty()) {
									continue;
								}
								WorkerPool.this.workersByTag.remove(this.threadTag);
								this.threadTag = 0;
							} finally {
								lock.unlock();
							}
							return null;
						}
					} catch (InterruptedException exp) {
						PushLogger.logException(exp);
					}
				}
				return null;
			}
			/**
			 * Each round takes firstTask, then localQueue through pollNext, then the shared queue
			 * through takeTask. When all three give nothing, workerExited decides whether to go
			 * round again, and reset clears state if not. An Exception from the loop is logged and
			 * also ends in workerExited. Any other Throwable reports the exit and is thrown again,
			 * which ends the thread.
			 */
			@Override
			public final void run() {
				boolean shouldContinue = true;
				while (shouldContinue) {
					try {
						ScheduledTask task = this.firstTask;
						this.firstTask = null;
						while (true) {
							if (task == null) {
								task = this.pollNext();
								if (task == null) {
									task = WorkerPool.this.takeTask();
									if (task == null) {
										break;
									}
								}
							}

							this.currentTask = null;
							this.execute(task);
							this.currentTask = task;
							task = null;
						}
					} catch (Exception exp) {
						PushLogger.logException(exp);
						PushLogger.filelogFormatted(new StringBuilder(XorStringCodec._se_v1("").intern()).append(exp.toString()).toString(), new Object[0]);
					} catch (Throwable t) {
						if (!WorkerPool.this.workerExited(this)) {
							this.reset();
						}
						throw t;
					}

					shouldContinue = WorkerPool.this.workerExited(this);
					if (!shouldContinue) {
						this.reset();
					}
				}
			}
		}

		/**
		 * Names threads with a shared prefix followed by a counter starting at 1, so the first
		 * worker's name ends in 1 and the next in 2.
		 */
		final class NamedThreadFactory 
			implements ThreadFactory 
		{
			final AtomicInteger counter = new AtomicInteger(0);

			public NamedThreadFactory() {
			}

			@Override
			public final Thread newThread(Runnable r) {
				return new Thread(r, new StringBuilder(XorStringCodec._se_v1("").intern()).append(this.counter.incrementAndGet()).toString());
			}
		}
	}

	/**
	 * The single consumer of taskQueue. running is volatile, so another thread can set it false;
	 * the loop then ends and the queue is cleared.
	 */
	public final class SchedulerThread 
		extends Thread 
	{
		long lastRunStart;
		long lastRunEnd;
		WorkerPool workerPool;
		volatile boolean running = true;

		public SchedulerThread()
		{
			this.setName(XorStringCodec._se_v1("").intern());
		}

		private static void noop()
		{

		}

		@Override
		public final void run() {
			String suffix = XorStringCodec._se_v1("").intern();
			// Runs at foreground thread priority.
			Process.setThreadPriority(Process.THREAD_PRIORITY_FOREGROUND);
			TaskQueue<ScheduledTask> queue = TaskScheduler.this.taskQueue;
			ScheduledTask currentTask = null;
			// 1: take the next task from the queue, -1: handle the task just taken
			int state = 1;

			while(this.running) {
				String tag = XorStringCodec._se_v1("").intern();
				if (state == -1) {
					try {
						currentTask.beforeRun();
						if (currentTask.isAsync()) {
							// The WorkerPool is created on the first asynchronous task and reused
							// after that.
							if (this.workerPool == null) {
								this.workerPool = new WorkerPool();
							}
							this.workerPool.submitWorkerTask(currentTask);
							currentTask = null;
							state = 1;
							continue;
						}
						// A periodic task with no trigger time is logged and skipped without
						// running. It is not added again, because the next pass overwrites
						// currentTask with the next poll.
						if (currentTask.periodic && currentTask.triggerTime == 0L) {
							PushLogger.errorTagged(tag, currentTask + suffix);
							PushLogger.filelogFormatted(new StringBuilder(XorStringCodec._se_v1("").intern()).append(currentTask).append(suffix).toString(), new Object[0]);
							state = 1;
							continue;
						}
					} catch (Exception exp) {
						PushLogger.logException(exp);
						PushLogger.filelogFormatted(new StringBuilder(XorStringCodec._se_v1("").intern()).append(exp.toString()).toString(), new Object[0]);
						currentTask = null;
						state = 1;
						continue;
					}

					try {
						currentTask.execute();
						currentTask.afterExecute();
					} catch (Exception exp) {
						PushLogger.logException(exp);
						PushLogger.errorTagged(tag, exp.toString());
						PushLogger.filelogFormatted(new StringBuilder(XorStringCodec._se_v1("").intern()).append(exp.toString()).toString(), new Object[0]);
						currentTask.failed = true;
						currentTask.error = exp;
						currentTask.cleanup();
						currentTask.onFailed();
						// Unlike the worker and inline paths, a failure here goes into taskStore
						// directly, skipping the processed check in enqueueObject.
						TaskScheduler.this.taskStore.add(currentTask);
					} finally {
						// drainQueue runs after every task run on this thread, so objects it
						// produced are delivered before the next poll. Any task that is neither
						// done nor discarded is added again with priority reset to 0, so an urgent
						// boost from addTask lasts for one run only.
						TaskScheduler.this.drainQueue();
						if (!currentTask.failed) {
							currentTask.onComplete();
						}
						if (!currentTask.done && !currentTask.discarded) {
							currentTask.priority = 0;
							queue.add(currentTask);
						}
					}
					currentTask = null;
					state = 1;
				}

				try {
					currentTask = queue.poll();
				} catch (Exception ignored) {

				}

				if (currentTask != null) {
					// Done or cancelled tasks taken from the queue are dropped.
					if (!currentTask.done && !currentTask.cancelled) {
						state = -1;
						continue;
					}

					currentTask = null;
					continue;
				}

				// When nothing was polled, pending taskStore entries are delivered before the next
				// poll.
				TaskScheduler.this.drainQueue();
			}

			// Once running is false, the tasks still queued are discarded.
			queue.tasks.clear();
		}
	}
}
