/*
 * Static helpers for an Android push component: they look up manifest components and providers
 * through PackageInfoCache, resolve process names, send broadcasts with a per-receiver fallback,
 * and post or cancel one ongoing notification that is gated by a signing-certificate check.
 * Several results are cached in static fields for the life of the process: the process name, the
 * main-process flag, the signature verdict, the certificate factory and the external root path.
 * Later calls therefore return the first answer. cancelNotification has nothing to cancel until
 * showNotification has run. The lazily created singleton's instance methods only forward to
 * ServiceInfo2 and ignore their Context and flag arguments.
 */
package cn.jiguang.util;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;

import apkmanager.stringen.v1.XorStringCodec;

import cn.jiguang.action.ServiceInfo2;
import cn.jiguang.control3.Logger2;
import cn.jiguang.pushcore.PushServiceManager;

import cn.jpush.android.service.PushReceiver;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.security.auth.x500.X500Principal;

public class AppUtils {

	/**
	 * Cached external root path. It stays empty until getExternalRootPath finds a matching
	 * ancestor directory; after that it is reused without another lookup.
	 */
	private static String externalFilesPath = "";
	private final int timeoutMillis = 10*60*1000;
	private final int retryCount = 3;
	/**
	 * Cached by getProcessName. Only a non-empty value short-circuits later lookups.
	 */
	private static String processName;

	private String cachedDeviceId = "";
	private String cachedImei = "";
	private String cachedOaid = "";
	private String cachedAndroidId = "";
	private String cachedSerial = "";

	private Boolean debugFlag = null;
	private Boolean enabledFlag = null;
	private String cachedTag = "";
	private String cachedSuffix = "";

	/**
	 * Null until isMainProcess first runs; the answer is then fixed for the process.
	 */
	private static Boolean mainProcessFlag;
	private static AppUtils instance = null;
	private static String emptyStringCache = "";
	/**
	 * Guards the initialisation of both signatureValid and certificateFactory.
	 * getCertificateFactory re-enters this lock while isSignatureValid already holds it, which
	 * Java's reentrant monitors allow.
	 */
	private static final Object signatureLock = new Object();
	/**
	 * Volatile so that the unlocked first check in isSignatureValid sees a fully published
	 * verdict. Null means not yet computed, and a false result is cached just like true.
	 */
	private static volatile Boolean signatureValid = null;
	private static volatile CertificateFactory certificateFactory = null;

	/**
	 * Set to 10000 by showNotification. Zero means no notification has been posted in this
	 * process, and cancelNotification then does nothing.
	 */
	private static int notificationId;

	private AppUtils(){}

	// Resolves a launchable activity of the given package, falling back to a second category.
	private static Intent getLaunchIntent(PackageManager packageManager, String packageName) {
		Intent intent = new Intent(XorStringCodec._se_v1("").intern());
		String category = XorStringCodec._se_v1("").intern();
		intent.addCategory(category);
		intent.setPackage(packageName);
		ResolveInfo resolveInfo = packageManager.resolveActivity(intent, 0);
		if (resolveInfo == null) {
			intent.removeCategory(category);
			intent.addCategory(XorStringCodec._se_v1("").intern());
			intent.setPackage(packageName);
			resolveInfo = packageManager.resolveActivity(intent, 0);
		}
		if (resolveInfo == null) {
			return null;
		}
		Intent launchIntent = new Intent(intent);
		// 268435456 is Intent.FLAG_ACTIVITY_NEW_TASK, which is needed to start an activity from a
		// non-activity context.
		launchIntent.setFlags(268435456);
		launchIntent.setClassName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
		return launchIntent;
	}

