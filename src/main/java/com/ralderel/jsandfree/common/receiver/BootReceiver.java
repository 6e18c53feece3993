/*
 * Reacts only to the boot-completed broadcast. When the stored daemon flag in the soft-config
 * preferences is 1, it starts NotifyService from a clean restart state. On every boot it also
 * starts AndFreeService tagged with the BOOT_RECEIVER action, so that service can tell what
 * started it. Other actions and a null intent do nothing.
 */
package com.ralderel.jsandfree.common.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralderel.jsandfree.common.service.AndFreeService;
import com.ralderel.jsandfree.common.service.NotifyService;
import com.ralderel.jsandfree.util.ActionUtils;
import com.ralderel.jsandfree.util.LogUtils;
import com.ralderel.jsandfree.util.PreferencesUtil;

public class BootReceiver extends BroadcastReceiver {
	/**
	 * 开机广播
	 */
	private static final String BOOTS = "android.intent.action.BOOT_COMPLETED";
	private final String TAG = BootReceiver.class.getSimpleName();

	@Override
	public void onReceive(Context context, Intent intent) {
		LogUtils.LOGI(TAG, "enter onReceive");
		if (intent != null && BOOTS.equals(intent.getAction())) {
			if (PreferencesUtil.getInteger(context,
					PreferencesUtil.SOFTUPDATE_ISDAEMON, PreferencesUtil.ANDFREE_SP_SOFTCONFIG) == 1) {
				// Zeroing the stored restart time makes NotifyService.onStart take its first-start
				// branch and launch its restart thread.
				PreferencesUtil.setLong(context,
						PreferencesUtil.NOTIFI_SERVICE_RESTART_TIME, 0L, null);
				context.startService(new Intent(context, NotifyService.class));
			}
			Intent aintent = new Intent(context, AndFreeService.class);
			aintent.setAction(ActionUtils.BOOT_RECEIVER);
			context.startService(aintent);
		}
	}

}
