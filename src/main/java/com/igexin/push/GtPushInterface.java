package com.igexin.push;

import android.os.Bundle;

/** The push SDK's loading entry, handed to the core's SDK loader. */
public interface GtPushInterface {
    boolean loadSdk(Bundle bundle);
}
