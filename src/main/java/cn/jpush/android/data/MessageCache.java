/*
 * Remembers recently seen PushRecord entries so that duplicates can be detected. It holds up to
 * 200 entries in an in-memory queue and the latest 50 in a JSON array file in the app's files
 * directory. add fills the queue from the file on first use, then either reports a duplicate or
 * appends the record to both stores, dropping the oldest entry when a store is full. loadList and
 * saveList read or rewrite the whole file each time, and a file that cannot be parsed is deleted;
 * these file helpers are synchronized on the class, but add is not.
 */
package cn.jpush.android.data;

import android.content.Context;
import android.text.TextUtils;

import apkmanager.stringen.v1.XorStringCodec;

import cn.jpush.android.helper.Logger;
import cn.jpush.android.receiver.AdUtil;
import cn.jpush.android.receiver.FileUtils;

import java.io.Closeable;
import java.io.File;
import java.util.ArrayList;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONArray;

public class MessageCache {
	/**
	 * Null until the first add call, which creates it and fills it from the file.
	 */
	private static Queue<PushRecord> queue;

	/**
	 * A file that does not exist is left alone, and the method returns quietly.
	 */
	public static synchronized void deleteFile(Context context, String fileName) {
		if (context == null) {
			Logger.w(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
			return;
		}
		File dir = context.getFilesDir();
		if (dir == null) {
			Logger.w(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
			return;
		}

		File file = new File(dir, fileName);
		if (file.exists()) {
			file.delete();
		}
	}

	/**
	 * Replaces the file's contents with a JSON array built from the whole list, oldest entry
	 * first.
	 */
	private static synchronized void saveList(Context context, String fileName, ArrayList<PushRecord> list) {
		Logger.v(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());

		if (context == null) {
			Logger.w(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
			return;
		}

		if (list == null) {
			Logger.w(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
			return;
		}

		try {
			File file = new File(context.getFilesDir(), fileName);
			JSONArray array = new JSONArray();
			for (int i = 0; i < list.size(); i++) {
				array.put(list.get(i).toJson());
			}

			FileUtils.writeString(file.getAbsolutePath(), array.toString());

		} catch (Throwable t) {
			Logger.ww(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern() + t.getMessage());
		}
	}

	// Returns true if the entry was already seen; otherwise remembers it in memory and in the cache file.
	public static boolean add(Context context, PushRecord record) {
		final String fileName = XorStringCodec._se_v1("").intern();
		final String TAG = XorStringCodec._se_v1("").intern();

		final int QUEUE_MAX = 200;
		final int FILE_MAX = 50;

		// A load failure leaves the queue created but empty, so the file is not read again to
		// refill it.
		if (MessageCache.queue == null) {
			MessageCache.queue = new ConcurrentLinkedQueue<PushRecord>();
			ArrayList<PushRecord> old = null;

			try {
				old = loadList(context, fileName);
				if (old != null && !old.isEmpty()) {
					for (PushRecord r : old) {
						MessageCache.queue.offer(r);
					}
				}
			} catch (Exception e) {
				Logger.ww(TAG, XorStringCodec._se_v1("").intern() + e.getMessage());
			}
		}

		// This check comes after the lazy load; a null context makes loadList return null, and
		// nothing is added to the queue.
		if (context == null) {
			Logger.ww(TAG, XorStringCodec._se_v1("").intern());
			return false;
		}

		if (record == null) {
			Logger.ww(TAG, XorStringCodec._se_v1("").intern());
			return false;
		}

		// Duplicate detection uses the record's equals method against every queued entry.
		if (MessageCache.queue.contains(record)) {
			Logger.e(TAG, XorStringCodec._se_v1("").intern() + record);
			return true;
		}

		// With 200 entries queued, the oldest is removed before the new one is added, so the size
		// stays at 200.
		if (MessageCache.queue.size() >= QUEUE_MAX) {
			MessageCache.queue.poll();
		}

		MessageCache.queue.offer(record);

		try {
			// The file is read again on every add, and it keeps fewer entries (50) than the queue.
			ArrayList<PushRecord> list = loadList(context, fileName);
			if (list == null) {
				list = new ArrayList<PushRecord>();
			}

			if (list.size() >= FILE_MAX) {
				// Index 0 is the oldest entry, because new records are appended at the end.
				list.remove(0);
			}

			list.add(record);
			saveList(context, fileName, list);
		} catch (Exception e) {
			Logger.ww(TAG, XorStringCodec._se_v1("").intern() + e.getMessage());
		}

		// False means the record was new and has been stored.
		return false;
	}

	/**
	 * Returns an empty list when the file is missing or empty, and null only for a null context.
	 */
	private static synchronized ArrayList<PushRecord> loadList(Context context, String fileName) {
		if (context == null) {
			Logger.w(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
			return null;
		}
		ArrayList<PushRecord> list = new ArrayList<>();

		try {
			File file = new File(context.getFilesDir(), fileName);
			if (file.exists()) {
				String data = FileUtils.readStringFile(file);
				if (!TextUtils.isEmpty(data)) {

					JSONArray array = new JSONArray(data);
					for (int i = 0; i < array.length(); i++) {
						list.add(PushRecord.fromJson(array.getJSONObject(i)));
					}
				}
			}
		} catch (Throwable e) {
			// A broken cache file is dropped.
			Logger.w(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern() + e.getMessage());
			// Entries parsed before the error are still returned, even though the file has been
			// deleted.
			deleteFile(context, fileName);
		} finally {
			AdUtil.closeQuietly((Closeable) null);
		}
		return list;
	}
}