	/**
	 * Finds the first component of the package whose class is a subtype of componentClass. For
	 * example, passing a Service subclass searches only packageInfo.services.
	 */
	public static ComponentInfo findComponentInfo(Context context, String packageName, Class<?> componentClass) {
		String tag = XorStringCodec._se_v1("").intern();
		if (context == null || TextUtils.isEmpty(packageName) || componentClass == null) {
			Logger2.warn(tag, XorStringCodec._se_v1("").intern() + context
					+ XorStringCodec._se_v1("").intern() + packageName
					+ XorStringCodec._se_v1("").intern() + componentClass);
			return null;
		}
		try {
			int componentType;
			// The component kind maps to the matching PackageManager flag (activities 1, receivers
			// 2, services 4, providers 8), so PackageInfoCache fetches only that array. Any other
			// class gives 0, which selects no array and yields null.
			if (Service.class.isAssignableFrom(componentClass)) {
				componentType = 4;
			} else if (BroadcastReceiver.class.isAssignableFrom(componentClass)) {
				componentType = 2;
			} else if (Activity.class.isAssignableFrom(componentClass)) {
				componentType = 1;
			} else if (ContentProvider.class.isAssignableFrom(componentClass)) {
				componentType = 8;
			} else {
				componentType = 0;
			}
			PackageInfo packageInfo = PackageInfoCache.getPackageInfo(context, packageName, componentType);
			if (packageInfo == null) {
				return null;
			}
			ComponentInfo[] components;
			switch (componentType) {
				case 1:
					components = packageInfo.activities;
					break;
				case 2:
					components = packageInfo.receivers;
					break;
				case 4:
					components = packageInfo.services;
					break;
				case 8:
					components = packageInfo.providers;
					break;
				default:
					components = null;
					break;
			}
			if (components == null) {
				return null;
			}
			int length = components.length;
			int count = 0;
			while (count < length) {
				ComponentInfo componentInfo = components[count];
				try {
					// Classes are loaded without being initialised (false) through
					// componentClass's loader. Names that fail to load are skipped rather than
					// aborting the scan.
					if (componentClass.isAssignableFrom(Class.forName(componentInfo.name, false, componentClass.getClassLoader()))) {
						return componentInfo;
					}
				} catch (Throwable th) {
				}
				count++;
			}
		} catch (Throwable th2) {
			Logger2.fileWarn(tag, XorStringCodec._se_v1("").intern() + th2);
		}
		return null;
	}

	/**
	 * Returns the package's provider whose authority equals the argument exactly. It returns null
	 * on empty input, when there are no providers, when nothing matches, or on any error.
	 */
	public static ProviderInfo findProviderInfo(Context context, String packageName, String authority) {
		if (context == null || TextUtils.isEmpty(packageName) || TextUtils.isEmpty(authority)) {
			return null;
		}
		try {
			PackageInfo packageInfo = PackageInfoCache.getPackageInfo(context, packageName, 8);
			if (packageInfo == null || packageInfo.providers == null || packageInfo.providers.length == 0) {
				return null;
			}
			for (ProviderInfo providerInfo : packageInfo.providers) {
				if (authority.equals(providerInfo.authority)) {
					return providerInfo;
				}
			}
		} catch (Throwable th) {
		}
		return null;
	}

	/**
	 * Lazily creates the singleton; the inner block shares the AppUtils.class monitor with
	 * resetInstance.
	 */
	public static AppUtils getInstance() {
		if (instance == null) {
			synchronized (AppUtils.class) {
				if (instance == null) {
					instance = new AppUtils();
				}
			}
		}
		return instance;
	}

	/**
	 * Walks up from the file's parent and returns the first ancestor whose name equals a fixed
	 * string, or null once the root is passed without a match. For example, for a/b/c/f it checks
	 * c, then b, then a.
	 */
	private static File findAncestorDir(File file) {
		File parent = file.getParentFile();
		if (parent != null) {
			return !parent.getName().equals(XorStringCodec._se_v1("").intern()) ? findAncestorDir(parent) : parent;
		}
		return null;
	}

	public static String getProcessName(Context context) {
		if (!TextUtils.isEmpty(processName)) {
			return processName;
		}
		try {
			//Returns the name of this application's process.
			if (Build.VERSION.SDK_INT >= 28) {
				String name = Application.getProcessName();
				processName = name;
				if (!TextUtils.isEmpty(name)) {
					return processName;
				}
			}
			// Below API 28, or when Application.getProcessName() gives an empty name, the name
			// comes from readCmdline. An empty result is stored but is not treated as cached.
			processName = readCmdline();
		} catch (Throwable th) {
			String message = XorStringCodec._se_v1("").intern() + th.getMessage();
			Logger2.fileWarn(XorStringCodec._se_v1("").intern(), message);
		}
		return processName;
	}

