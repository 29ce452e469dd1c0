package com.xiaomi.stats.upload;

import apkmanager.stringen.v1.XorStringCodec;

import com.xiaomi.push.JobScheduler;

final class EventFlushTask extends JobScheduler.Job {
  final ReportController controller;
  
  EventFlushTask(ReportController controller) {
    super();
    this.controller = controller;
  }
  
  @Override
  public final String id() {
    return XorStringCodec.xorTransform("")
      .intern();
  }
  
  @Override
  public final void run() {
    int i = this.controller.countEvents();
    if (i > 0)
      this.controller.executor.execute(
          new EventSendTask(this)); 
  }
}
