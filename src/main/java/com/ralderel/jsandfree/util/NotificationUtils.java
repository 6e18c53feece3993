/*
 * Builds, posts and cancels status-bar notifications through one NotificationManager, which each
 * method fetches lazily from the application context and caches in a static field. Three IDs are
 * used: 0 for showNotification, 1 shared by showSurfNotification and goNotification, and 2 for the
 * update notification. Posting to an ID replaces whatever is there. dismissNotification clears ID
 * 0 and removeNotification clears ID 2. Each notification opens an activity through a
 * PendingIntent, and autoCancel chooses between a tap-to-dismiss notification and a sticky one.
 */
package com.ralderel.jsandfree.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.ralderel.jsandfree.AndFreeApp;
import com.ralderel.jsandfree.R;
import com.ralderel.jsandfree.common.download.FileUtil;
import com.ralderel.jsandfree.ui.activity.HomeActivity;
import com.ralderel.jsandfree.ui.activity.SplashActivity;

public class NotificationUtils {
    /**
     * Null until the first call of any method here; each method fills it before use, so it needs
     * no setup.
     */
    private static NotificationManager notificationManager = null;

	public static void showNotification(int iconId, String from, String desc) {
		// Defaults to autoCancel true, so the notification disappears when tapped.
		showNotification(iconId, from, desc,true);
	}

    public static void showNotification(int iconId, String from, String desc,boolean autoCancel) {
    	// Only this method checks the user's notification preference; the other show methods post
    	// regardless.
    	if (!PreferencesUtil.isNeedNotification(AndFreeApp.getContext(),PreferencesUtil.IS_NEED_NOTIFICATION,PreferencesUtil.ANDFREE_SP_MAIN)) {
		      return;
		    }

        if (notificationManager == null)
              notificationManager = (NotificationManager)AndFreeApp.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(AndFreeApp.getContext());

        // A tap opens SplashActivity as a launcher-style MAIN entry.
        Intent intent = new Intent(AndFreeApp.getContext(), SplashActivity.class);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // With flags 0, an existing PendingIntent for an equal Intent and the same request code is
        // returned as is rather than rebuilt.
        PendingIntent pendingIntent =
                PendingIntent.getActivity(AndFreeApp.getContext(), 0, intent, 0);

        builder.setContentIntent(pendingIntent);
        // The ticker joins the title and text with the string_tab_surf_sep resource between them.
        builder.setTicker(from + AndFreeApp.getContext().getResources().getString(R.string.string_tab_surf_sep) + desc);
        builder.setSmallIcon(iconId);
        builder.setContentTitle(from );
        builder.setContentText(desc);
        Notification notification = builder.build();

        // Assigning flags replaces any the builder set. Without auto-cancel the notification is
        // ongoing and no-clear, so neither a tap nor the clear action removes it. It stays until
        // it is cancelled by ID, for example by dismissNotification for ID 0.
        if (!autoCancel) {
            notification.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
        }else{
            notification.flags = Notification.FLAG_AUTO_CANCEL;
        }
        notificationManager.notify(0, notification);
    }
	public static void showSurfNotification(int iconId, String contentTitle, String contentText,boolean autoCancel) {
		if (notificationManager == null)
		      notificationManager = (NotificationManager)AndFreeApp.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
		      NotificationCompat.Builder builder = new NotificationCompat.Builder(AndFreeApp.getContext());

		      // A tap opens this fixed web address in whatever app handles ACTION_VIEW for it.
		      Uri uri = Uri.parse("http://go.10086.cn/tools/kxDownload.jsp?coc=2ehveeiy");
	          Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		    PendingIntent pendingIntent = 
		        PendingIntent.getActivity(AndFreeApp.getContext(), 0, intent, 0);
		      	builder.setContentTitle(contentTitle);
		      	builder.setContentText(contentText);
		      	builder.setTicker(contentTitle);
			    builder.setSmallIcon(iconId);
		      	builder.setContentIntent(pendingIntent);
		      	Notification notification = builder.build();
		      if (!autoCancel) {
		      notification.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
		      }else{
		    	  notification.flags = Notification.FLAG_AUTO_CANCEL;
		      }
		      // ID 1 is shared with goNotification, so each replaces the other's notification.
		      notificationManager.notify(1, notification);
	}
	/**
	 * context is used only to build the Intent; the builder, the manager and the PendingIntent use
	 * AndFreeApp's context.
	 */
	public static void showUpdateNotification(Context context,int iconId, String contentTitle, String contentText) {
		if (notificationManager == null)
		      notificationManager = (NotificationManager)AndFreeApp.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
		      NotificationCompat.Builder builder = new NotificationCompat.Builder(AndFreeApp.getContext());

		      Intent intent = new Intent(context,HomeActivity.class );
		      // HomeActivity is started with the APK_DWONLOAD_NOTIF_ACTION action instead of MAIN.
		      intent.setAction(ActionUtils.APK_DWONLOAD_NOTIF_ACTION);
		    intent.addCategory(Intent.CATEGORY_LAUNCHER);
		    PendingIntent pendingIntent = 
		        PendingIntent.getActivity(AndFreeApp.getContext(), 0, intent, 0);
		      	builder.setContentTitle(contentTitle);
		      	builder.setContentText(contentText);
		      	builder.setTicker(contentTitle);
			    builder.setSmallIcon(iconId);
		      	builder.setContentIntent(pendingIntent);
		      	Notification notification = builder.build();
		      	  // Always auto-cancel. Unlike the other show methods, this one has no autoCancel
		      	  // switch.
		      	  notification.flags = Notification.FLAG_AUTO_CANCEL;

		      notificationManager.notify(2, notification);
	}
	public static void dismissNotification(){
		if (notificationManager == null)
		      notificationManager = (NotificationManager)AndFreeApp.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
		      // Cancels only ID 0; notifications under IDs 1 and 2 stay.
		      notificationManager.cancel(0);
	}
	public static void removeNotification(){
		if (notificationManager == null)
		      notificationManager = (NotificationManager)AndFreeApp.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
		      notificationManager.cancel(2);
	}
	public static void goNotification(int iconId, String contentTitle, String contentText,boolean autoCancel) {
		if (notificationManager == null)
		      notificationManager = (NotificationManager)AndFreeApp.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
		      NotificationCompat.Builder builder = new NotificationCompat.Builder(AndFreeApp.getContext());

		      Intent intent = new Intent(Intent.ACTION_MAIN);
		      intent.addCategory(Intent.CATEGORY_LAUNCHER);
		      // NEW_TASK starts the target in its own task, and CLEAR_TOP removes any activities
		      // above an existing instance of it there.
		      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		      // Targets an activity class in another package, named by FileUtil.APK_FILE_SURF, so
		      // the tap can launch it only if that package is installed.
		      ComponentName cn = new ComponentName(FileUtil.APK_FILE_SURF, "com.cplatform.surfdesktop.activity.SplashActivity");
		      intent.setComponent(cn);
			    PendingIntent pendingIntent =
		        PendingIntent.getActivity(AndFreeApp.getContext(), 0, intent, 0);
		      	builder.setContentTitle(contentTitle);
		      	builder.setContentText(contentText);
		      	builder.setTicker(contentTitle);
			    builder.setSmallIcon(iconId);
		      	builder.setContentIntent(pendingIntent);
		      	Notification notification = builder.build();
		      if (!autoCancel) {
		      notification.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
		      }else{
		    	  notification.flags = Notification.FLAG_AUTO_CANCEL;
		      }
		      notificationManager.notify(1, notification);
	}
}
