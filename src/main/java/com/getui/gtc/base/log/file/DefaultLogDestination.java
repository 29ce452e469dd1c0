package com.getui.gtc.base.log.file;

import android.util.Log;

import com.getui.gtc.base.log.ILogDestination;

/** Writes statements to logcat. */
public final class DefaultLogDestination implements ILogDestination {
    @Override
    public void log(int level, String tag, String statement) {
        Log.println(level < Log.VERBOSE ? Log.VERBOSE : Math.min(level, Log.ASSERT), tag, statement);
    }
}
