package com.vivo.push.util;

import com.vivo.push.PushClientManager;
import com.vivo.push.message.BaseCommand;

/** The error a subscription command fails with before it is sent, 0 when it may go. */
public final class ErrorCodeResolver {
    private ErrorCodeResolver() {
    }

    public static int getErrorCode(BaseCommand baseCommand) {
        if (PushClientManager.getInstance().getContext() == null) {
            return 1001;
        }
        return baseCommand.resolveNetType(PushClientManager.getInstance().getContext()) == -1 ? 1001 : 0;
    }
}
