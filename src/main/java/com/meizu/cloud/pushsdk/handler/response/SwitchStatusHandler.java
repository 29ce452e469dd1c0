/*
 * Handles a push-switch status intent. matches compares the action and method with fixed strings.
 * parseStatus builds a PushSwitchStatus from a string extra or a serialized extra. When the status
 * code equals a fixed string, it logs the status and stores the notification-message and
 * through-message switches for the package the intent names. handleMessage then passes the status
 * to the callback's onPushStatus.
 */
package com.meizu.cloud.pushsdk.handler.response;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import apkmanager.stringen.v1.XorStringCodec;

import com.meizu.cloud.pushinternal.DebugLogger;
import com.meizu.cloud.pushsdk.handler.HandlerCallback;
import com.meizu.cloud.pushsdk.handler.notify.BaseHandler;
import com.meizu.cloud.pushsdk.notification.BaseNotification;
import com.meizu.cloud.pushsdk.platform.message.PlatformMessageParser;
import com.meizu.cloud.pushsdk.platform.message.PushSwitchStatus;
import com.meizu.cloud.pushsdk.util.MessageDbUtil;

public class SwitchStatusHandler extends BaseHandler{
	public SwitchStatusHandler(Context context, HandlerCallback handlerCallback) {
		super(context, handlerCallback);
	}

	protected void notifySwitchStatus(PushSwitchStatus status, BaseNotification notification) {
		// No callback or a null status means nothing is reported.
		if ((getCallback() != null) && (status != null))
			getCallback().onPushStatus(getContext(), status);
	}

	@Override
	public int getMessageType() {
		return 256;
	}

	@Override
	protected void handleMessage(Object result, BaseNotification notification) {
		notifySwitchStatus((PushSwitchStatus) result, notification);
	}

	@Override
	public boolean matches(Intent intent) {
		DebugLogger.i(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
		return (XorStringCodec._se_v1("").intern().equals(intent.getAction())) && (XorStringCodec._se_v1("")
				.intern().equals(getIntentMethod(intent)));
	}

	@Override
	protected Object extractMessage(Intent intent) {
		return parseStatus(intent);
	}

	protected PushSwitchStatus parseStatus(Intent intent) {
		PushSwitchStatus status = null;
		String statusExtra = intent.getStringExtra(XorStringCodec._se_v1("").intern());
		// A non-empty string extra is parsed; otherwise the serialized extra is cast, which gives
		// null when it is absent.
		if (!TextUtils.isEmpty(statusExtra)) {
			status = PlatformMessageParser.parsePushSwitchStatus(statusExtra);
		} else {
			status = (PushSwitchStatus) intent.getSerializableExtra(XorStringCodec._se_v1("").intern());
		}
		// Switches are stored only for the matching code; any other code is still returned and
		// reported, but changes nothing stored.
		if (status != null && XorStringCodec._se_v1("").intern().equals(status.getCode())) {
			// The package comes from the intent through getUploadDataPackageName, not from
			// getContext, so the switches are keyed by the package the intent names.
			String packageName = getUploadDataPackageName(intent);
			// The message joins a fixed prefix, the package name, a fixed separator and the
			// status's toString.
			String message = new StringBuilder(XorStringCodec._se_v1("").intern()).append(packageName).append(XorStringCodec._se_v1("").intern()).append(status).toString();
			DebugLogger.e(XorStringCodec._se_v1("").intern(), message);
			MessageDbUtil.setNotificationMessageSwitch(getContext(), packageName, status.isSwitchNotificationMessage());
			MessageDbUtil.setThroughMessageSwitch(getContext(), packageName, status.isSwitchThroughMessage());
		}
		return status;
	}
}
