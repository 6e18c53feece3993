/*
 * Turns the user-present broadcast, sent once the device is unlocked, into a start of
 * AndFreeService with the USER_MANUAL_UNLOCK action; any other intent is ignored.
 */
package com.ralderel.jsandfree.common.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralderel.jsandfree.common.service.AndFreeService;
import com.ralderel.jsandfree.util.ActionUtils;
import com.ralderel.jsandfree.util.LogUtils;

/**
 * 解锁屏幕监听广播
 * 
 */
public class OpenScreenReceiver extends BroadcastReceiver {
	private final String TAG = OpenScreenReceiver.class.getSimpleName();

	@Override
	public void onReceive(Context context, Intent intent) {
		LogUtils.LOGI(TAG, "enter OpenScreenReceiver onReceive");
		if (intent != null
				&& Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
			LogUtils.LOGI(TAG,
					"OpenScreenReceiver action: Intent.ACTION_USER_PRESENT");
			// The action string, not an extra, is what tells AndFreeService that this start came
			// from an unlock.
			Intent aintent = new Intent(context, AndFreeService.class);
			aintent.setAction(ActionUtils.USER_MANUAL_UNLOCK);
			context.startService(aintent);
		}
	}

}
