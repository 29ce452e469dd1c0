/*
 * Keeps the push client's persistent state in an SQLite key/value table and mirrors it into static
 * fields of PushGlobals. Each row is keyed by one of the integer constants below. onUpgrade runs
 * once at load: it reads every row, decrypts the blob-typed keys with PushGlobals.encryptKey,
 * fills gaps from file caches or fresh values, and writes repairs back. Most setters change the
 * global field at once and queue the database write on ThreadPool, so the in-memory value is ahead
 * of the stored one until that task runs. loadEncryptKey must run before any encrypted read,
 * because getBytes and the blob branch of onUpgrade both decrypt with the key it sets.
 */
package com.igexin.push.core.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.text.TextUtils;

import apkmanager.stringen.v1.XorStringCodec;

import com.igexin.core.kit.crypto.CodecUtils;
import com.igexin.log.core.PushLogger;
import com.igexin.codec.ThreadPool;
import com.igexin.core.security.Codec;
import com.igexin.push.connect.ClientManager;
import com.igexin.push.core.PushGlobals;
import com.igexin.push.core.ServiceManager;
import com.igexin.push.task.Task;
import com.igexin.push.f.schedule.ConnectionCheckTask;
import com.igexin.push.f.schedule.StatusCheckTask;
import com.igexin.push.util.CryptoHelper;
import com.igexin.push.util.FileCache;

import java.util.UUID;

import org.json.JSONObject;

/**
 * Process-wide singleton that receives the DatabaseHook callbacks and owns every read and write of
 * the key/value rows listed below.
 */
public class PushServiceManager implements DatabaseHook {
	/**
	 * volatile makes a fully built instance visible to threads that pass the unlocked null check
	 * in getInstance.
	 */
	private static volatile PushServiceManager instance;
	/**
	 * Row keys stored in the table's key column. A stored row is found again only by its number,
	 * so renumbering a constant leaves the existing row unread under the new number.
	 */
	private static final int KEY_CLIENT_ID = 1;
	private static final int KEY_DEVICE_KEY = 2;
	private static final int KEY_SESSION_KEY = 3;
	private static final int KEY_ENABLED = 4;
	private static final int KEY_LAST_CONNECT = 6;
	private static final int KEY_HEARTBEAT = 8;
	private static final int KEY_SYNC_TIME = 12;
	private static final int KEY_SDK_VERSION = 13;
	private static final int KEY_INSTANCE_ID = 14;
	private static final int KEY_SDK_ENABLED = 15;
	private static final int KEY_RETRY_TIME = 16;
	private static final int KEY_REGION_CODE = 17;
	private static final int KEY_RETRY_COUNT = 18;
	private static final int KEY_CID = 20;
	private static final int KEY_ALARM_TIME = 21;
	private static final int KEY_CACHE_A = 22;
	private static final int KEY_CACHE_B = 23;
	private static final int KEY_ENCRYPTED_KEY = 25;
	private static final int KEY_CACHE_C = 30;
	private static final int KEY_CACHE_D = 31;
	private static final int KEY_BIND_TIME = 32;
	private static final int KEY_FLAG_BOOL = 40;
	private static final int KEY_EXTRA = 46;
	private static final int KEY_STATUS_CODE = 47;
	private static final int KEY_APP_KEY = 48;
	private static final int KEY_CACHE_E = 49;
	private static final int KEY_CACHE_F = 50;
	private static final int KEY_CHANNEL = 51;
	private static final int KEY_TAG_A = 53;
	private static final int KEY_TAG_B = 54;
	private static final int KEY_CODE_TIME = 60;
	private static final int KEY_PUBLIC_KEY = 61;
	private static final int KEY_OFFLINE_TIME = 63;
	private static final int KEY_OFFLINE_DURATION = 64;
	private static final int KEY_OFFLINE_CHECK = 65;
	private static final int KEY_SKIP = 66;
	private static final int KEY_CODE_VALUE = 67;
	private static final int KEY_PUSH_TOKEN_A = 68;
	private static final int KEY_PUSH_TOKEN_B = 69;
	private static final int KEY_HOST = 70;
	private static final int KEY_STATE_EXPIRE = 71;
	private static final int KEY_ALIAS = 72;
	private static final int KEY_IDC_TIME = 73;
	private static final int KEY_LABELS = 74;
	private static final int KEY_SEND_DAY = 75;
	private static final int KEY_SEND_COUNT = 76;
	private static final int KEY_REPORT_TIME = 77;
	private static final int KEY_REPORT_COUNT = 78;
	private static final int KEY_REPORTED_TOKEN = 79;

	public static final String TAG = "";

	/**
	 * restoreAll sets this flag. At the end of onUpgrade, a true value makes onUpgrade rewrite the
	 * core values synchronously and then clears the flag.
	 */
	public boolean dirty;

	private PushServiceManager() {
	}

	/**
	 * Double-checked locking: the second null test inside the lock stops two threads that both saw
	 * null from each creating an instance.
	 */
	public static PushServiceManager getInstance() {
		if (instance == null) {
			synchronized (PushServiceManager.class) {
				if (instance == null) {
					instance = new PushServiceManager();
				}
			}
		}

		return instance;
	}

	/**
	 * Runs inside the saveAll task. It writes the info file, then rewrites the host file when the
	 * data file is missing or holds 5 characters or fewer. onUpgrade and setDeviceKey use the same
	 * 5-character threshold.
	 */
	private static void checkStorage() {
		FileCache.writeInfoFile();
		String jsonStr = FileCache.readDataFile();
		if (jsonStr == null || jsonStr.length() <= 5) {
			FileCache.writeHostFile();
		}
	}

	/**
	 * Builds PushGlobals.sessionKey as a fixed prefix, a seed, a separator and a digest of the
	 * current time, a random UUID and the salt. The time and UUID make every call produce a
	 * different key.
	 */
	public static void generateSessionKey() {
		StringBuilder sb;

		String split = XorStringCodec.xorTransform("").intern();

		try {
			String configSeed = PushGlobals.configSeed;
			UUID uuid = UUID.randomUUID();
			StringBuilder sbb;

			// A missing seed, or one of 8 characters or fewer, is replaced by the prefix plus a
			// digest of the salt and the same UUID.
			if (TextUtils.isEmpty(configSeed) || configSeed.length() <= 8) {
				sbb = new StringBuilder();
				sbb.append(XorStringCodec.xorTransform("").intern());
				configSeed = sbb.append(Codec.digest(PushGlobals.salt + uuid)).toString();
			}

			sbb = new StringBuilder();
			sbb.append(XorStringCodec.xorTransform("").intern());
			sbb.append(configSeed);
			sbb.append(split);
			sbb.append(Codec.digest(System.currentTimeMillis() + "" + uuid + PushGlobals.salt));
			PushGlobals.sessionKey = sbb.toString();

			// A key of 64 characters or more is cut to its first 62. For example, a 70-character
			// key keeps 62 characters, while a 63-character key stays whole.
			if (PushGlobals.sessionKey.length() >= 64) {
				PushGlobals.sessionKey = PushGlobals.sessionKey.substring(0, 62);
			}
		} catch (Throwable t) {
			PushLogger.logException(t);
			sb = new StringBuilder();
			sb.append(XorStringCodec.xorTransform("").intern());
			sb.append(PushGlobals.salt);
			sb.append(split);
			sb.append(Codec.digest(System.currentTimeMillis() + PushGlobals.salt));
			PushGlobals.sessionKey = sb.toString();
		}
	}

