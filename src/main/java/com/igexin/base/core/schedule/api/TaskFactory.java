package com.igexin.base.core.schedule.api;

import com.igexin.schedule.ScheduledTask;

/** Makes the task for an address, tells which tasks it answers for, and of which kind they are. */
public interface TaskFactory {
    ScheduledTask create(Object url, Object options);

    boolean accepts(ScheduledTask task);

    byte getKind(ScheduledTask task);
}
