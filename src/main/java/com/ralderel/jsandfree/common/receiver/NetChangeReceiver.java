/*
 * Relays system connectivity changes as an app-level WIFI_STATUS_CHANGE broadcast whose boolean
 * extra "INTENT_KEY" is true when the network is down, then logs which way the change went.
 */
package com.ralderel.jsandfree.common.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.ralderel.jsandfree.util.ActionUtils;
import com.ralderel.jsandfree.util.LogUtils;

/**
 * 网络状态监听广播
 */
public class NetChangeReceiver extends BroadcastReceiver {
	private static final String TAG = NetChangeReceiver.class.getSimpleName();

	@Override
	public void onReceive(Context context, Intent intent) {
		LogUtils.LOGI(TAG, "enter NetChangeReceiver onReceive");
		if (intent != null
				&& intent.getAction().equals(
						ConnectivityManager.CONNECTIVITY_ACTION)) {
			// A missing extra counts as false, so the relay then reports the network as connected.
			boolean noConnectivity = intent.getBooleanExtra(
					ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
			Intent changeIntent = new Intent();
			// Receivers of the relay must read this exact key.
			changeIntent.putExtra("INTENT_KEY", noConnectivity);
			changeIntent.setAction(ActionUtils.WIFI_STATUS_CHANGE);
			context.sendBroadcast(changeIntent);
			if (noConnectivity) {
				LogUtils.LOGI(TAG, "NetChangeReceiver 网络已断开");
			} else {
				LogUtils.LOGI(TAG, "NetChangeReceiver 网络已连接");
			}
		}
	}

}