	/**
	 * Reads the decrypted KEY_CLIENT_ID bytes. If no row exists or decryption fails, getBytes
	 * returns null and nothing changes.
	 */
	private static void restoreClientId(SQLiteDatabase db) {
		byte[] cid = getBytes(db, KEY_CLIENT_ID);
		if (cid != null) {
			try {
				String clientIdString = new String(cid);
				// An empty stored string gives 0. A non-numeric string throws, is logged, and
				// leaves the previous clientId in place.
				PushGlobals.clientId = clientIdString.equals("") ? 0 : Long.parseLong(clientIdString);
			} catch (Exception e) {
				PushLogger.logException(e);
			}
			StringBuilder append = new StringBuilder().append(TAG).append(XorStringCodec.xorTransform("").intern())
					.append(PushGlobals.clientId);
			PushLogger.filelogFormatted(append.toString(), new Object[0]);
		}
	}

	/**
	 * A stored value equal to the fixed marker string is read back as null. Both cidValue and
	 * cidBackup receive the same result.
	 */
	private static void restoreCidValue(SQLiteDatabase db) {
		byte[] cid = getBytes(db, KEY_CID);
		if (cid != null) {
			String cidValue = new String(cid);
			if (cidValue.equals(XorStringCodec.xorTransform("").intern())) {
				cidValue = null;
			}
			PushGlobals.cidBackup = PushGlobals.cidValue = cidValue;
			PushLogger.filelogFormatted(TAG + XorStringCodec.xorTransform("").intern() + cidValue, new Object[0]);
		}
	}

	/**
	 * Literal 3 is KEY_SESSION_KEY. A missing or empty row leaves the global untouched, and the
	 * marker string maps to null. The next three readers follow the same rule for keys 2, 46 and
	 * 48.
	 */
	private static void restoreSessionKey(SQLiteDatabase db) {
		String sessionKey = getString(db, 3);
		if (!TextUtils.isEmpty(sessionKey)) {
			PushGlobals.sessionKey = sessionKey.equals(XorStringCodec.xorTransform("").intern()) ? null : sessionKey;
		}
	}

	private static void restoreDeviceKey(SQLiteDatabase db) {
		String deviceKey = getString(db, 2);
		if (!TextUtils.isEmpty(deviceKey)) {
			PushGlobals.deviceKey = deviceKey.equals(XorStringCodec.xorTransform("").intern()) ? null : deviceKey;
		}
	}

	private static void restoreExtraKey(SQLiteDatabase db) {
		String extraKey = getString(db, 46);
		if (!TextUtils.isEmpty(extraKey)) {
			PushGlobals.extraKey = extraKey.equals(XorStringCodec.xorTransform("").intern()) ? null : extraKey;
		}
	}

	private static void restoreAppKey(SQLiteDatabase db) {
		String appKey = getString(db, 48);
		if (!TextUtils.isEmpty(appKey)) {
			PushGlobals.appKey = appKey.equals(XorStringCodec.xorTransform("").intern()) ? null : appKey;
		}
	}

	/**
	 * Key 51 is KEY_CHANNEL and fills channelId. A value of exactly 13 characters is ignored,
	 * which matches the KEY_CHANNEL case in onUpgrade. For example, a 13-character string leaves
	 * channelId as it was.
	 */
	private static void restoreRegion(SQLiteDatabase db) {
		String region = getString(db, 51);
		if (!TextUtils.isEmpty(region) && region.length() != 13) {
			PushGlobals.channelId = region.equals(XorStringCodec.xorTransform("").intern()) ? null : region;
		}
	}

	/**
	 * Queries a single blob column and decrypts the first row with a digest of the package name.
	 * onUpgrade and onDowngrade store KEY_ENCRYPTED_KEY encrypted the same way. No row, or a
	 * failed decryption, leaves encryptKey as it was.
	 */
	public static void loadEncryptKey(SQLiteDatabase db) {
		String encrypted = XorStringCodec.xorTransform("").intern();
		Cursor c = null;
		try {
			c = db.query(XorStringCodec.xorTransform("").intern(), new String[] {
					encrypted
			}, XorStringCodec.xorTransform("").intern(), new String[] {
					XorStringCodec.xorTransform("").intern()
			}, null, null, null);
			if (c != null && c.moveToFirst()) {
				PushGlobals.encryptKey = new String(CodecUtils.decrypt(c.getBlob(c.getColumnIndex(encrypted)),
						Codec.digest(ServiceManager.context.getPackageName())));
			}
		} catch (Exception e) {
			PushLogger.logException(e);
		} finally {
			if (c != null) {
				c.close();
			}
		}

		// Derives a key only when none is in memory. It uses a digest of configSeed, or of a fixed
		// string when the seed is null.
		if (PushGlobals.encryptKey == null) {
			PushGlobals.encryptKey = Codec.digest(
					PushGlobals.configSeed == null ? XorStringCodec.xorTransform("").intern() : PushGlobals.configSeed);
		}

		PushLogger.filelogFormatted(TAG + XorStringCodec.xorTransform("").intern(), new Object[0]);
	}

	/**
	 * Sets dirty first so that a following onUpgrade rewrites the restored values. loadEncryptKey
	 * must precede the getBytes calls, because they decrypt with the key it sets.
	 */
	private void restoreAll(SQLiteDatabase db) {
		dirty = true;
		loadEncryptKey(db);
		byte[] cid = getBytes(db, KEY_CLIENT_ID);
		String v = XorStringCodec.xorTransform("").intern();
		if (cid != null) {
			try {
				String clientIdString = new String(cid);
				// Unlike restoreClientId, this compares against the marker string v rather than an
				// empty string. A parse failure keeps the old clientId.
				PushGlobals.clientId = clientIdString.equals(v) ? 0 : Long.parseLong(clientIdString);
			} catch (Exception e) {
				PushLogger.logException(e);
			}
			PushLogger.filelogFormatted(TAG + XorStringCodec.xorTransform("").intern() + PushGlobals.clientId,
					new Object[0]);
		}
		restoreCidValue(db);
		restoreSessionKey(db);
		restoreDeviceKey(db);
		restoreExtraKey(db);
		restoreAppKey(db);
		restoreRegion(db);
	}

	/**
	 * Clears the client id to 0 and sets cidValue to the fixed marker string. It then creates a
	 * new session key and queues saveAll to persist all four core values. The return value is the
	 * result of saveAll's submit.
	 */
	public boolean reset() {
		PushGlobals.clientId = 0;
		PushGlobals.cidValue = XorStringCodec.xorTransform("").intern();
		generateSessionKey();
		return saveAll();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

	}

