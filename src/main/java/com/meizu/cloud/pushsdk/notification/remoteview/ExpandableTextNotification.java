/*
 * Builds the expanded view for a long-text notification on its own expandable-text layout. It sets
 * the title, the time and the large icon through the inherited setLargeIconView. It reveals the
 * expandable text view only when the message style carries non-empty text, then assigns the view
 * as bigContentView, and only when MinSdkChecker allows notification building.
 */
package com.meizu.cloud.pushsdk.notification.remoteview;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import apkmanager.stringen.v1.XorStringCodec;

import com.meizu.cloud.pushsdk.handler.MessageV3;
import com.meizu.cloud.pushsdk.notification.PushNotificationBuilder;
import com.meizu.cloud.pushsdk.notification.resource.ResourceIds;
import com.meizu.cloud.pushsdk.util.MinSdkChecker;

public class ExpandableTextNotification extends RemoteViewNotification {

	public ExpandableTextNotification(Context context,
                                      PushNotificationBuilder builder) {
		super(context, builder);
	}
	
	@Override
	protected void buildNotification(Notification notification,
                                     MessageV3 message, PendingIntent pendingIntent) {
		if( MinSdkChecker.isSupportNotificationBuild() ){
			// No content text is set on this layout; only the title, time, icon and expandable
			// text are filled.
			RemoteViews mBigRemoteView = new RemoteViews(mContext.getPackageName(), ResourceIds.getExpandableTextLayoutId(mContext));
			// Title to be displayed in the notification view
			mBigRemoteView.setTextViewText(ResourceIds.getTitleViewId(mContext), message.getTitle());
			// RemoteViews.setLong calls a method on the time view by name, here a string from
			// XorStringCodec, with the current time in milliseconds.
			mBigRemoteView.setLong(ResourceIds.getTimeViewId(mContext),XorStringCodec._se_v1("").intern(),System.currentTimeMillis());
			setLargeIconView(mBigRemoteView, message);
			// With no style or empty text this branch is skipped, and the view keeps the
			// visibility declared in the layout.
			if(null != message.getNotificationStyle() && !TextUtils.isEmpty(message.getNotificationStyle().getExpandableText())) {
				mBigRemoteView.setViewVisibility(ResourceIds.getExpandableTextViewId(mContext),View.VISIBLE);
				mBigRemoteView.setTextViewText(ResourceIds.getExpandableTextViewId(mContext), message.getNotificationStyle().getExpandableText());
			}
			notification.bigContentView = mBigRemoteView;
		}
	}
}
