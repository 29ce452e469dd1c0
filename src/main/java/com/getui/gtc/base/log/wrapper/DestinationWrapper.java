package com.getui.gtc.base.log.wrapper;

import com.getui.gtc.base.log.ILogDestination;
import com.getui.gtc.base.log.ILogFormatter;

/** Keeps a failing destination or formatter from breaking the caller. */
public final class DestinationWrapper {
    private DestinationWrapper() {
    }

    public static ILogDestination wrap(final ILogDestination destination) {
        if (destination == null) {
            return null;
        }
        return new ILogDestination() {
            @Override
            public void log(int level, String tag, String statement) {
                try {
                    destination.log(level, tag, statement);
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        };
    }

    public static ILogFormatter wrap(final ILogFormatter formatter) {
        if (formatter == null) {
            return null;
        }
        return new ILogFormatter() {
            @Override
            public void log(int level, String tag, String message, Throwable throwable) {
                try {
                    formatter.log(level, tag, message, throwable);
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        };
    }
}
