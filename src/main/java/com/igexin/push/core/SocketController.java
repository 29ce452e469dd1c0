package com.igexin.push.core;

import android.content.Intent;
import android.os.Bundle;

/** Hands what the user did with a shown message on to the host app. */
public final class SocketController {
    private static final SocketController instance = new SocketController();

    private SocketController() {
    }

    public static SocketController getInstance() {
        return instance;
    }

    /** A notification's click intent: its extras go to the host's intent service. */
    public void dispatchIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        MessageDispatcher.getInstance().dispatch(extras != null ? extras : new Bundle());
    }
}
