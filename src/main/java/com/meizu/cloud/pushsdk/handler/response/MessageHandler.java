/*
 * Handles a pass-through message intent. matches compares the action and method with fixed
 * strings, extractMessage reads one string extra as the message, and handleMessage passes it to
 * the callback's onMessage. Nothing is stored.
 */
package com.meizu.cloud.pushsdk.handler.response;

import android.content.Context;
import android.content.Intent;

import apkmanager.stringen.v1.XorStringCodec;

import com.meizu.cloud.pushinternal.DebugLogger;
import com.meizu.cloud.pushsdk.handler.HandlerCallback;
import com.meizu.cloud.pushsdk.handler.notify.BaseHandler;
import com.meizu.cloud.pushsdk.notification.BaseNotification;

public class MessageHandler extends BaseHandler
{
	public MessageHandler(Context context, HandlerCallback handlerCallback) {
		super(context, handlerCallback);
	}

	@Override
	public int getMessageType() {
		return 16384;
	}

	@Override
	protected void handleMessage(Object result, BaseNotification notification) {
		notifyMessage((String) result, notification);
	}

	protected void notifyMessage(String message, BaseNotification notification) {
		// A missing callback or a null message means no call is made.
		if ((getCallback() != null) && (message != null))
			getCallback().onMessage(getContext(), message);
	}

	@Override
	public boolean matches(Intent intent) {
		DebugLogger.i(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
		return (XorStringCodec._se_v1("").intern().equals(intent.getAction())) && (XorStringCodec._se_v1("")
				.intern().equals(getIntentMethod(intent)));
	}

	@Override
	protected Object extractMessage(Intent intent) {
		return parseMessage(intent);
	}

	protected String parseMessage(Intent intent) {
		// Returns null when the extra is absent, and notifyMessage then skips the callback.
		return intent.getStringExtra(XorStringCodec._se_v1("").intern());
	}
}
