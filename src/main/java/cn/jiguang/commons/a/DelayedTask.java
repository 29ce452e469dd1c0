package cn.jiguang.commons.a;

import cn.jiguang.commons.config.TaskPriority;
import cn.jiguang.commons.config.ThreadPoolManager;

/** A task of class a held back by the frequency limit: when its delay is over it goes to the pool. */
final class DelayedTask implements Runnable {
  private final a owner;
  
  private final Runnable runnable;
  
  private final TaskPriority priority;
  
  DelayedTask(a owner, Runnable runnable, TaskPriority priority) {
    this.owner = owner;
    this.runnable = runnable;
    this.priority = priority;
  }
  
  @Override
  public final void run() {
    ThreadPoolManager.getInstance().execute(this.runnable, this.priority);
  }
}
