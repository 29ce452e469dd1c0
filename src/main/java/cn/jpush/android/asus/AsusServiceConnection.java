/*
 * Bridges the system's bind callbacks to AsusConnection. A connected binder goes into a one-slot
 * queue that connect waits on, and a disconnect clears the connection's invoker so that
 * isConnected returns false. Both callbacks clear the shared connecting flag.
 */
package cn.jpush.android.asus;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import apkmanager.stringen.v1.XorStringCodec;

import cn.jpush.android.i.b;

import java.util.concurrent.LinkedBlockingQueue;

final class AsusServiceConnection implements ServiceConnection {

	public final LinkedBlockingQueue<IBinder> binders;

	final AsusConnection connection;

	AsusServiceConnection(AsusConnection conn) {
		connection = conn;
		// With capacity 1, put blocks if a second binder arrives before the first has been taken.
		binders = new LinkedBlockingQueue<IBinder>(1);
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder binder) {
		String tag = XorStringCodec._se_v1("").intern();
		try {
			BaseConnection.connecting.set(false);

			b.d(tag, new StringBuilder(
					XorStringCodec._se_v1("").intern()).append(name).toString());

			if (binder != null) {
				binders.put(binder);
				return;
			}

			b.e(tag, XorStringCodec._se_v1("").intern());
		} catch (Throwable t) {
		}
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		BaseConnection.connecting.set(false);
		connection.invoker = null;

		b.e(XorStringCodec._se_v1("").intern(), new StringBuilder(
				XorStringCodec._se_v1("").intern()).append(name).toString());
	}
}
