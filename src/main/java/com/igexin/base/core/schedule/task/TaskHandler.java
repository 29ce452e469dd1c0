package com.igexin.base.core.schedule.task;

import com.igexin.push.connect.protocol.BaseProtocol;

/** Takes what the scheduler drains from its store (decoded messages, failed tasks). */
public interface TaskHandler {
    long getId();

    boolean handle(BaseProtocol item);
}