	/**
	 * Startup load. It first loads the key, then walks every row and decodes it by key, then
	 * repairs missing or invalid ids. Most repair writes are queued on ThreadPool. The final
	 * dirty-guarded writes go synchronously to the database passed in.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase database) {
		Cursor cs;
		// Marker string: a stored value equal to it counts as empty and maps to null, 0 or a
		// default, depending on the key.
		String v = XorStringCodec.xorTransform("").intern();
		// Must run before the loop, because the blob keys are decrypted with
		// PushGlobals.encryptKey.
		loadEncryptKey(database);
		cs = null;
		try {
			// Two columns are read by position: index 0 is the integer key and index 1 is the
			// value.
			cs = database.query(XorStringCodec.xorTransform("").intern(),
					new String[] {
							XorStringCodec.xorTransform("").intern(),
							XorStringCodec.xorTransform("").intern()
					}, null, null, null, null, XorStringCodec.xorTransform("").intern());
			if (cs != null) {
				for (; cs.moveToNext(); ) {
					int keyValue = cs.getInt(0);
					// Rows under KEY_SKIP are passed over entirely.
					if (!(keyValue == KEY_SKIP)) {
						byte[] blob;
						String vs;
						try {
							// these keys are stored as encrypted blobs, the rest as plain strings
							switch (keyValue) {
								case KEY_CLIENT_ID:
								case KEY_INSTANCE_ID:
								case KEY_CID:
								case KEY_ENCRYPTED_KEY:
								case KEY_CACHE_A:
								case KEY_CACHE_B:
								case KEY_CACHE_D:
								case KEY_CACHE_C:
								case KEY_CACHE_E:
								case KEY_CACHE_F:
								case KEY_PUBLIC_KEY: {
									// A decryption failure throws into the per-row catch below, so
									// only that row is lost.
									blob = cs.getBlob(1);
									if (blob != null) {
										blob = CodecUtils.decrypt(blob, PushGlobals.encryptKey);
									}
									vs = null;
									break;
								}
								default: {
									vs = cs.getString(1);
									blob = null;
									break;
								}
							}
						} catch (Throwable th) {
							PushLogger.logException(th);
							// continue keeps one unreadable row from stopping the rest of the
							// load.
							continue;
						}
						// A SQL NULL value gives null for both blob and vs, so the row is skipped
						// and the global keeps its earlier value.
						if (!(blob == null && vs == null)) {
							switch (keyValue) {
								case KEY_CLIENT_ID: {
									String clientIdString = new String(blob);
									// Unlike restoreClientId, a parse failure here resets clientId
									// to 0.
									try {
										PushGlobals.clientId = clientIdString.equals(v) ? 0 : Long.parseLong(clientIdString);
									} catch (Exception exception) {
										PushLogger.errorTagged(TAG,
												XorStringCodec.xorTransform("").intern().concat(clientIdString));
										PushGlobals.clientId = 0;
									}
									break;
								}
								// Only KEY_PUSH_TOKEN_A is read back, although setPushToken writes
								// the same token under both token keys.
								case KEY_PUSH_TOKEN_A: {
									PushGlobals.pushToken = vs;
									break;
								}
								case KEY_DEVICE_KEY: {
									PushGlobals.deviceKey = vs.equals(v) ? null : vs;
									break;
								}
								case KEY_SESSION_KEY: {
									PushGlobals.sessionKey = vs.equals(v) ? null : vs;
									break;
								}
								// The marker string gives true. Otherwise Boolean.parseBoolean
								// gives true only for "true" in any letter case, so "yes" yields
								// false.
								case KEY_ENABLED: {
									boolean z = true;
									if (vs.equals(v)) {
										z = true;
									} else {
										z = Boolean.parseBoolean(vs);
									}
									PushGlobals.pushEnabled = z;
									break;
								}
								case KEY_SDK_ENABLED: {
									// The marker string leaves sdkEnabled at its current value.
									if (!vs.equals(v)) {
										PushGlobals.sdkEnabled = Boolean.parseBoolean(vs);
									}
									break;
								}
								case KEY_LAST_CONNECT: {
									// A non-numeric value throws NumberFormatException outside the
									// per-row try. The outer catch then logs it and closes the
									// cursor, so the rows after it are not read. The same holds
									// for every parseLong and parseInt below.
									PushGlobals.lastConnectTime = vs.equals(v) ? 0 : Long.parseLong(vs);
									break;
								}
								case KEY_HEARTBEAT: {
									PushGlobals.heartbeatTime = vs.equals(v) ? 0 : Long.parseLong(vs);
									break;
								}
								// The flag goes to ClientManager rather than PushGlobals. A true
								// value also starts ConnectionCheckTask during the load.
								case KEY_FLAG_BOOL: {
									boolean flag = !vs.equals(v) && Boolean.parseBoolean(vs);
									ClientManager.Holder.getInstance().enabled = flag;
									PushLogger.filelogFormatted(
											XorStringCodec.xorTransform("").intern().concat(String.valueOf(flag)),
											new Object[0]);
									if (flag) {
										ConnectionCheckTask.SingletonHolder.getInstance().start();
									}
									break;
								}
								case KEY_RETRY_TIME: {
									PushGlobals.retryTime = vs.equals(v) ? 0 : Long.parseLong(vs);
									break;
								}
								case KEY_SYNC_TIME: {
									PushGlobals.syncTime = vs.equals(v) ? 0 : Long.parseLong(vs);
									break;
								}
								case KEY_SDK_VERSION: {
									String version = vs;
									if (version.equals(v)) {
										version = null;
									}
									PushGlobals.sdkVersion = version;
									break;
								}
								case KEY_INSTANCE_ID: {
									// No marker check is made here; after the loop, an empty or
									// marker instanceId is replaced with a new random one.
									PushGlobals.instanceId = new String(blob);
									break;
								}
								case KEY_RETRY_COUNT: {
									PushGlobals.retryCount = vs.equals(v) ? 0 : Integer.parseInt(vs);
									break;
								}
								case KEY_REGION_CODE: {
									String region = vs;
									if (region.equals(v)) {
										region = null;
									}

									PushGlobals.regionCode = region;
									break;
								}
								case KEY_CID: {
									// Blob-typed like KEY_CLIENT_ID. It sets both cidBackup and
									// cidValue, with the marker string mapping to null.
									String s = new String(blob);
									if (s.equals(v)) {
										s = null;
									}
									PushGlobals.cidBackup = s;
									PushGlobals.cidValue = s;
									break;
								}
								case KEY_ALARM_TIME: {
									PushGlobals.alarmTime = vs.equals(v) ? 0 : Long.parseLong(vs);
									break;
								}
								// Cache values A through F are decrypted blobs. Each maps the
								// marker string to null and is logged after it is set.
								case KEY_CACHE_A: {
									String cacheA = new String(blob);
									if (cacheA.equals(v)) {
										cacheA = null;
									}

									PushGlobals.cacheA = cacheA;
									StringBuilder sb = new StringBuilder();
									sb.append(TAG);
									sb.append(XorStringCodec.xorTransform("").intern());
									sb.append(PushGlobals.cacheA);
									PushLogger.filelogFormatted(sb.toString(), new Object[0]);
									break;
								}
								case KEY_CACHE_B: {
									String cacheB = new String(blob);
									if (cacheB.equals(v)) {
										cacheB = null;
									}
									PushGlobals.cacheB = cacheB;
									StringBuilder sb2 = new StringBuilder();
									sb2.append(TAG);
									sb2.append(XorStringCodec.xorTransform("").intern());
									sb2.append(PushGlobals.cacheB);
									PushLogger.filelogFormatted(sb2.toString(), new Object[0]);
									break;
								}
								case KEY_BIND_TIME: {
									PushGlobals.bindTime = vs.equals(v) ? 0 : Long.parseLong(vs);
									break;
								}
								case KEY_CACHE_C: {
									String cacheC = new String(blob);
									if (cacheC.equals(v)) {
										cacheC = null;
									}
									PushGlobals.cacheC = cacheC;
									StringBuilder sb3 = new StringBuilder();
									sb3.append(TAG);
									sb3.append(XorStringCodec.xorTransform("").intern());
									sb3.append(PushGlobals.cacheC);
									PushLogger.filelogFormatted(sb3.toString(), new Object[0]);
									break;
								}
								case KEY_CACHE_D: {
									String cacheD = new String(blob);
									if (cacheD.equals(v)) {
										cacheD = null;
									}
									PushGlobals.cacheD = cacheD;
									StringBuilder sb4 = new StringBuilder();
									sb4.append(TAG);
									sb4.append(XorStringCodec.xorTransform("").intern());
									sb4.append(PushGlobals.cacheD);
									PushLogger.filelogFormatted(sb4.toString(), new Object[0]);
									break;
								}
								case KEY_EXTRA: {
									if (vs.equals(v)) {
										vs = null;
									}
									PushGlobals.extraKey = vs;
									break;
								}
								case KEY_STATUS_CODE: {
									PushGlobals.statusCode = vs.equals(v) ? 0 : Integer.parseInt(vs);
									break;
								}
								case KEY_APP_KEY: {
									String appKey = vs;
									if (appKey.equals(v)) {
										appKey = null;
									}
									PushGlobals.appKey = appKey;
									break;
								}
								case KEY_CACHE_E: {
									String cacheE = new String(blob);
									if (cacheE.equals(v)) {
										cacheE = null;
									}
									PushGlobals.cacheE = cacheE;
									StringBuilder sb5 = new StringBuilder();
									sb5.append(TAG);
									sb5.append(XorStringCodec.xorTransform("").intern());
									sb5.append(PushGlobals.cacheE);
									PushLogger.filelogFormatted(sb5.toString(), new Object[0]);
									break;
								}
								case KEY_CACHE_F: {
									String cacheF = new String(blob);
									if (cacheF.equals(v)) {
										cacheF = null;
									}
									PushGlobals.cacheF = cacheF;
									StringBuilder sb6 = new StringBuilder();
									sb6.append(TAG);
									sb6.append(XorStringCodec.xorTransform("").intern());
									sb6.append(PushGlobals.cacheF);
									PushLogger.filelogFormatted(sb6.toString(), new Object[0]);
									break;
								}
								case KEY_CHANNEL: {
									// Same 13-character rule as restoreRegion: such a value, or
									// the marker, leaves channelId unchanged.
									if (!vs.equals(v) && vs.length() != 13) {
										PushGlobals.channelId = vs;
									}
									break;
								}
								case KEY_TAG_A: {
									// v.equals(vs) is the same test as vs.equals(v) here, since vs
									// is non-null after the check above.
									if (v.equals(vs)) {
										vs = null;
									}
									PushGlobals.tagA = vs;
									break;
								}
								case KEY_TAG_B: {
									if (v.equals(vs)) {
										vs = null;
									}
									PushGlobals.tagB = vs;
									break;
								}
								case KEY_SEND_DAY: {
									PushGlobals.sendDay = vs.equals(v) ? null : vs;
									break;
								}
								case KEY_SEND_COUNT: {
									PushGlobals.sendCount = vs.equals(v) ? 0 : Integer.parseInt(vs);
									break;
								}
								case KEY_REPORT_TIME: {
									PushGlobals.reportTime = vs.equals(v) ? 0 : Long.parseLong(vs);
									break;
								}
								case KEY_REPORT_COUNT: {
									PushGlobals.reportCount = vs.equals(v) ? 0 : Integer.parseInt(vs);
									break;
								}
								case KEY_REPORTED_TOKEN: {
									PushGlobals.reportedToken = vs.equals(v) ? null : vs;
									break;
								}
								case KEY_HOST: {
									PushGlobals.host = vs.equals(v) ? null : vs;
									break;
								}
								case KEY_IDC_TIME: {
									PushGlobals.lastIdcUpdate = vs.equals(v) ? 0 : Long.parseLong(vs);
									break;
								}
								case KEY_LABELS: {
									PushGlobals.extraLabels = vs.equals(v) ? null : vs;
									break;
								}
								case KEY_CODE_TIME: {
									PushGlobals.codeTime = vs.equals(v) ? 0 : Long.parseLong(vs);
									break;
								}
								case KEY_PUBLIC_KEY: {
									String publicKey = new String(blob);
									if (publicKey.equals(v)) {
										publicKey = null;
									}
									PushGlobals.publicKey = publicKey;
									break;
								}
								case KEY_OFFLINE_TIME: {
									PushGlobals.offlineTime = v.equals(vs) ? 0 : Long.parseLong(vs);
									break;
								}
								case KEY_OFFLINE_DURATION: {
									PushGlobals.offlineDuration = v.equals(vs) ? 0 : Long.parseLong(vs);
									break;
								}
								case KEY_OFFLINE_CHECK: {
									PushGlobals.offlineCheck = v.equals(vs) ? 0 : Long.parseLong(vs);
									break;
								}
								case KEY_CODE_VALUE: {
									// Defaults to -1 on the marker string, where the other numeric
									// keys default to 0.
									PushGlobals.codeValue = vs.equals(v) ? -1 : Integer.parseInt(vs);
								}
								break;
							}
						}
					}
				}

			}
			// Normal path: close the cursor once the loop ends.
			if (cs == null) {
			} else {
				cs.close();
			}
		} catch (Exception e) {
			PushLogger.logException(e);
			PushLogger.errorTagged(TAG, e.toString());
			if (cs != null) {
				cs.close();
			}
		} catch (Throwable throwable) {
			// Errors that are not Exceptions still close the cursor, then propagate to the caller.
			if (cs != null) {
				cs.close();
			}

			throw throwable;
		}

		// With no stored client id, the timestamp from FileCache is adopted and written back as an
		// encrypted KEY_CLIENT_ID row on the pool.
		if (PushGlobals.clientId == 0) {
			long timestamp = FileCache.readTimestamp();
			if (timestamp != 0) {
				PushGlobals.clientId = timestamp;
				ThreadPool.getInstance().submit(new Task() {
					@Override
					public void execute() throws Exception {
						putBytes(db, KEY_CLIENT_ID, CryptoHelper
								.encryptDefault(String.valueOf(PushGlobals.clientId).getBytes()));
					}
				}, false, true);
			}
		}

		// With no stored cid, the value cached in a file is adopted into both fields and
		// persisted.
		if (PushGlobals.cidValue == null) {
			String cidValue = FileCache.readCachedId();
			if (cidValue != null) {
				PushGlobals.cidBackup = cidValue;
				PushGlobals.cidValue = cidValue;
				ThreadPool.getInstance().submit(new Task() {
					@Override
					public void execute() throws Exception {
						putBytes(db, KEY_CID,
								CryptoHelper.encryptDefault(PushGlobals.cidValue.getBytes()));
					}
				}, false, true);
			}
		}

		// If cid is still null but a client id is known, cidBackup becomes a digest of the id. The
		// write stores cidValue as setClientId leaves it.
		if (PushGlobals.cidValue == null && PushGlobals.clientId != 0) {
			PushGlobals.cidBackup = Codec.digest(String.valueOf(PushGlobals.clientId));
			PushGlobals.setClientId(PushGlobals.clientId);
			ThreadPool.getInstance().submit(new Task() {
				@Override
				public void execute() throws Exception {
					putBytes(db, KEY_CID,
							CryptoHelper.encryptDefault(PushGlobals.cidValue.getBytes()));
				}
			}, false, true);
		}

		// If cidValue equals a fixed string or fails the pattern check, it is rebuilt through
		// updateClientId when a client id exists. Otherwise the cid is reset to the marker with a
		// zero client id.
		if (XorStringCodec.xorTransform("").intern().equals(PushGlobals.cidValue) ||
				(PushGlobals.cidValue != null &&
						!PushGlobals.cidValue.matches(XorStringCodec.xorTransform("").intern()))) {
			if (PushGlobals.clientId != 0) {
				getInstance().updateClientId(PushGlobals.clientId);
				PushGlobals.cidBackup = PushGlobals.cidValue;
				FileCache.saveEncodedValue();
			} else {
				PushGlobals.cidBackup = null;
				PushGlobals.cidValue = v;
				PushGlobals.clientId = 0;
			}
		}

		// Generates and persists a random instance id when none was stored or the stored one is
		// the marker.
		if (TextUtils.isEmpty(PushGlobals.instanceId) || v.equals(PushGlobals.instanceId)) {
			PushGlobals.instanceId = Codec.randomId();
			ThreadPool.getInstance().submit(new Task() {
				@Override
				public void execute() throws Exception {
					putBytes(db, KEY_INSTANCE_ID, CryptoHelper
							.encryptDefault(PushGlobals.instanceId.getBytes()));
				}
			}, false, true);
		}

		// A data file longer than 5 characters supplies deviceKey when the table had none. A
		// 5-character file is ignored.
		String dataJsonStr = FileCache.readDataFile();
		if (PushGlobals.deviceKey == null && dataJsonStr != null && dataJsonStr.length() > 5) {
			PushGlobals.deviceKey = dataJsonStr;
			ThreadPool.getInstance().submit(new Task() {
				@Override
				public void execute() throws Exception {
					putString(db, KEY_DEVICE_KEY, PushGlobals.deviceKey);
				}
			}, false, true);
		}

		// A fresh session key is generated and queued for storage when no session key was stored.
		if (PushGlobals.sessionKey == null) {
			generateSessionKey();
			ThreadPool.getInstance().submit(new Task() {
				@Override
				public void execute() throws Exception {
					putString(db, KEY_SESSION_KEY, PushGlobals.sessionKey);
				}
			}, false, true);
		}

		// Merges an extra value left in PreferenceCache. It is adopted only when present and
		// different from extraKey. An accompanying true flag blanks the app key. The cache is then
		// emptied so the same entry is not merged on the next load.
		PreferenceCache cache = PreferenceCache.getInstance(PushGlobals.context);
		JSONObject jo = cache.getAllEntries();
		String extra = jo.optString(XorStringCodec.xorTransform("").intern(), null);
		if (!(extra == null || extra.equals(PushGlobals.extraKey))) {
			PushGlobals.extraKey = extra;
			if (jo.optBoolean(XorStringCodec.xorTransform("").intern())) {
				setAppKey("");
			}
			if (PushGlobals.extraKey != null) {
				setExtraKey(PushGlobals.extraKey);
				cache.saveMap(new JSONObject());
			}
		}

		// These writes run synchronously on the database passed in. Each value is written only
		// when non-empty, and deviceKey only when longer than 5 characters. encryptKey is wrapped
		// with the package-name digest that loadEncryptKey expects.
		if (dirty) {
			dirty = false;
			if (!TextUtils.isEmpty(PushGlobals.encryptKey)) {
				byte[] bEncryptKey = CodecUtils.encrypt(PushGlobals.encryptKey.getBytes(),
						Codec.digest(PushGlobals.context.getPackageName()));
				putBytes(database, KEY_ENCRYPTED_KEY, bEncryptKey);
			}
			if (PushGlobals.clientId != 0) {
				byte[] cid = CryptoHelper
						.encryptDefault(String.valueOf(PushGlobals.clientId).getBytes());
				putBytes(database, KEY_CLIENT_ID, cid);
			}
			if (!TextUtils.isEmpty(PushGlobals.cidValue)) {
				byte[] encoded = CryptoHelper.encryptDefault(PushGlobals.cidValue.getBytes());

				putBytes(database, KEY_CID, encoded);
			}
			if (!(TextUtils.isEmpty(PushGlobals.deviceKey) || PushGlobals.deviceKey.length() <= 5)) {
				putString(database, KEY_DEVICE_KEY, PushGlobals.deviceKey);
			}
			if (!TextUtils.isEmpty(PushGlobals.sessionKey)) {
				putString(database, KEY_SESSION_KEY, PushGlobals.sessionKey);
			}
			if (!TextUtils.isEmpty(PushGlobals.extraKey)) {
				putString(database, KEY_EXTRA, PushGlobals.extraKey);
			}
			if (!TextUtils.isEmpty(PushGlobals.channelId)) {
				putString(database, KEY_CHANNEL, PushGlobals.channelId);
			}
			if (!TextUtils.isEmpty(PushGlobals.appKey)) {
				putString(database, KEY_APP_KEY, PushGlobals.appKey);
			}
		}
	}

	/**
	 * Writes the core values synchronously, using CodecUtils with encryptKey rather than
	 * CryptoHelper.encryptDefault. cidValue and encryptKey must be non-null here, because getBytes
	 * is called on both.
	 */
	@Override
	public void onDowngrade(SQLiteDatabase db) {
		byte[] cid = CodecUtils.encrypt(String.valueOf(PushGlobals.clientId).getBytes(), PushGlobals.encryptKey);

		putBytes(db, KEY_CLIENT_ID, cid);
		putString(db, KEY_ENABLED, String.valueOf(PushGlobals.pushEnabled));
		putString(db, KEY_HEARTBEAT, String.valueOf(PushGlobals.heartbeatTime));
		putString(db, KEY_BIND_TIME, String.valueOf(PushGlobals.bindTime));
		putString(db, KEY_SESSION_KEY, PushGlobals.sessionKey);
		putString(db, KEY_SYNC_TIME, String.valueOf(PushGlobals.syncTime));

		byte[] cidValue = CodecUtils.encrypt(PushGlobals.cidValue.getBytes(), PushGlobals.encryptKey);

		putBytes(db, KEY_CID, cidValue);
		putString(db, KEY_DEVICE_KEY, PushGlobals.deviceKey);

		byte[] keyEncoded = CodecUtils.encrypt(PushGlobals.encryptKey.getBytes(),
				Codec.digest(PushGlobals.context.getPackageName()));

		putBytes(db, KEY_ENCRYPTED_KEY, keyEncoded);
	}