	/**
	 * Returns the class name of the service that resolves the intent. It returns "" when nothing
	 * resolves (the null ResolveInfo throws inside the try), or when a permission str is given and
	 * the service's package does not hold it (checkPermission 0 is PERMISSION_GRANTED).
	 */
	public static String getServiceClassName(Context context, Intent intent, String str) {
		String obj = "";
		try {
			ResolveInfo resolveService = context.getPackageManager().resolveService(intent, 0);
			PackageManager packageManager = context.getPackageManager();
			if (!(resolveService.serviceInfo == null || TextUtils.isEmpty(resolveService.serviceInfo.name))) {
				String str3 = resolveService.serviceInfo.name;
				if (TextUtils.isEmpty(str) || packageManager.checkPermission(str, resolveService.serviceInfo.packageName) == 0) {
					obj = str3;
				}
			}
		} catch (Throwable th) {
		}
		return obj;
	}

	/**
	 * Looks up the service's declared process within the caller's own package; returns "" when the
	 * class is not found or the lookup throws.
	 */
	public static String getServiceProcessName(Context context, String serviceClassName) {
		String processName = "";
		try {
			processName = context.getPackageManager().getServiceInfo(new ComponentName(context.getPackageName(), serviceClassName), 128).processName;
		} catch (Throwable th) {
		}
		return processName;
	}

	/**
	 * If the implicit broadcast throws, the intent is re-sent explicitly to each matching receiver
	 * through sendBroadcastToReceivers.
	 */
	public static void sendBroadcastSafely(Context context, Intent intent) {
		try {
			context.sendBroadcast(intent);
		} catch (Throwable th) {
			String message = XorStringCodec._se_v1("").intern() + th.getMessage();
			Logger2.fileWarn(XorStringCodec._se_v1("").intern(), message);
			sendBroadcastToReceivers(context, intent);
		}
	}

	public static void showNotification(Context context, String ticker, int type) {
		// The notification is posted only when the signing check passes. Because the verdict is
		// cached, an app that fails it never posts.
		boolean trusted = isSignatureValid(context);
		String tag = XorStringCodec._se_v1("").intern();
		if (!trusted) {
			Logger2.debug(tag, XorStringCodec._se_v1("").intern());
			return;
		}
		Logger2.debug(tag, XorStringCodec._se_v1("").intern());
		// Tapping the notification delivers this explicit intent to PushReceiver with the ticker,
		// the type and a fixed boolean extra.
		Intent intent = new Intent(context, PushReceiver.class);
		intent.setAction(XorStringCodec._se_v1("").intern());
		intent.addCategory(context.getPackageName());
		intent.putExtra(XorStringCodec._se_v1("").intern(), true);
		intent.putExtra(XorStringCodec._se_v1("").intern(), ticker);
		intent.putExtra(XorStringCodec._se_v1("").intern(), type);
		// FLAG_IMMUTABLE | FLAG_UPDATE_CURRENT
		PendingIntent broadcast = PendingIntent.getBroadcast(context, 0, intent, 201326592);
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(XorStringCodec._se_v1("").intern());
		int icon;
		// Uses the app's own icon, falling back to a framework drawable when the lookup fails, so
		// setSmallIcon always gets a resource.
		try {
			icon = context.getPackageManager().getApplicationInfo(context.getApplicationContext().getPackageName(), 0).icon;
		} catch (Throwable th) {
			Logger2.recordThrowable(tag, XorStringCodec._se_v1("").intern(), th);
			icon = android.R.drawable.ic_menu_share;
		}
		long now = System.currentTimeMillis();
		Notification.Builder builder = new Notification.Builder(context.getApplicationContext())
				.setContentTitle(XorStringCodec._se_v1("").intern())
				.setContentText(XorStringCodec._se_v1("").intern())
				.setContentIntent(broadcast)
				.setSmallIcon(icon)
				.setTicker(ticker)
				.setWhen(now);
		// From API 26 a channel is required. It is created only if absent, with importance 3
		// (IMPORTANCE_DEFAULT), and is reused on later calls.
		if (Build.VERSION.SDK_INT >= 26) {
			String channelId = XorStringCodec._se_v1("").intern();
			if (notificationManager.getNotificationChannel(channelId) == null) {
				notificationManager.createNotificationChannel(new NotificationChannel(channelId, channelId, 3));
			}
			builder.setChannelId(channelId);
		}
		Notification notification = builder.getNotification();
		// 34 combines FLAG_ONGOING_EVENT (2) and FLAG_NO_CLEAR (32), so the user cannot swipe the
		// notification away; cancelNotification removes it.
		notification.flags = 34;
		// Because the id is fixed, a repeat call replaces the existing notification instead of
		// adding another.
		notificationId = 10000;
		notificationManager.notify(10000, notification);
	}

