/*
 * Delayed job that flushes cached events: when it runs and the controller still counts at least
 * one cached event, it hands an EventSendTask to the controller's single-thread executor. Its id
 * is the key the controller uses to cancel it.
 */
package com.xiaomi.stats.upload;

import apkmanager.stringen.v1.XorStringCodec;

import com.xiaomi.push.JobScheduler;

final class EventFlushTask extends JobScheduler.Job {
  final ReportController controller;
  
  EventFlushTask(ReportController controller) {
    this.controller = controller;
  }
  
  @Override
  public final String id() {
    return XorStringCodec.xorTransform("")
      .intern();
  }
  
  @Override
  public final void run() {
    if (this.controller.countEvents() > 0)
      this.controller.executor.execute(
          new EventSendTask(this)); 
  }
}