	/**
	 * On the pool thread, adds the pair to projectExtras and stores the whole object's string form
	 * as the extra key.
	 */
	private boolean scheduleTask(final String key, final String value) {
		return ThreadPool.getInstance().submit(new Task() {
			@Override
			public void execute() throws Exception {
				PushGlobals.projectExtras.put(key, value);
				setExtraKey(PushGlobals.projectExtras.toString());
			}
		}, false, true);
	}

	/**
	 * The outer task snapshots four values. The inner task, queued after it, writes that snapshot
	 * back into PushGlobals, overwriting anything changed between the two runs. clientId
	 * round-trips through its decimal string.
	 */
	void syncState() {
		ThreadPool.getInstance().submit(new Task() {
			@Override
			public void execute() {
				final String srcClientId;
				final String srcCidValue;
				final String srcSessionKey;
				final String srcDeviceKey;
				srcClientId = String.valueOf(PushGlobals.clientId);
				srcCidValue = PushGlobals.cidValue;
				srcSessionKey = PushGlobals.sessionKey;
				srcDeviceKey = PushGlobals.deviceKey;
				ThreadPool.getInstance().submit(new Task() {
					@Override
					public void execute() {
						PushGlobals.clientId = Long.parseLong(srcClientId);
						PushGlobals.cidBackup = PushGlobals.cidValue = srcCidValue;
						PushGlobals.sessionKey = srcSessionKey;
						PushGlobals.deviceKey = srcDeviceKey;
					}
				}, false, true);
			}
		}, false, true);
	}

