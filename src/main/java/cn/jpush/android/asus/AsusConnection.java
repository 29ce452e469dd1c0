/*
 * Binds to the ASUS push service and calls it over AIDL. connect starts the bind and then blocks
 * the calling thread until AsusServiceConnection hands over the binder or the wait runs out. send
 * wraps a command and its data in a DataBuffer and makes an asynchronous call whose reply goes to
 * a new AsusCallback. The shared connecting flag prevents overlapping binds; it is cleared here on
 * failure, or by the service connection.
 */
package cn.jpush.android.asus;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import apkmanager.stringen.v1.XorStringCodec;

import cn.asus.push.DataBuffer;
import cn.asus.push.IAIDLInvoke;
import cn.asus.push.IAIDLInvoke$Stub;
import cn.jpush.android.core.PushRuntime;
import cn.jpush.android.i.b;

import java.util.concurrent.TimeUnit;

public final class AsusConnection extends BaseConnection {
	IAIDLInvoke invoker = null;

	@Override
	public final boolean isConnected() {
		IAIDLInvoke invoker = this.invoker;
		if (invoker == null) {
			return false;
		}

		return invoker.asBinder().isBinderAlive();
	}

	@Override
	public final boolean connect() {
		// Refuses a second bind while one is still pending.
		if (connecting.get()) {
			b.d(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
			return false;
		}

		connecting.set(true);

		boolean ret = false;
		try {
			Intent service = new Intent();
			service.setComponent(new ComponentName(PushRuntime.checkTag, XorStringCodec._se_v1("").intern()));
			AsusServiceConnection conn = new AsusServiceConnection(this);
			ret = PushRuntime.appContext.bindService(service, conn, Context.BIND_AUTO_CREATE);
			b.d(XorStringCodec._se_v1("").intern(), new StringBuilder(XorStringCodec._se_v1("").intern())
					.append(ret).toString());
			
			// ret only reports whether the bind started, not whether a binder arrived; isConnected
			// checks the binder itself.
			if (!ret) {
				connecting.set(false);
			} else {
				// waits up to 3 seconds for the service connection to hand over the binder
				invoker = IAIDLInvoke$Stub.asInterface(conn.binders.poll(3, TimeUnit.SECONDS));
			}
		} catch (Throwable t) {
			b.e(XorStringCodec._se_v1("").intern(), new StringBuilder(XorStringCodec._se_v1("").intern())
					.append(t).toString());
			connecting.set(false);
			return false;
		}

		return ret;
	}

	@Override
	public final void send(String cmd, String data) {
		String errMsg = XorStringCodec._se_v1("").intern();

		// Without a binder, or if the call throws, the command is not sent and only an error is
		// logged.
		if (invoker != null) {
			try {
				Bundle extras = new Bundle();
				extras.putString(XorStringCodec._se_v1("").intern(), data);

				DataBuffer buf = new DataBuffer(cmd, extras);
				invoker.asyncCall(buf, new AsusCallback());
				
				return;
			} catch (Throwable t) {
				errMsg = new StringBuilder(XorStringCodec._se_v1("").intern()).append(t).toString();
			}
		}

		b.e(XorStringCodec._se_v1("").intern(), errMsg);
	}
}