	/**
	 * Same lookup as getServiceProcessName, but for a receiver class in the caller's package;
	 * returns "" on any failure.
	 */
	public static String getReceiverProcessName(Context context, String receiverClassName) {
		String processName = "";
		try {
			processName = context.getPackageManager().getReceiverInfo(new ComponentName(context.getPackageName(), receiverClassName), 128).processName;
		} catch (Throwable th) {
		}
		return processName;
	}

	/**
	 * Lists the class names of receivers matching the intent, filtered by permission str as in
	 * getServiceClassName. The list is never null; an error leaves it holding whatever was
	 * collected before the error.
	 */
	private static List<String> queryReceiverClassNames(Context context, Intent intent, String str) {
		List<String> arrayList = new ArrayList<>();
		try {
			List<ResolveInfo> queryBroadcastReceivers = context.getPackageManager().queryBroadcastReceivers(intent, 0);
			PackageManager packageManager = context.getPackageManager();
			for (ResolveInfo resolveInfo : queryBroadcastReceivers) {
				if (!(resolveInfo.activityInfo == null || TextUtils.isEmpty(resolveInfo.activityInfo.name))) {
					if (TextUtils.isEmpty(str) || packageManager.checkPermission(str, resolveInfo.activityInfo.packageName) == 0) {
						arrayList.add(resolveInfo.activityInfo.name);
					}
				}
			}
		} catch (Throwable th) {
		}
		return arrayList;
	}

	/**
	 * Discards the singleton and builds a new one. As a static synchronized method it locks the
	 * same AppUtils.class monitor as getInstance's inner block.
	 */
	public static synchronized void resetInstance() {
		instance = null;
		getInstance();
	}

	public static void sendBroadcastToReceivers(Context context, Intent intent) {
		String obj = XorStringCodec._se_v1("").intern();
		String t6 = XorStringCodec._se_v1("").intern();
		try {
			// A null permission keeps every resolved receiver.
			List<String> queryReceiverClassNames = queryReceiverClassNames(context, intent, null);
			if (queryReceiverClassNames == null || queryReceiverClassNames.isEmpty()) {
				Logger2.fileWarn(obj, t6 + intent.getAction());
				return;
			}
			for (String str : queryReceiverClassNames) {
				try {
					// Each receiver gets its own clone, so setting the component leaves the
					// caller's intent unchanged. The component pairs the caller's own package name
					// with the resolved class name. A failed send is logged, and the loop
					// continues with the next receiver.
					Intent intent2 = (Intent) intent.clone();
					intent2.setComponent(new ComponentName(context.getPackageName(), str));
					context.sendBroadcast(intent2);
				} catch (Exception e) {
					Logger2.fileWarn(obj, XorStringCodec._se_v1("").intern() + e.getMessage()
							+ XorStringCodec._se_v1("").intern() + intent.getAction());
				}
			}
		} catch (Throwable th) {
			Logger2.fileWarn(obj, XorStringCodec._se_v1("").intern() + th.getMessage());
		}
	}