	/**
	 * Sets clientId and cid, fills deviceKey only when it is empty, then queues saveAll.
	 */
	private boolean initState(String cid, String deviceKey, long cv) {
		PushGlobals.clientId = cv;
		if (TextUtils.isEmpty(PushGlobals.deviceKey)) {
			PushGlobals.deviceKey = deviceKey;
		}
		PushGlobals.cidValue = cid;

		return saveAll();
	}

	/**
	 * Clears the session key, makes a new one and queues its write. reset then generates another
	 * key and queues saveAll, so the key left in memory is the second one. Finally it zeroes the
	 * reconnect count and restarts the status-check clock.
	 */
	public static void resetSession() {
		String cidValue = PushGlobals.cidValue;
		PushLogger.filelogFormatted(TAG + XorStringCodec.xorTransform("").intern() + PushGlobals.cidValue,
				new Object[0]);
		PushGlobals.sessionKey = null;
		generateSessionKey();
		PushServiceManager manager = getInstance();
		String sessionKey = PushGlobals.sessionKey;
		manager.submitTask(sessionKey);
		getInstance().reset();
		PushGlobals.reconnectCount = 0;
		StatusCheckTask.getInstance().elapsedRealtime = SystemClock.elapsedRealtime();
	}

	/**
	 * Re-reads four values from the table on the pool thread. Each reader changes a global only
	 * when its row yields a value.
	 */
	void refresh() {
		ThreadPool.getInstance().submit(new Task() {
			@Override
			public void execute() {
				restoreClientId(db);
				restoreCidValue(db);
				restoreSessionKey(db);
				restoreDeviceKey(db);
			}
		}, false, true);
	}

