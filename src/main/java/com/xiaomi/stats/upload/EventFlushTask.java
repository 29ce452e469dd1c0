package com.xiaomi.stats.upload;

import apkmanager.stringen.v1.XorStringCodec;

import com.xiaomi.push.k;

final class EventFlushTask extends k.a {
  final ReportController controller;
  
  EventFlushTask(ReportController controller) {
    super();
    this.controller = controller;
  }
  
  @Override
  public final String a() {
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
