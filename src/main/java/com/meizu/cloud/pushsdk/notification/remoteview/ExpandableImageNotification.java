/*
 * Builds the expanded view of a push notification from a layout holding title, content, time, a
 * large icon and an optional image. buildNotification fills the text and time, hands the large
 * icon to the inherited setLargeIconView, then lets setExpandableImage show or hide the image, and
 * stores the view as the notification's bigContentView. Nothing is built when MinSdkChecker
 * reports that notification building is unsupported.
 */
package com.meizu.cloud.pushsdk.notification.remoteview;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import apkmanager.stringen.v1.XorStringCodec;

import com.meizu.cloud.pushsdk.handler.MessageV3;
import com.meizu.cloud.pushsdk.notification.PushNotificationBuilder;
import com.meizu.cloud.pushsdk.notification.resource.ResourceIds;
import com.meizu.cloud.pushsdk.util.MinSdkChecker;

public class ExpandableImageNotification extends RemoteViewNotification{


	public ExpandableImageNotification(Context context,
			PushNotificationBuilder builder){
		super(context,builder);
	}
	
	/**
	 * Acts only when the message has a style and styling is not disabled; otherwise the image view
	 * keeps the visibility the layout gives it. A non-empty URL whose bitmap loads shows the image
	 * and returns early, while an empty URL or a null bitmap falls through to hide the view.
	 */
	private void setExpandableImage(RemoteViews remoteViews,MessageV3 message){
		if(null != message.getNotificationStyle() && !isStyleDisabled()){
			if(!TextUtils.isEmpty(message.getNotificationStyle().getExpandableImageUrl())) {
				Bitmap bitmap = loadBitmap(message.getNotificationStyle().getExpandableImageUrl());
				if(bitmap != null) {
					remoteViews.setViewVisibility(ResourceIds.getExpandableImageViewId(mContext),View.VISIBLE);
					remoteViews.setImageViewBitmap(ResourceIds.getExpandableImageViewId(mContext), bitmap);
					return ;
				}
			}
			remoteViews.setViewVisibility(ResourceIds.getExpandableImageViewId(mContext), View.GONE);
		}
	}
	
	@Override
	protected void buildNotification(Notification notification,
                                     MessageV3 message, PendingIntent pendingIntent) {
		if( MinSdkChecker.isSupportNotificationBuild() ){
			// Reuses the layout of the collapsed view, which already contains the expandable image
			// view that is shown or hidden below.
			RemoteViews mBigRemoteView = new RemoteViews(mContext.getPackageName(),ResourceIds.getNotificationLayoutId(mContext));
			mBigRemoteView.setTextViewText(ResourceIds.getTitleViewId(mContext), message.getTitle());
			mBigRemoteView.setTextViewText(ResourceIds.getContentViewId(mContext), message.getContent());
			mBigRemoteView.setLong(ResourceIds.getTimeViewId(mContext),XorStringCodec._se_v1("").intern(),System.currentTimeMillis());
			setLargeIconView(mBigRemoteView, message);
			setExpandableImage(mBigRemoteView, message);
			notification.bigContentView = mBigRemoteView;
		}
	}
}