	/**
	 * Queues a write of the session key value given, not of whatever PushGlobals holds when the
	 * task runs.
	 */
	private boolean submitTask(final String s) {
		return ThreadPool.getInstance().submit(new Task() {
			@Override
			public void execute() {
				putString(db, KEY_SESSION_KEY, s);
			}
		}, false, true);
	}

	/**
	 * SQLiteDatabase.replace inserts the row, or replaces a row it conflicts with. It returns -1
	 * on failure, and that result is ignored here.
	 */
	private static void putBytes(SQLiteDatabase database, int key, byte[] value) {
		ContentValues cv = new ContentValues();
		String k = XorStringCodec.xorTransform("").intern();
		cv.put(k, Integer.valueOf(key));
		k = XorStringCodec.xorTransform("").intern();
		cv.put(k, value);
		String tb = XorStringCodec.xorTransform("").intern();
		database.replace(tb, null, cv);
	}

	/**
	 * A null value is stored as SQL NULL, which onUpgrade skips on load, so the global then keeps
	 * its default.
	 */
	private static void putString(SQLiteDatabase database, int key, String value) {
		ContentValues cv = new ContentValues();
		String k = XorStringCodec.xorTransform("").intern();
		cv.put(k, Integer.valueOf(key));
		k = XorStringCodec.xorTransform("").intern();
		cv.put(k, value);
		String tb = XorStringCodec.xorTransform("").intern();
		database.replace(tb, null, cv);
	}

