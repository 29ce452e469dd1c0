/*
 * Handles a reply from the ASUS push service over AIDL. It logs the buffer, then takes the command
 * string as the message and reads a long id and an extras string from the buffer's bundle. It then
 * either instantiates the app's configured receiver class by reflection and calls it, or sends a
 * broadcast limited to the app's own package.
 */
package cn.jpush.android.asus;

import android.content.Intent;
import android.text.TextUtils;

import apkmanager.stringen.v1.XorStringCodec;

import cn.asus.push.DataBuffer;
import cn.asus.push.IAIDLCallback$Stub;
import cn.jiguang.push.asus.PushMessageReceiver;
import cn.jpush.android.core.PushRuntime;
import cn.jpush.android.i.b;

/**
 * Receives messages from the ASUS push service and hands them to the app,
 * either through the configured receiver class or as a broadcast.
 */
public final class AsusCallback extends IAIDLCallback$Stub {

	@Override
	public final void call(DataBuffer buf) {
		try {
			b.dCompact(
					XorStringCodec._se_v1("").intern(),
					new StringBuilder(XorStringCodec._se_v1("").intern()).append(String.valueOf(buf))
							.append(XorStringCodec._se_v1("").intern()).append(buf.cmd).toString());

			String msg = buf.cmd;

			// A missing id key yields -1, so -1 marks an absent id.
			long msgId = buf.bundle.getLong(XorStringCodec._se_v1("").intern(), -1L);
			String extras = buf.bundle.getString(XorStringCodec._se_v1("").intern());

			String receiverName = PushRuntime.getReceiverName(PushRuntime.appContext);

			// A null or empty receiver name selects the broadcast path, and the return keeps the
			// message from being delivered both ways.
			if (!TextUtils.isEmpty(receiverName)) {
				((PushMessageReceiver) Class.forName(receiverName).newInstance())
				.onReceiveMessage(PushRuntime.appContext, msgId, msg, extras);
				
				return;
			}
			
			Intent intent = new Intent();
			buf.bundle.putString(XorStringCodec._se_v1("").intern(), buf.cmd);
			intent.putExtras(buf.bundle);
			intent.setAction("");
			intent.setPackage(PushRuntime.packageName);

			PushRuntime.appContext.sendBroadcast(intent);
		} catch (Throwable t) {
		}
	}
}
