/*
 * Handles a registration response intent. extractMessage parses a RegisterStatus from a string
 * extra or a serialized extra; when the status has a push id, it saves that id and an absolute
 * expiry time. handleMessage forwards the status to the callback. afterResult hands
 * updateDeviceSettings to the shared CachedExecutor. That method does work only while the
 * sync-pending flag for the push service package is set: it clears the flag and fills in a default
 * service value if none is stored.
 */
package com.meizu.cloud.pushsdk.handler.response;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import apkmanager.stringen.v1.XorStringCodec;

import com.meizu.cloud.pushinternal.DebugLogger;
import com.meizu.cloud.pushsdk.executor.CachedExecutor;
import com.meizu.cloud.pushsdk.handler.HandlerCallback;
import com.meizu.cloud.pushsdk.handler.notify.BaseHandler;
import com.meizu.cloud.pushsdk.notification.BaseNotification;
import com.meizu.cloud.pushsdk.platform.message.PlatformMessageParser;
import com.meizu.cloud.pushsdk.platform.message.RegisterStatus;
import com.meizu.cloud.pushsdk.util.MessageDbUtil;
import com.meizu.cloud.pushsdk.util.MzSystemUtils;

public class RegisterHandler extends BaseHandler
{
	public RegisterHandler(Context context, HandlerCallback handlerCallback) {
		super(context, handlerCallback);
	}

	// Clears the pending flag of the push service and stores a default value if none is saved yet.
	private void updateDeviceSettings() {
		String servicePackageName = MzSystemUtils.getMzPushServicePackageName(getContext());
		boolean pending = MessageDbUtil.isSyncPending(getContext(), servicePackageName);
		// Returns early when no sync is pending, so later registrations do no further work until
		// the flag is set again.
		if (!pending)
			return;
		// The flag is cleared before the value is read, so if a later step throws, the flag stays
		// cleared.
		MessageDbUtil.setSyncPending(getContext(), servicePackageName, false);
		String value = MessageDbUtil.getServiceValue(getContext(), servicePackageName);
		if (TextUtils.isEmpty(value)) {
			value = getDefaultServiceValue();
			// An empty default is not written, so the stored value stays empty.
			if (!TextUtils.isEmpty(value))
				MessageDbUtil.putServiceValue(getContext(), servicePackageName, value);
		}
	}

	@Override
	public int getMessageType() {
		// Each handler in this package returns a different single-bit value here: 256, 512, 2048,
		// 4096 or 16384.
		return 512;
	}

	@Override
	protected void handleMessage(Object result, BaseNotification notification){
		notifyRegisterStatus((RegisterStatus) result, notification);
	}

	@Override
	public boolean matches(Intent intent) {
		DebugLogger.i(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
		return (XorStringCodec._se_v1("").intern().equals(intent
				.getAction())) && (XorStringCodec._se_v1("")
				.intern().equals(getIntentMethod(intent)));
	}

	@Override
	protected Object extractMessage(Intent intent) {
		return parseStatus(intent);
	}

	@Override
	protected void afterResult(Object result) {
		updateInBackground((RegisterStatus) result);
	}

	protected RegisterStatus parseStatus(Intent intent) {
		RegisterStatus status = null;
		String statusExtra = intent.getStringExtra(XorStringCodec._se_v1("").intern());
		if (!TextUtils.isEmpty(statusExtra))
			status = PlatformMessageParser.parseRegisterStatus(statusExtra);
		else {
			status = (RegisterStatus) intent.getSerializableExtra(XorStringCodec._se_v1("").intern());
		}
		// A status with no push id, or a failed parse that gives null, leaves the stored id and
		// expiry untouched.
		if (status != null && !TextUtils.isEmpty(status.getPushId())) {
			MessageDbUtil.savePushId(getContext(), status.getPushId(), getContext().getPackageName());
			// The expire time is added to the current time in seconds: with a clock of
			// 1,700,000,000,000 ms and an expire time of 86,400, the result is 1,700,086,400,
			// stored as an int.
			long l = (System.currentTimeMillis() / 1000L + status.getExpireTime());
			MessageDbUtil.savePushIdExpireTime(getContext(), (int) l, getContext().getPackageName());
		}
		return status;
	}

	protected void updateInBackground(RegisterStatus status) {
		// The update runs on the executor's thread, so this method returns before the settings
		// change.
		CachedExecutor.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				RegisterHandler.this.updateDeviceSettings();
			}
		});
	}

	protected void notifyRegisterStatus(RegisterStatus status, BaseNotification notification) {
		// No callback or a null status means nothing is reported.
		if ((getCallback() != null) && (status != null))
			getCallback().onRegisterStatus(getContext(), status);
	}
}
