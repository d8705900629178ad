/*
 * Shows export progress in a custom-layout system notification, and can cancel it. A controller
 * builds one inner NotificationView when it is constructed. updateExportNotify forwards each
 * progress bean or cancel request to that view, but only while GalleryVaultHelper reports no
 * third-party session. The view keeps one Notification and its RemoteViews, refreshes their texts
 * and progress bar on each update, and reposts under the same id so the entry updates in place.
 */
package com.bellalio.videoeditor.videomaker.videoshow.filter;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.widget.RemoteViews;

import com.bellalio.videoeditor.videomaker.videoshow.R;
import com.bellalio.videoeditor.videomaker.videoshow.VideoEditorApplication;
import com.bellalio.videoeditor.videomaker.videoshow.bean.ExportNotifyBean;
import com.bellalio.videoeditor.videomaker.videoshow.entity.GalleryVaultHelper;

/**
 * 导出通知控制类
 */
public class ExportNotifyController  {
    private NotificationView notifier = null;
    private NotificationManager notificationManager;
    
    /**
     * Instance field incremented once in the constructor, so it is 1 for each controller; it is
     * passed on as the notification id.
     */
    private int refCount = 0;
    private Context context = null;
  
    public ExportNotifyController(Context context) {
        this.context = context;
        refCount++;
        // Always null at this point on a new instance, so each controller fetches the service and
        // builds its own view.
        if(notificationManager == null) {
            notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        if(notifier == null) {
            notifier = new NotificationView(context);
        }
    }
 
    public void updateExportNotify(ExportNotifyBean enb, boolean cancel) {
        // While a third-party session is present, both progress updates and cancel requests are
        // dropped.
        if (GalleryVaultHelper.isThirdPartSessionEmpty()) {
            notifier.showProgress(enb, refCount, cancel);
        }
    }
    
    /**
     * 底层notification
     */
    class NotificationView {
        private Context context;

        private Notification notification;
        
        private RemoteViews remoteViews;
        
        private String activityName;
        
        public NotificationView(Context context)
        {
            this.context = context;
            buildNotification();
        }
        
        @SuppressWarnings("deprecation")
        private void buildNotification() {
            notification = new Notification();
            // From API 21 the status bar uses a single white icon; older versions pick the
            // launcher icon of the build's edition.
            if (android.os.Build.VERSION.SDK_INT >= 21) {
            	notification.icon = R.mipmap.ic_launcher_white;
			} else {
				if (VideoEditorApplication.isBetaVersion()) {
					notification.icon = R.mipmap.ic_launcher_beta;
				} else if (VideoEditorApplication.isProVersion()) {
					notification.icon = R.mipmap.ic_launcher_pro;
				} else if (VideoEditorApplication.isLiteVersion()) {
					notification.icon = R.mipmap.ic_launcher_lite;
				} else {
					notification.icon = R.mipmap.ic_launcher;
				}
			}

            // The context must be an Activity, or this cast throws; its class name relative to the
            // package becomes the first tap target.
            PendingIntent contentIntent = createContentIntent(context ,((Activity)context).getLocalClassName());
            notification.contentIntent = contentIntent;
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.layout_export_video_notify_view);
            notification.contentView = remoteViews;
        }
        
        
		public PendingIntent createContentIntent(Context context ,String activityName) {
            // Kept so showProgress can tell when a later bean names a different target.
            this.activityName = activityName;
            Intent notifyintent = new Intent();
            ComponentName com = null;
            // Names already holding the app package are used as given. Others get the package
            // prefixed, so "activity.MainActivity" becomes
            // "com.bellalio.videoeditor.videomaker.videoshow.activity.MainActivity".
            if (activityName.contains("com.bellalio.videoeditor.videomaker.videoshow")) {
                com = new ComponentName(context.getPackageName(), activityName);
            } else {
                com = new ComponentName(context.getPackageName(), "com.bellalio.videoeditor.videomaker.videoshow." + activityName);
            }
            notifyintent.setComponent(com);
            notifyintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            // Set on the shared notification as a side effect, so tapping it also dismisses it.
            notification.flags = notification.flags | Notification.FLAG_AUTO_CANCEL;
            // uptimeMillis cast to int gives a request code that varies from call to call;
            // FLAG_UPDATE_CURRENT refreshes the extras when an existing PendingIntent matches.
            return PendingIntent.getActivity(context, (int)SystemClock.uptimeMillis(), notifyintent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        
        public void showProgress(ExportNotifyBean enb , int notificationid, boolean cancel) {
        	
            // A cancel request takes priority and needs no bean.
            if(cancel){
                cancelNotification(notificationid);
                return;
            }
            // A null bean with no cancel request leaves the notification as it is.
            if (enb == null)
			{
				return;
			}
            remoteViews.setTextViewText(R.id.tv_export_video_notify_name, enb.title);
            remoteViews.setTextViewText(R.id.tv_export_video_notify_speed, enb.tip);
            // progress is an integer percent on a 0 to 100 bar: 42 shows "42%" and fills 42 of
            // 100.
            remoteViews.setTextViewText(R.id.tv_export_video_notify_progress, enb.progress + "%");
            if (VideoEditorApplication.isBetaVersion()) {
				remoteViews.setImageViewResource(R.id.iv_export_video_notify_icon, R.mipmap.ic_launcher_beta);
			}
			else if(VideoEditorApplication.isProVersion()){
				remoteViews.setImageViewResource(R.id.iv_export_video_notify_icon, R.mipmap.ic_launcher_pro);
			}
			else if(VideoEditorApplication.isLiteVersion()){
				remoteViews.setImageViewResource(R.id.iv_export_video_notify_icon, R.mipmap.ic_launcher_lite);
			}
			else{
				remoteViews.setImageViewResource(R.id.iv_export_video_notify_icon, R.mipmap.ic_launcher);
			}
            remoteViews.setProgressBar(R.id.pb_export_video_notify_progress_datalen, 100, enb.progress,false);
            notification.tickerText = enb.title;
			// The tap target changes only when the bean names a class different from the last one.
			// For example, if the intent was built for A and the bean carries B, a new
			// PendingIntent replaces the old one.
			if (enb.clsName != null && activityName != null) {
				if (!activityName.equals(enb.clsName)) {
					PendingIntent contentIntent = createContentIntent(context ,enb.clsName);
					notification.contentIntent = contentIntent;
				}
			}
            postNotification(notificationid);
        }     
        
        private void postNotification(int notificationid)
        {
            // Notifying with the same id replaces the earlier entry instead of adding another.
            notificationManager.notify(notificationid, notification); 
        }
        
        private void cancelNotification(int notificationid) {
            notificationManager.cancel(notificationid);
        }
    }

}
