/*
 * Handles a tag-subscription response intent. matches compares the action and method with fixed
 * strings, parseStatus returns a SubTagsStatus, and handleMessage forwards it to the callback's
 * onSubTagsStatus. Unlike the alias, switch and register handlers, it saves nothing from the
 * status.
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
import com.meizu.cloud.pushsdk.platform.message.SubTagsStatus;

public class TagsHandler extends BaseHandler
{
	public TagsHandler(Context context, HandlerCallback handlerCallback) {
		super(context, handlerCallback);
	}

	@Override
	public int getMessageType() {
		return 2048;
	}

	@Override
	protected void handleMessage(Object result, BaseNotification notification) {
		notifyTagsStatus((SubTagsStatus) result, notification);
	}

	protected void notifyTagsStatus(SubTagsStatus status, BaseNotification notification) {
		// Null status or a missing callback skips the report.
		if ((getCallback() != null) && (status != null))
			getCallback().onSubTagsStatus(getContext(), status);
	}

	@Override
	public boolean matches(Intent intent) {
		DebugLogger.i(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
		return (XorStringCodec._se_v1("").intern()
				.equals(intent.getAction())) && (XorStringCodec._se_v1("")
				.intern().equals(getIntentMethod(intent)));
	}

	@Override
	protected Object extractMessage(Intent intent) {
		return parseStatus(intent);
	}

	protected SubTagsStatus parseStatus(Intent intent) {
		String statusExtra = intent.getStringExtra(XorStringCodec._se_v1("").intern());
		// A non-empty string extra is parsed; otherwise the serialized extra is cast, which gives
		// null when it is absent.
		if (!TextUtils.isEmpty(statusExtra))
			return PlatformMessageParser.parseSubTagsStatus(statusExtra);
		return (SubTagsStatus) intent.getSerializableExtra(XorStringCodec._se_v1("").intern());
	}
}
