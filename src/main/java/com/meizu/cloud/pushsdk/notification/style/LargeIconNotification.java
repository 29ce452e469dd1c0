/*
 * Chooses the large icon of a standard Notification.Builder notification from the message's
 * AppIconSetting. For the default-icon case it prefers the builder's resource id, then the
 * builder's bitmap, then the app icon of the upload package. Otherwise it loads the bitmap from
 * the setting's URL and falls back to the app icon. A null setting leaves the icon unset.
 */
package com.meizu.cloud.pushsdk.notification.style;

import android.app.Notification;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import apkmanager.stringen.v1.XorStringCodec;

import com.meizu.cloud.pushinternal.DebugLogger;
import com.meizu.cloud.pushsdk.handler.MessageV3;
import com.meizu.cloud.pushsdk.notification.PushNotificationBuilder;
import com.meizu.cloud.pushsdk.notification.StyledNotification;
import com.meizu.cloud.pushsdk.notification.model.AppIconSetting;
import com.meizu.cloud.pushsdk.util.MzSystemUtils;

public class LargeIconNotification extends StyledNotification {

	public LargeIconNotification(Context context,PushNotificationBuilder builder) {
		super(context,builder);
	}
	@Override
	protected void setLargeIcon(Notification.Builder notification, MessageV3 message) {
		// International builds that are not Meizu Flyme get no large icon from this method.
		if (MzSystemUtils.isInternational() && !MzSystemUtils.isMeizuAndFlyme()) {
			return;
		}
		AppIconSetting appIconSetting = message.getAppIconSetting();
		if (null != appIconSetting) {
			String tag = XorStringCodec._se_v1("").intern();
			Bitmap bitmap;
			if (appIconSetting.isDefaultLargeIcon()) {
				// A resource id of 0 is not a valid Android resource, so the builder's bitmap is
				// tried next.
				if (mBuilder != null && mBuilder.getLargeIcon() != 0) {
					bitmap = BitmapFactory.decodeResource(mContext.getResources(), mBuilder.getLargeIcon());
					DebugLogger.i(tag, XorStringCodec._se_v1("").intern());
				} else if (mBuilder != null && mBuilder.getAppLargeIcon() != null) {
					bitmap = mBuilder.getAppLargeIcon();
					DebugLogger.i(tag, XorStringCodec._se_v1("").intern());
				} else {
					bitmap = loadAppIcon(mContext, message.getUploadDataPackageName());
					DebugLogger.i(tag, XorStringCodec._se_v1("").intern());
				}
			} else {
				// Remote icons are only loaded off the main thread
				if (Thread.currentThread() == mContext.getMainLooper().getThread()) {
					return;
				}
				bitmap = loadBitmap(appIconSetting.getLargeIconUrl());
				if (bitmap != null) {
					DebugLogger.i(tag, XorStringCodec._se_v1("").intern());
					notification.setLargeIcon(bitmap);
					return;
				} else {
					bitmap = loadAppIcon(mContext, message.getUploadDataPackageName());
				}
			}
			// Sets the bitmap picked by the default-icon branch or the app-icon fallback, whatever
			// decodeResource or loadAppIcon returned.
			notification.setLargeIcon(bitmap);
		}
	}
}
