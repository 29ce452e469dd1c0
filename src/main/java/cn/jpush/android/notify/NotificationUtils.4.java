package cn.jpush.android.notify;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;

import apkmanager.stringen.v1.XorStringCodec;

import cn.jpush.android.receiver.ActionUtil;
import cn.jpush.android.receiver.CryptoUtil;
import cn.jpush.android.api.NotificationMessage;
import cn.jpush.android.helper.JCoreHelper;
import cn.jpush.android.helper.Logger;
import cn.jpush.android.service.JPushMessageReceiver;
import cn.jpush.android.ui.PopWinActivity;
import cn.jpush.android.data.PushMessage;
import cn.jpush.android.helper.StatHelper;
import java.lang.reflect.Method;
import org.json.JSONObject;

public class NotificationUtils {

	// Picks the manufacturer-specific way of setting the badge number.
	public static boolean shouldDisplayNotification(Context context, Notification notification, int messageId, int pendingIntent) {
		if (Build.MANUFACTURER.equalsIgnoreCase(XorStringCodec.xorTransform("").intern())) {
			return setNotificationNumber(notification, messageId);
		}
		if (checkSystemVersion())
		{
			if (pendingIntent == 0 || messageId != 0) {
				return setLauncherBadge(context, pendingIntent);
			}
		}
		else if (ActionUtil.isTargetRom())
		{
			if (pendingIntent == 0 || messageId != 0) {
				return setRomBadge(context, pendingIntent);
			}
		}
		else if (Build.MANUFACTURER.equalsIgnoreCase(XorStringCodec.xorTransform("").intern()))
		{
			if (pendingIntent == 0 || messageId != 0) {
				return setManufacturerBadge(context, pendingIntent);
			}
		}
		else if (Build.MANUFACTURER.equalsIgnoreCase(XorStringCodec.xorTransform("").intern()))
		{
			if (pendingIntent == 0 || messageId != 0) {
				return setAlternateManufacturerBadge(context, pendingIntent);
			}
		}
		else
		{
			Logger.d(XorStringCodec.xorTransform("").intern(), XorStringCodec.xorTransform("").intern());
		}
		return false;
	}

	// Returns true when the intent carries no signature data or its hash matches the uid-based digest.
	public static boolean verifyIntentSignature(Context context, Intent intent) {
		String TAG = XorStringCodec.xorTransform("").intern();
		String label = XorStringCodec.xorTransform("").intern();
		String label2 = XorStringCodec.xorTransform("").intern();
		String label3 = XorStringCodec.xorTransform("").intern();
		String label4 = XorStringCodec.xorTransform("").intern();
		String label5 = XorStringCodec.xorTransform("").intern();
		String label6 = XorStringCodec.xorTransform("").intern();
		String label7 = XorStringCodec.xorTransform("").intern();
		String string = "";
		try
		{
			String intent2 = intent.getStringExtra(XorStringCodec.xorTransform("").intern());
			if (TextUtils.isEmpty(intent2))
			{
				return true;
			}
			Logger.d(TAG, label + intent2);
			JSONObject jsonObject = new JSONObject(intent2);
			Logger.d(TAG, label2 + jsonObject);
			string = jsonObject.optString(XorStringCodec.xorTransform("").intern());
			Logger.d(TAG, label3 + string);
			String string2 = jsonObject.optString(XorStringCodec.xorTransform("").intern());
			Logger.d(TAG, label4 + string2);
			JSONObject jsonObject2 = new JSONObject(string2);
			Logger.d(TAG, label5 + jsonObject2);
			int msgVersion = jsonObject2.optInt(XorStringCodec.xorTransform("").intern());
			if (1 == msgVersion)
			{
				Logger.d(TAG, XorStringCodec.xorTransform("").intern());
				return true;
			}
			String hashedAppKey = jsonObject2.optString(XorStringCodec.xorTransform("").intern());
			Logger.d(TAG, label6 + hashedAppKey);
			String messageDestination = JCoreHelper.getUid(context) + string;
			String string4 = CryptoUtil.digestToHex(messageDestination);
			if (!TextUtils.isEmpty(string4))
			{
				string4 = string4.toLowerCase().replace(XorStringCodec.xorTransform("").intern(), "");
			}
			Logger.d(TAG, label7 + string4);
			if (TextUtils.equals(string4, hashedAppKey))
			{
				Logger.d(TAG, XorStringCodec.xorTransform("").intern());
				return true;
			}
		}
		catch (Throwable throwable){}
		Logger.d(TAG, XorStringCodec.xorTransform("").intern());
		StatHelper.report(string, 1107L, context);
		return false;
	}

	public static Object loadImage(Context context, String string) {
		return loadIcon(context, string, 307200);
	}