	/**
	 * Sends jsonData as a string extra to PushReceiver in this package. Only receivers holding the
	 * permission packageName + PushServiceManager.receiverSuffix get it, and any error is
	 * swallowed.
	 */
	public static void sendLocalBroadcast(Context context, String action, String jsonData) {
		String i3 = XorStringCodec._se_v1("").intern();
		try {
			Intent intent = new Intent(context, PushReceiver.class);
			intent.setAction(action);
			Bundle extras = new Bundle();
			extras.putString(XorStringCodec._se_v1("").intern(), jsonData);
			intent.putExtras(extras);
			intent.setPackage(context.getPackageName());
			Logger2.debug(XorStringCodec._se_v1("").intern(), i3 + intent);
			context.sendBroadcast(intent, context.getPackageName() + PushServiceManager.receiverSuffix);
		} catch (Throwable th) {
		}
	}

	/**
	 * Appends a trailing separator so callers can append a file name directly; returns "" when the
	 * context or its files dir is null.
	 */
	public static String getFilesDirWithSeparator(Context context) {
		if (context == null || context.getFilesDir() == null) {
			return "";
		}
		return context.getFilesDir().getAbsolutePath() + File.separator;
	}

	public static boolean isMainProcess(Context context) {
		if (mainProcessFlag == null) {
			// Compares the package name with the process name. A null process name makes this
			// false, and the answer is kept for the process.
			mainProcessFlag = context.getPackageName().equals(getProcessName(context));
		}
		return mainProcessFlag;
	}

	/**
	 * The context is not used; the value comes from ServiceInfo2.
	 */
	public static int getSdkCode(Context context) {
		return ServiceInfo2.getSdkCode();
	}

	public static String readCmdline() {
		StringBuilder sb = new StringBuilder();
		// Reads a fixed file in 256-byte chunks, appending each byte as a char and stopping each
		// chunk at its first NUL byte. An IOException returns "" and discards any partial text.
		try (FileInputStream fileInputStream = new FileInputStream(XorStringCodec._se_v1("").intern())) {
			byte[] buffer = new byte[256];
			while (true) {
				int bytesRead = fileInputStream.read(buffer);
				if (bytesRead <= 0) {
					break;
				}
				for (int i = 0; i < bytesRead && buffer[i] != 0; i++) {
					sb.append((char) buffer[i]);
				}
			}
		} catch (IOException ignored) {
			return "";
		}
		return sb.toString();
	}

	public static boolean isExternalStorageAvailable() {
		String state = Environment.getExternalStorageState();
		// True only when the storage state equals one of two fixed values and the storage is not
		// emulated.
		return (XorStringCodec._se_v1("").intern().equals(state) || XorStringCodec._se_v1("").intern().equals(state))
				&& !Environment.isExternalStorageEmulated();
	}

	public static boolean isInternalInstall(Context context) {
		// Classifies the APK path by prefix: the first prefix gives true, the second gives false,
		// and any other path is logged and gives false. A blank sourceDir also gives false.
		String path = context.getApplicationInfo().sourceDir;
		boolean blank = HashUtils.isBlank(path);
		String t = XorStringCodec._se_v1("").intern();
		if (blank) {
			Logger2.error(t, XorStringCodec._se_v1("").intern());
			return false;
		}
		Logger2.debug(t, XorStringCodec._se_v1("").intern() + path);
		if (path.startsWith(XorStringCodec._se_v1("").intern())) {
			return true;
		}
		if (path.startsWith(XorStringCodec._se_v1("").intern())) {
			return false;
		}
		Logger2.info(t, XorStringCodec._se_v1("").intern());
		return false;
	}