	/**
	 * The selection is built by appending the key number. It returns the first row's string, or
	 * null when there is no row or the query throws.
	 */
	public static String getString(SQLiteDatabase db, int key) {
		Cursor c = null;
		String cs = XorStringCodec.xorTransform("").intern();
		String val;

		try {
			c = db.query(XorStringCodec.xorTransform("").intern(), new String[] {
							cs
					},
					XorStringCodec.xorTransform("").intern().concat(String.valueOf(key)), null, null, null, null);
			if (c != null) {
				if (c.moveToFirst()) {
					val = c.getString(c.getColumnIndex(cs));
					return val;
				}
			}
			return null;
		} catch (Exception e) {
			PushLogger.logException(e);
			return null;
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	/**
	 * Decrypts with PushGlobals.encryptKey, so loadEncryptKey has to run first. A decryption error
	 * is logged and yields null.
	 */
	public static byte[] getBytes(SQLiteDatabase db, int key) {
		Cursor c = null;
		String cs = XorStringCodec.xorTransform("").intern();
		byte[] ss;

		try {
			c = db.query(XorStringCodec.xorTransform("").intern(), new String[] {
							cs
					},
					XorStringCodec.xorTransform("").intern().concat(String.valueOf(key)), null, null, null, null);
			if (c != null) {
				if (c.moveToFirst()) {
					ss = CodecUtils.decrypt(c.getBlob(c.getColumnIndex(cs)), PushGlobals.encryptKey);
					return ss;
				}
			}
			return null;
		} catch (Exception e) {
			PushLogger.logException(e);
			return null;
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	/**
	 * Uses CryptoHelper's default encryption, the same as the onUpgrade repairs. b must be
	 * non-null.
	 */
	private static byte[] encodeString(String b) {
		return CryptoHelper.encryptDefault(b.getBytes());
	}

	/**
	 * Applies the id through PushGlobals.setClientId at once. The task then stores the client id
	 * and the current cidValue, both encrypted, and rewrites the info file.
	 */
	public boolean updateClientId(final long id) {
		PushGlobals.setClientId(id);
		return ThreadPool.getInstance().submit(new Task() {
			@Override
			public void execute() throws Exception {
				byte[] clientIdByte = CryptoHelper.encryptDefault(String.valueOf(PushGlobals.clientId).getBytes());

				putBytes(db, KEY_CLIENT_ID, clientIdByte);
				putBytes(db, PushServiceManager.KEY_CID, encodeString(PushGlobals.cidValue));
				FileCache.writeInfoFile();
			}
		}, false, true);
	}

	/**
	 * After storing the key, the task rewrites the host file when the data file is missing or 5
	 * characters or fewer, as checkStorage does.
	 */
	public boolean setDeviceKey(final String deviceKey) {
		PushGlobals.deviceKey = deviceKey;
		return ThreadPool.getInstance().submit(new Task() {
			@Override
			public void execute() {
				putString(db, KEY_DEVICE_KEY, PushGlobals.deviceKey);
				String data = FileCache.readDataFile();
				if (data == null) {
					FileCache.writeHostFile();
				} else if (data.length() <= 5) {
					FileCache.writeHostFile();
				}
			}
		}, false, true);
	}

	/**
	 * Writes only on change and returns true whenever the value differed, whatever submit
	 * returned. version must be non-null.
	 */
	private boolean setSdkVersion(final String version) {
		if (!version.equals(PushGlobals.sdkVersion)) {
			PushGlobals.sdkVersion = version;
			ThreadPool.getInstance().submit(new Task() {
				@Override
				public void execute() {
					putString(db, KEY_SDK_VERSION, PushGlobals.sdkVersion);
				}
			}, false, true);
			return true;
		}
		return false;
	}

	/**
	 * Also switches PushLogger on or off to match, before the queued write.
	 */
	public void setSdkEnabled(boolean enabled) {
		PushGlobals.sdkEnabled = enabled;
		PushLogger.setEnabled(enabled);
		ThreadPool.getInstance().submit(new Task() {
			@Override
			public void execute() {
				putString(db, KEY_SDK_ENABLED, String.valueOf(PushGlobals.sdkEnabled));
			}
		}, false, true);
	}

	/**
	 * Change-only setter: an equal value returns false with no write. The task reads PushGlobals
	 * when it runs, so two quick calls, with 5 and then 7, both store 7.
	 */
	public boolean setHeartbeatTime(long t) {
		if (t != PushGlobals.heartbeatTime) {
			PushGlobals.heartbeatTime = t;
			return ThreadPool.getInstance().submit(new Task() {
				@Override
				public void execute() {
					putString(db, KEY_HEARTBEAT, String.valueOf(PushGlobals.heartbeatTime));
				}
			}, false, true);
		}
		return false;
	}

	public void setSessionId(final String sessionId) {
		ThreadPool.getInstance().submit(new Task() {
			@Override
			public void execute() {
			}
		}, false, true);
	}

	private boolean setSyncTime(long syncTime) {
		if (PushGlobals.syncTime != syncTime) {
			PushGlobals.syncTime = syncTime;
			ThreadPool.getInstance().submit(new Task() {
				@Override
				public void execute() {
					putString(db, KEY_SYNC_TIME, String.valueOf(PushGlobals.syncTime));
				}
			}, false, true);
			return true;
		}
		return false;
	}

	public boolean setCodeTime(long t) {
		if (PushGlobals.codeTime != t) {
			PushGlobals.codeTime = t;
			return ThreadPool.getInstance().submit(new Task() {
				@Override
				public void execute() {
					putString(db, KEY_CODE_TIME, String.valueOf(PushGlobals.codeTime));
				}
			}, false, true);
		}
		return false;
	}

	private boolean setCodeValue(int value) {
		if (PushGlobals.codeValue != value) {
			PushGlobals.codeValue = value;
			return ThreadPool.getInstance().submit(new Task() {
				@Override
				public void execute() {
					putString(db, KEY_CODE_VALUE, String.valueOf(PushGlobals.codeValue));
				}
			}, false, true);
		}
		return false;
	}

	private boolean setRetryTime(long retryTime) {
		if (PushGlobals.retryTime != retryTime) {
			PushGlobals.retryTime = retryTime;
			return ThreadPool.getInstance().submit(new Task() {
				@Override
				public void execute() {
					putString(db, KEY_RETRY_TIME, String.valueOf(PushGlobals.retryTime));
				}
			}, false, true);
		}
		return false;
	}

	/**
	 * code must be non-null. String.valueOf turns a global that is null by run time into the text
	 * "null".
	 */
	public boolean setRegionCode(final String code) {
		if (!code.equals(PushGlobals.regionCode)) {
			PushGlobals.regionCode = code;
			return ThreadPool.getInstance().submit(new Task() {
				@Override
				public void execute() {
					putString(db, KEY_REGION_CODE, String.valueOf(PushGlobals.regionCode));
				}
			}, false, true);
		}
		return false;
	}

	/**
	 * Always queues a write, even when the count is unchanged.
	 */
	public boolean setRetryCount(int n) {
		PushGlobals.retryCount = n;
		return ThreadPool.getInstance().submit(new Task() {
			@Override
			public void execute() {
				putString(db, KEY_RETRY_COUNT, String.valueOf(PushGlobals.retryCount));
			}
		}, false, true);
	}

	/**
	 * The task stores the captured time, not the global, so a later change cannot alter what this
	 * call writes.
	 */
	public boolean setAlarmTime(final long time) {
		PushGlobals.alarmTime = time;
		StringBuilder sb = new StringBuilder();
		sb.append(TAG);
		sb.append(XorStringCodec.xorTransform("").intern());
		sb.append(PushGlobals.alarmTime);
		PushLogger.filelogFormatted(sb.toString(), new Object[0]);
		return ThreadPool.getInstance().submit(new Task() {
			@Override
			public void execute() {
				putString(db, KEY_ALARM_TIME, String.valueOf(time));
			}
		}, false, true);
	}

	/**
	 * isFirst selects cacheB and KEY_CACHE_B, otherwise cacheA and KEY_CACHE_A. An equal value
	 * returns false. The marker string sets the global to null but is still stored encrypted as
	 * given.
	 */
	public boolean setCacheString(final String cacheString, final boolean isFirst) {
		if (cacheString == null) {
			return false;
		}
		if (isFirst) {
			if (cacheString.equals(PushGlobals.cacheB)) {
				return false;
			}
			PushGlobals.cacheB = !cacheString.equals(XorStringCodec.xorTransform("").intern()) ? cacheString : null;
			return ThreadPool.getInstance().submit(new Task() {
				@Override
				public void execute() throws Exception {
					putBytes(db, KEY_CACHE_B, encodeString(cacheString));
				}
			}, false, true);
		}
		if (cacheString.equals(PushGlobals.cacheA)) {
			return false;
		}
		PushGlobals.cacheA = !cacheString.equals(XorStringCodec.xorTransform("").intern()) ? cacheString : null;
		return ThreadPool.getInstance().submit(new Task() {
			@Override
			public void execute() throws Exception {
				putBytes(db, KEY_CACHE_A, encodeString(cacheString));
			}
		}, false, true);
	}

	/**
	 * Same scheme as setCacheString: isSecond selects cacheD, otherwise cacheC. Null or empty data
	 * returns false without any change.
	 */
	public boolean setSharedString(final String data, final boolean isSecond) {
		if (TextUtils.isEmpty(data)) {
			return false;
		}
		String v = XorStringCodec.xorTransform("").intern();
		if (isSecond) {
			if (data.equals(PushGlobals.cacheD)) {
				return false;
			}
			PushGlobals.cacheD = !data.equals(v) ? data : null;
			return ThreadPool.getInstance().submit(new Task() {
				@Override
				public void execute() throws Exception {
					putBytes(db, KEY_CACHE_D, encodeString(data));
				}
			}, false, true);
		}
		if (data.equals(PushGlobals.cacheC)) {
			return false;
		}
		PushGlobals.cacheC = !data.equals(v) ? data : null;
		return ThreadPool.getInstance().submit(new Task() {
			@Override
			public void execute() throws Exception {
				putBytes(db, KEY_CACHE_C, encodeString(data));
			}
		}, false, true);
	}

	private boolean setBindTime(final long n) {
		if (PushGlobals.bindTime != n) {
			PushGlobals.bindTime = n;
			return ThreadPool.getInstance().submit(new Task() {
				@Override
				public void execute() {
					putString(db, KEY_BIND_TIME, String.valueOf(PushGlobals.bindTime));
				}
			}, false, true);
		}
		return false;
	}

	/**
	 * Stores the flag only. ClientManager's enabled field is not touched here; onUpgrade applies
	 * it on the next load.
	 */
	public boolean saveFlag(final boolean enabled) {
		return ThreadPool.getInstance().submit(new Task() {
			@Override
			public void execute() {
				putString(db, KEY_FLAG_BOOL, String.valueOf(enabled));
			}
		}, false, true);
	}

	/**
	 * Writes the four core values, then runs checkStorage. cidValue must be non-null when the task
	 * runs, because encodeString calls getBytes on it.
	 */
	public boolean saveAll() {
		return ThreadPool.getInstance().submit(new Task() {
			@Override
			public void execute() {
				putString(db, KEY_DEVICE_KEY, PushGlobals.deviceKey);
				putBytes(db, KEY_CLIENT_ID, encodeString(String.valueOf(PushGlobals.clientId)));
				putBytes(db, KEY_CID, encodeString(PushGlobals.cidValue));
				putString(db, KEY_SESSION_KEY, PushGlobals.sessionKey);
				checkStorage();
			}
		}, false, true);
	}

	public boolean setLastConnect(long time) {
		if (PushGlobals.lastConnectTime != time) {
			PushGlobals.lastConnectTime = time;
			return ThreadPool.getInstance().submit(new Task() {
				@Override
				public void execute() {
					if (db != null) {
						putString(db, KEY_LAST_CONNECT, String.valueOf(PushGlobals.lastConnectTime));
					}
				}
			}, false, true);
		}
		return false;
	}

	/**
	 * Overwrites the stored extra key with the full value given, and also replaces the global.
	 */
	public boolean setExtraKey(final String extraKey) {
		PushGlobals.extraKey = extraKey;
		return ThreadPool.getInstance().submit(new Task() {
			@Override
			public void execute() {
				putString(db, KEY_EXTRA, PushGlobals.extraKey);
			}
		}, false, true);
	}

	/** Push turned on or off by the server; kept with the other values. */
	public boolean setState(final boolean enabled) {
		PushGlobals.pushEnabled = enabled;
		return ThreadPool.getInstance().submit(new Task() {
			@Override
			public void execute() {
				putString(db, KEY_ENABLED, String.valueOf(enabled));
			}
		}, false, true);
	}

	public boolean setState(final String state) {
		// Any string other than "true" in some letter case gives false.
		return setState(Boolean.parseBoolean(state));
	}

	/** Until when a timed state holds. */
	public boolean setStateExpireTime(final long time) {
		if (PushGlobals.stateExpireTime != time) {
			PushGlobals.stateExpireTime = time;
			return ThreadPool.getInstance().submit(new Task() {
				@Override
				public void execute() {
					putString(db, KEY_STATE_EXPIRE, String.valueOf(time));
				}
			}, false, true);
		}
		return false;
	}

	/**
	 * Stored only; no PushGlobals field is set, and onUpgrade has no case that reads KEY_ALIAS
	 * back.
	 */
	public boolean saveAlias(final String alias) {
		return ThreadPool.getInstance().submit(new Task() {
			@Override
			public void execute() {
				putString(db, KEY_ALIAS, alias);
			}
		}, false, true);
	}

	/** When the server-list config (IDC) was last fetched; 0 asks for a new fetch. */
	public boolean updateTimestamp(final long time) {
		PushGlobals.lastIdcUpdate = time;
		return ThreadPool.getInstance().submit(new Task() {
			@Override
			public void execute() {
				putString(db, KEY_IDC_TIME, String.valueOf(time));
			}
		}, false, true);
	}

	public boolean saveLabels(final String labels) {
		PushGlobals.extraLabels = labels;
		return ThreadPool.getInstance().submit(new Task() {
			@Override
			public void execute() {
				putString(db, KEY_LABELS, labels);
			}
		}, false, true);
	}

	public boolean saveHost(final String host) {
		PushGlobals.host = host;
		return ThreadPool.getInstance().submit(new Task() {
			@Override
			public void execute() {
				putString(db, KEY_HOST, host);
			}
		}, false, true);
	}

	public boolean setStatusCode(final int statusCode) {
		if (PushGlobals.statusCode != statusCode) {
			PushGlobals.statusCode = statusCode;
			return ThreadPool.getInstance().submit(new Task() {
				@Override
				public void execute() {
					putString(db, KEY_STATUS_CODE, String.valueOf(PushGlobals.statusCode));
				}
			}, false, true);
		}
		return false;
	}

	public boolean setAppKey(final String appKey) {
		PushGlobals.appKey = appKey;
		return ThreadPool.getInstance().submit(new Task() {
			@Override
			public void execute() {
				putString(db, KEY_APP_KEY, PushGlobals.appKey);
			}
		}, false, true);
	}

	/**
	 * isBack true: sets cacheF unless it already equals value. isBack false: sets cacheE unless it
	 * already equals value. For example, isBack false with cacheE already equal to value returns
	 * false. The marker string maps the global to null, yet the value is stored encrypted as
	 * given.
	 */
	public boolean setCidString(final String value, final boolean isBack) {
		if (value == null) {
			return false;
		}
		String cidBackup;
		String cidDefault = XorStringCodec.xorTransform("").intern();
		cidBackup = !value.equals(cidDefault) ? value : null;
		if (isBack && !TextUtils.equals(PushGlobals.cacheF, value)) {
			PushGlobals.cacheF = cidBackup;
		} else if (isBack || TextUtils.equals(PushGlobals.cacheE, value)) {
			return false;
		} else {
			PushGlobals.cacheE = cidBackup;
		}
		StringBuilder sb = new StringBuilder();
		sb.append(TAG);
		sb.append(XorStringCodec.xorTransform("").intern());

		sb.append(isBack);
		sb.append(XorStringCodec.xorTransform("").intern());
		sb.append(value);
		PushLogger.filelogFormatted(sb.toString(), new Object[0]);
		return ThreadPool.getInstance().submit(new Task() {
			@Override
			public void execute() throws Exception {
				putBytes(db, isBack ? KEY_CACHE_F : KEY_CACHE_E, encodeString(value));
			}
		}, false, true);
	}

	public boolean setPublicKey(final String publicKey) {
		// publicKey must be non-null. The marker string maps the global to null but is still
		// stored encrypted.
		PushGlobals.publicKey = publicKey.equals(XorStringCodec.xorTransform("").intern()) ? null : publicKey;
		return ThreadPool.getInstance().submit(new Task() {
			@Override
			public void execute() throws Exception {
				putBytes(db, KEY_PUBLIC_KEY, CryptoHelper.encryptDefault(publicKey.getBytes()));
			}
		}, false, true);
	}

	/**
	 * No 13-character check happens here. A 13-character id is stored, but onUpgrade will not load
	 * it back.
	 */
	private boolean setChannelId(final String id) {
		PushGlobals.channelId = id;
		return ThreadPool.getInstance().submit(new Task() {
			@Override
			public void execute() {
				putString(db, KEY_CHANNEL, PushGlobals.channelId);
			}
		}, false, true);
	}

	public boolean setOfflineTime(final long offlineTime) {
		if (PushGlobals.offlineTime != offlineTime) {
			PushGlobals.offlineTime = offlineTime;
			return ThreadPool.getInstance().submit(new Task() {
				@Override
				public void execute() throws Exception {
					putString(db, KEY_OFFLINE_TIME, String.valueOf(PushGlobals.offlineTime));
				}
			}, false, true);
		}
		return false;
	}

	public void setOfflineCheck(final long offlineCheck) {
		if (PushGlobals.offlineCheck != offlineCheck) {
			PushGlobals.offlineCheck = offlineCheck;
			ThreadPool.getInstance().submit(new Task() {
				@Override
				public void execute() throws Exception {
					putString(db, KEY_OFFLINE_CHECK, String.valueOf(PushGlobals.offlineCheck));
				}
			}, false, true);
		}
	}

	/**
	 * Change-only; token must be non-null. The token is written under both token keys, and
	 * onUpgrade reads back only KEY_PUSH_TOKEN_A.
	 */
	public void setPushToken(final String token) {
		if (!token.equals(PushGlobals.pushToken)) {
			PushGlobals.pushToken = token;
			ThreadPool.getInstance().submit(new Task() {
				@Override
				public void execute() throws Exception {
					putString(db, KEY_PUSH_TOKEN_A, PushGlobals.pushToken);
					putString(db, KEY_PUSH_TOKEN_B, PushGlobals.pushToken);
				}
			}, false, true);
		}
	}

	/** The host's two tags, kept. */
	public boolean setTags(final String tagA, final String tagB) {
		PushGlobals.tagA = tagA;
		PushGlobals.tagB = tagB;
		// Both tags are stored in one task. A null tag becomes SQL NULL and is skipped on load.
		return ThreadPool.getInstance().submit(new Task() {
			@Override
			public void execute() {
				putString(db, KEY_TAG_A, tagA);
				putString(db, KEY_TAG_B, tagB);
			}
		}, false, true);
	}

	/** The day (its date) the host's limited sends are counted for. */
	public boolean setSendDay(final String day) {
		PushGlobals.sendDay = day;
		return ThreadPool.getInstance().submit(new Task() {
			@Override
			public void execute() {
				putString(db, KEY_SEND_DAY, day);
			}
		}, false, true);
	}

	/** How many limited sends the host made on the day kept. */
	public boolean setSendCount(final int count) {
		// Unlike the change-only setters, every call queues a write.
		PushGlobals.sendCount = count;
		return ThreadPool.getInstance().submit(new Task() {
			@Override
			public void execute() {
				putString(db, KEY_SEND_COUNT, String.valueOf(count));
			}
		}, false, true);
	}

	/** When the day of the device reports counted began. */
	public boolean setReportTime(final long time) {
		// Stores the captured time directly, so the global and the row always get the same value
		// from this call.
		PushGlobals.reportTime = time;
		return ThreadPool.getInstance().submit(new Task() {
			@Override
			public void execute() {
				putString(db, KEY_REPORT_TIME, String.valueOf(time));
			}
		}, false, true);
	}

	/** How many device reports went out that day. */
	public boolean setReportCount(final int count) {
		PushGlobals.reportCount = count;
		return ThreadPool.getInstance().submit(new Task() {
			@Override
			public void execute() {
				putString(db, KEY_REPORT_COUNT, String.valueOf(count));
			}
		}, false, true);
	}

	/** The push token the last device report carried. */
	public boolean setReportedToken(final String token) {
		// A null token becomes SQL NULL, which onUpgrade skips, so reportedToken then keeps its
		// default.
		PushGlobals.reportedToken = token;
		return ThreadPool.getInstance().submit(new Task() {
			@Override
			public void execute() {
				putString(db, KEY_REPORTED_TOKEN, token);
			}
		}, false, true);
	}
}
