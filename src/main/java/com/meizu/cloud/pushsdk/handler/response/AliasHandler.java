/*
 * Handles an alias-subscription response intent. matches compares the intent's action and method
 * with fixed XorStringCodec strings. extractMessage builds a SubAliasStatus and saves its alias
 * when the status code equals a fixed string. handleMessage passes that status to the
 * HandlerCallback. The object given to handleMessage must be a SubAliasStatus or null, such as the
 * one extractMessage returns, because it is cast without a check.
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
import com.meizu.cloud.pushsdk.platform.message.SubAliasStatus;
import com.meizu.cloud.pushsdk.util.MessageDbUtil;

public class AliasHandler extends BaseHandler
{
	public AliasHandler(Context context, HandlerCallback handlerCallback) {
		super(context, handlerCallback);
	}

	/**
	 * The alias is keyed by this app's own package name, not by any package carried in the intent.
	 */
	private void saveAlias(String alias) {
		MessageDbUtil.setSubAlias(getContext(), getContext().getPackageName(), alias);
	}

	@Override
	public int getMessageType() {
		return 4096;
	}

	@Override
	protected void handleMessage(Object result, BaseNotification notification) {
		notifyAliasStatus((SubAliasStatus) result, notification);
	}

	protected void notifyAliasStatus(SubAliasStatus status, BaseNotification notification) {
		// A null status or a missing callback drops the result without any report.
		if ((getCallback() != null) && (status != null))
			getCallback().onSubAliasStatus(getContext(), status);
	}

	@Override
	public boolean matches(Intent intent) {
		DebugLogger.i(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
		return (XorStringCodec._se_v1("")
				.intern().equals(intent.getAction())) && (XorStringCodec._se_v1("")
				.intern().equals(getIntentMethod(intent)));
	}

	@Override
	protected Object extractMessage(Intent intent) {
		return parseStatus(intent);
	}

	protected SubAliasStatus parseStatus(Intent intent) {
		SubAliasStatus status = null;
		String statusExtra = intent.getStringExtra(XorStringCodec._se_v1("").intern());
		// A non-empty string extra takes priority and is parsed; only when it is null or empty
		// does the code fall back to a serialized SubAliasStatus extra.
		if (!TextUtils.isEmpty(statusExtra))
			status = PlatformMessageParser.parseSubAliasStatus(statusExtra);
		else {
			status = (SubAliasStatus) intent.getSerializableExtra(XorStringCodec._se_v1("").intern());
		}
		// The alias is saved only for the one matching code; for any other code the status is
		// still returned, but nothing is stored.
		if (status != null && XorStringCodec._se_v1("").intern().equals(status.getCode()))
			saveAlias(status.getAlias());
		return status;
	}
}