	// Reads the first line of a file, falling back to a system property when it can't be read.
	public static String readFirstLineOrProperty() {
		// The property is read first so it can serve both fallbacks, an unreadable file and an
		// IOException. An empty readable file returns null from readLine.
		String property = System.getProperty(XorStringCodec._se_v1("").intern());
		File file = new File(XorStringCodec._se_v1("").intern());
		boolean canRead = file.canRead();
		String tag = XorStringCodec._se_v1("").intern();
		if (!canRead) {
			Logger2.debug(tag, XorStringCodec._se_v1("").intern());
			return property;
		}
		try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
			return reader.readLine();
		} catch (IOException e) {
			Logger2.logThrowable(tag, XorStringCodec._se_v1("").intern(), e);
			return property;
		}
	}

	// Checks the app's signing certificates against the expected subject; the result is cached.
	public static boolean isSignatureValid(Context context) {
		String debugPrefix = XorStringCodec._se_v1("").intern();
		if (signatureValid != null) {
			return signatureValid;
		}
		// Rechecks under the lock so that only one thread computes and stores the verdict.
		synchronized (signatureLock) {
			if (signatureValid != null) {
				return signatureValid;
			}
			boolean result = false;
			try {
				// flags & 2 is ApplicationInfo.FLAG_DEBUGGABLE. It is only logged and does not
				// affect the verdict.
				boolean debuggable = (context.getApplicationInfo().flags & 2) != 0;
				Logger2.debug(XorStringCodec._se_v1("").intern(), debugPrefix + debuggable);
				X500Principal principal = new X500Principal(XorStringCodec._se_v1("").intern());
				String[] nameParts = new String[]{XorStringCodec._se_v1("").intern(),
						XorStringCodec._se_v1("").intern(),
						XorStringCodec._se_v1("").intern()};
				// 64 is PackageManager.GET_SIGNATURES, so that packageInfo.signatures is filled. A
				// null packageInfo leaves result false, and that false is cached.
				PackageInfo packageInfo = PackageInfoCache.getPackageInfo(context, 64);
				if (packageInfo != null) {
					Signature[] signatures = packageInfo.signatures;
					CertificateFactory factory = getCertificateFactory();
					if (factory == null) {
						// Without a factory the verdict is cached as false, so every later call
						// also returns false.
						signatureValid = false;
						return false;
					}
					int length = signatures.length;
					boolean matched = false;
					int index = 0;
					while (index < length) {
						try {
							Signature signature = signatures[index];
							ByteArrayInputStream stream = new ByteArrayInputStream(signature.toByteArray());
							X509Certificate certificate = (X509Certificate) factory.generateCertificate(stream);
							try {
								stream.close();
							} catch (Exception e) {
							}
							// A certificate matches when its subject equals the expected principal
							// exactly, or otherwise when its subject name contains all three
							// parts. With two signatures where only the second matches, index 0
							// fails both tests, index becomes 1, and the scan ends with matched
							// true.
							matched = certificate.getSubjectX500Principal().equals(principal);
							Logger2.debug(XorStringCodec._se_v1("").intern(),
									XorStringCodec._se_v1("").intern() + matched);
							if (matched) {
								break;
							}
							String name;
							try {
								name = certificate.getSubjectX500Principal().getName();
							} catch (Exception e) {
								name = null;
							}
							Logger2.debug(XorStringCodec._se_v1("").intern(),
									XorStringCodec._se_v1("").intern() + name);
							if (name != null && name.contains(nameParts[0]) && name.contains(nameParts[1]) && name.contains(nameParts[2])) {
								matched = true;
								break;
							}
							index++;
						} catch (Throwable th) {
							// A certificate that fails to parse ends the scan with matched false,
							// since any earlier match would already have broken out of the loop.
							break;
						}
					}
					result = matched;
				}
			} catch (Throwable th) {
				result = false;
			}
			signatureValid = result;
			return result;
		}
	}

	/**
	 * Reports the package as installed if any of three probes succeeds, tried in order: the
	 * package is granted a fixed permission, its application info is found, or a launch activity
	 * resolves. An exception in one probe just moves on to the next.
	 */
	public static boolean isPackageInstalled(Context context, String packageName) {
		PackageManager packageManager = context.getPackageManager();
		try {
			if (packageManager.checkPermission(XorStringCodec._se_v1("").intern(), packageName) == 0) {
				return true;
			}
		} catch (Throwable th) {
		}
		try {
			if (packageManager.getApplicationInfo(packageName, 0) != null) {
				return true;
			}
		} catch (Throwable th) {
		}
		try {
			if (getLaunchIntent(packageManager, packageName) != null) {
				return true;
			}
		} catch (Throwable th) {
		}
		return false;
	}

	/**
	 * Lazily creates a certificate factory for a fixed type under signatureLock. On failure it
	 * stays null, so the next call tries again.
	 */
	private static CertificateFactory getCertificateFactory() {
		String prefix = XorStringCodec._se_v1("").intern();
		if (certificateFactory == null) {
			synchronized (signatureLock) {
				if (certificateFactory == null) {
					try {
						certificateFactory = CertificateFactory.getInstance(XorStringCodec._se_v1("").intern());
					} catch (Exception e) {
						Logger2.warn(XorStringCodec._se_v1("").intern(), prefix + e.getMessage());
					}
				}
			}
		}
		return certificateFactory;
	}

	/**
	 * Cancels the notification from showNotification by its stored id. It does nothing before any
	 * post, and errors are only logged.
	 */
	public static void cancelNotification(Context context) {
		try {
			if (notificationId != 0) {
				((NotificationManager) context.getSystemService(XorStringCodec._se_v1("").intern())).cancel(notificationId);
			}
		} catch (Throwable th) {
			String message = XorStringCodec._se_v1("").intern() + th.getMessage();
			Logger2.warn(XorStringCodec._se_v1("").intern(), message);
		}
	}

	public static String getExternalRootPathWithSuffix(Context context) {
		String path = getExternalRootPath(context);
		// Appends a fixed suffix only to a non-empty root, so "" is returned unchanged.
		return !TextUtils.isEmpty(path) ? path + XorStringCodec._se_v1("").intern() : path;
	}

	// Invokes a getter on a system service by reflection; the value is kept only for states 0 and 1.
	public static String readServiceString(Context context) {
		String tag = XorStringCodec._se_v1("").intern();
		String value = null;
		int state = -1;
		if (context != null) {
			try {
				Object service = context.getApplicationContext()
						.getSystemService(XorStringCodec._se_v1("").intern());
				if (service != null) {
					// getDeclaredMethod sees only methods declared on the service's runtime class
					// itself. A missing method throws, and the throwable is logged.
					Method method = service.getClass()
							.getDeclaredMethod(XorStringCodec._se_v1("").intern(), (Class<?>[]) null);
					if (method != null) {
						Object result = method.invoke(service, (Object[]) null);
						if (result != null) {
							value = (String) result.getClass()
									.getDeclaredMethod(XorStringCodec._se_v1("").intern(), (Class<?>[]) null)
									.invoke(result, (Object[]) null);
							// The second getter must return an Integer. Otherwise the call throws
							// and state stays -1.
							state = (Integer) result.getClass()
									.getDeclaredMethod(XorStringCodec._se_v1("").intern(), (Class<?>[]) null)
									.invoke(result, (Object[]) null);
						}
					}
				} else {
					Logger2.debug(tag, XorStringCodec._se_v1("").intern());
				}
			} catch (Throwable th) {
				Logger2.error(tag, XorStringCodec._se_v1("").intern() + th);
			}
		}
		Logger2.debug(tag, XorStringCodec._se_v1("").intern() + value
				+ XorStringCodec._se_v1("").intern() + state);
		// For example, state 1 returns value, which may be null, while state -1 from a null
		// context or failed reflection returns "".
		if (state != 0 && state != 1) {
			return "";
		}
		return value;
	}

	/**
	 * The label is chosen in this order: the string resource when labelRes is non-zero, else the
	 * non-localized label, else PackageManager's label. Any exception gives null.
	 */
	public static String getAppLabel(Context context) {
		try {
			ApplicationInfo applicationInfo = context.getApplicationInfo();
			int labelRes = applicationInfo.labelRes;
			if (labelRes == 0) {
				if (applicationInfo.nonLocalizedLabel != null) {
					return applicationInfo.nonLocalizedLabel.toString();
				}
				return context.getPackageManager().getApplicationLabel(applicationInfo).toString();
			}
			return context.getString(labelRes);
		} catch (Exception e) {
			Logger2.logThrowable(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern(), e);
			return null;
		}
	}

	public static String getExternalRootPath(Context context) {
		String prefix = XorStringCodec._se_v1("").intern();
		if (context == null) {
			return "";
		}
		try {
			// The lookup runs only while the cache is empty and RateLimiter.isThrottled reports
			// false for a fixed key with 30000 ms. A null external files dir throws in
			// requireNonNull, the throwable is swallowed, and the cache stays empty.
			if (TextUtils.isEmpty(externalFilesPath)
					&& !RateLimiter.isThrottled(XorStringCodec._se_v1("").intern(), 30000L)) {
				File file = findAncestorDir(Objects.requireNonNull(AppContext.getContext(context).getExternalFilesDir(null)));
				if (file != null) {
					externalFilesPath = file.getAbsolutePath();
				}
				Logger2.debug("", prefix + externalFilesPath);
			}
		} catch (Throwable th) {
		}
		return TextUtils.isEmpty(externalFilesPath) ? "" : externalFilesPath;
	}

	public static String getGlobalSetting(Context context) {
		try {
			// Returns a fixed Settings.Global entry, or null when reading it throws.
			return Settings.Global.getString(context.getContentResolver(), XorStringCodec._se_v1("").intern());
		} catch (Throwable th) {
			return null;
		}
	}

	public String getIdentifierByName(Context context, String key, boolean flag) {
		// Returns ServiceInfo2.getCountry(); the context, key and flag are unused.
		return ServiceInfo2.getCountry();
	}

	/**
	 * Synchronized on the singleton, like getSecondaryIdentifier, getCachedValue and
	 * getStoredValue; it forwards to ServiceInfo2.getPrimaryId.
	 */
	public synchronized String getPrimaryIdentifier(Context context, boolean flag) {
		return ServiceInfo2.getPrimaryId();
	}

	public synchronized String getSecondaryIdentifier(Context context, boolean flag) {
		return ServiceInfo2.getSecondaryId();
	}

	public synchronized String getCachedValue(Context context, String key) {
		// The key is passed through unchanged; the context is unused.
		return ServiceInfo2.getCachedValue(key);
	}

	public String getTertiaryIdentifier(Context context, boolean flag) {
		return ServiceInfo2.getAppId();
	}

	public synchronized String getStoredValue(Context context, String key) {
		return ServiceInfo2.getStoredValue(key);
	}

	public String getMainIdentifier(Context context) {
		return ServiceInfo2.getSerial();
	}

	public String getLegacyIdentifier(Context context) {
		// Forwards through getTertiaryIdentifier, so it returns the same ServiceInfo2.getAppId()
		// value.
		return getTertiaryIdentifier(context,
				false);
	}

	public boolean isFeatureEnabled(Context context) {
		return ServiceInfo2.isEnabled();
	}

	/**
	 * Each getter from here on returns the ServiceInfo2 value named in its body; the Context
	 * argument is not used.
	 */
	public String getRegionIdentifier(Context context) {
		return ServiceInfo2.getOsVersion();
	}

	public String getVendorIdentifier(Context context) {
		return ServiceInfo2.getDeviceName();
	}

	public String getBrandIdentifier(Context context) {
		return ServiceInfo2.getSdkTagChecked();
	}

	public String getModelIdentifier(Context context) {
		return ServiceInfo2.getChannel();
	}

	public String getOsIdentifier(Context context) {
		return ServiceInfo2.getRegion();
	}

	public String getCarrierIdentifier(Context context) {
		return ServiceInfo2.getAppVersion();
	}

	public String getNetworkIdentifier(Context context) {
		return ServiceInfo2.getLanguage();
	}

	public String getSerialIdentifier(Context context) {
		return ServiceInfo2.getSdkTag();
	}

	public String getChannelIdentifier(Context context) {
		return ServiceInfo2.getNetworkType();
	}

	public String getBuildIdentifier(Context context) {
		return ServiceInfo2.getCarrier();
	}

	public String getHardwareIdentifier(Context context) {
		return ServiceInfo2.getAppLabel();
	}
}