	public static boolean hasActiveNotification(Context context, int activeNotificationCount) {
		String TAG = XorStringCodec.xorTransform("").intern();
		String label = XorStringCodec.xorTransform("").intern();
		boolean result = false;
		try
		{
			NotificationManager notificationManager = (NotificationManager) context.getSystemService(XorStringCodec.xorTransform("").intern());
			StatusBarNotification[] activeNotifications = notificationManager.getActiveNotifications();
			Logger.d(TAG, label + activeNotifications.length);
			if (activeNotifications != null)
			{
				for (StatusBarNotification sbn : activeNotifications)
				{
					if (sbn.getId() == activeNotificationCount)
					{
						result = true;
						break;
					}
				}
			}
			if (result)
			{
				Logger.dd(TAG, XorStringCodec.xorTransform("").intern() + activeNotificationCount);
			}
			else
			{
				Logger.dd(TAG, XorStringCodec.xorTransform("").intern() + activeNotificationCount);
			}
		}
		catch (Throwable throwable)
		{
			Logger.ww(TAG, XorStringCodec.xorTransform("").intern() + throwable.getMessage());
		}
		return result;
	}

	private static boolean setNotificationIcons(Context context, Notification.Builder builder, IconResult smallIconResult, IconResult largeIconResult) {
		int smallIconType = smallIconResult.getType();
		boolean iconSet = false;
		if (smallIconType == 102)
		{
			builder.setSmallIcon((Icon)smallIconResult.getIcon());
			iconSet = true;
		}
		if (!iconSet && smallIconType == 100)
		{
			builder.setSmallIcon(Icon.createWithBitmap(smallIconResult.getBitmap()));
			iconSet = true;
		}
		String TAG = XorStringCodec.xorTransform("").intern();
		if (!iconSet && smallIconType == 101)
		{
			boolean isResAvailable = false;
			try
			{
				context.getResources().getDrawable(smallIconResult.getResId());
				isResAvailable = true;
			}
			catch (Throwable throwable)
			{
				Logger.w(TAG, XorStringCodec.xorTransform("").intern());
			}
			if (isResAvailable)
			{
				Logger.d(TAG, XorStringCodec.xorTransform("").intern() + smallIconResult.getResId());
				int small_icon_id = smallIconResult.getResId();
				builder.setSmallIcon(small_icon_id);
				iconSet = true;
			}
		}
		if (!iconSet)
		{
			return false;
		}
		int largeIconType = largeIconResult.getType();
		if (largeIconType == 102)
		{
			builder.setLargeIcon((Icon)largeIconResult.getIcon());
		}
		else if (largeIconType == 100)
		{
			builder.setLargeIcon(largeIconResult.getBitmap());
		}
		else
		{
			Logger.d(TAG, XorStringCodec.xorTransform("").intern());
		}

		return true;
	}

	// True when subClass's method is declared by another class than baseClass's method.
	public static boolean isMethodOverridden(Class<?> baseClass, Class<?> subClass, String methodName, Class<?>... paramTypes) {
		try
		{
			Method declaredMethod = baseClass.getDeclaredMethod(methodName, paramTypes);
			Method declaredMethod2 = subClass.getDeclaredMethod(methodName, paramTypes);
			return !declaredMethod2.getDeclaringClass().equals(declaredMethod.getDeclaringClass());
		}
		catch (NoSuchMethodException e)
		{
			return false;
		}
		catch (Throwable t)
		{
			return true;
		}
	}

	public static boolean showNotificationIfAllowed(Context context, String className, PushMessage pushMessage, NotificationMessage notificationMessage) {
		String TAG = XorStringCodec.xorTransform("").intern();
		try
		{
			Class<?> clazz = Class.forName(className);
			Method method = clazz.getMethod(XorStringCodec.xorTransform("").intern(), new Class[]{
					Context.class,
					NotificationMessage.class
			});
			if (method == null)
			{
				Logger.dd(TAG,XorStringCodec.xorTransform("").intern());
				return false;
			}
			if (TextUtils.isEmpty(pushMessage.displayForeground))
			{
				return false;
			}
			boolean equals = pushMessage.displayForeground.equals(XorStringCodec.xorTransform("").intern());
			String action = XorStringCodec.xorTransform("").intern();
			if (equals)
			{
				if (ActionUtil.isAppInForeground(context))
				{
					Logger.dd(TAG, XorStringCodec.xorTransform("").intern());
					dispatchAction(context, action, pushMessage, null);
					StatHelper.report(pushMessage.msgId, 1060L, context);
					return true;
				}
				return false;
			}
			else
			{
				if (!((JPushMessageReceiver)Class.forName(className).newInstance()).isNeedShowNotification(context,notificationMessage,ActionUtil.getRunningState(context)))
				{
					Logger.dd(TAG, XorStringCodec.xorTransform("").intern());
					dispatchAction(context, action, pushMessage, null);
					StatHelper.report(pushMessage.msgId, 1061L, context);
					return true;
				}
				return false;
			}
		}
		catch (Throwable throwable)
		{
			Logger.ww(TAG,XorStringCodec.xorTransform("").intern() + throwable.getMessage());
			return false;
		}
	}

	public static Intent buildPopWinIntent(Context context, String action, PushMessage pushMsg) {
		Intent intent = new Intent(action);
		intent.setClass(context, PopWinActivity.class);
		if (pushMsg != null) {
			String str = XorStringCodec.xorTransform("").intern();
			String jsonString = pushMsg.toJsonString();
			intent.putExtra(str, jsonString);
		}
		return intent;
	}

	public static PushMessage parseMessageFromIntent(Context context, Intent intent) {
		String message = intent.getStringExtra(XorStringCodec.xorTransform("").intern());
		if (TextUtils.isEmpty(message)) {
			return null;
		}
		return PushMessage.fromJson(message);
	}

}
