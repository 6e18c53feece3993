/*
 * Drives restarts of AndFreeService. onCreate derives a minimum restart gap from the configured
 * interval. Each start then does one of two things: on a first start it seeds the stored restart
 * time and launches a ServiceUtil.restartService thread; on the COM_ANDFREE_DETECT action, once
 * enough time has passed, it restarts AndFreeService and launches that thread again. The restart
 * time kept in preferences is the state this service shares with BootReceiver and carries from one
 * call to the next.
 */
package com.ralderel.jsandfree.common.service;

import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;

import com.ralderel.jsandfree.util.ActionUtils;
import com.ralderel.jsandfree.util.LogUtils;
import com.ralderel.jsandfree.util.PreferencesUtil;
import com.ralderel.jsandfree.util.ServiceUtil;

public class NotifyService extends Service {

	private static final String TAG = NotifyService.class.getSimpleName();

	/**
	 * Static, so other code can change the value that each new restart thread reads when it runs.
	 */
	public static boolean canRestart = true;

	private NotifyService instance;
	private int period = 0;//配置的服务间隔
	/**
	 * In milliseconds, derived in onCreate from period minus five seconds.
	 */
	private long restart_minimum_period = 0;//周期  后台检测
	/**
	 * 间隔时间 是否满足重启条件
	 */
	private void checkInterval() {

		long lastRestartTime = PreferencesUtil.getLong(this, PreferencesUtil.NOTIFI_SERVICE_RESTART_TIME, null);
		long now_time = System.currentTimeMillis();
		// The check below restarts only when more than restart_minimum_period ms have passed. For
		// example, last 100000 and now 150000 give 50000, which is below the default 85000, so
		// nothing happens.
		LogUtils.LOGI(TAG, "间隔时间 " + (now_time - lastRestartTime));
		//当前时间- 上次重新启动时间  > 最小重启间隔
		if ((now_time - lastRestartTime) > restart_minimum_period) {
			PreferencesUtil.setLong(this, PreferencesUtil.NOTIFI_SERVICE_RESTART_TIME, System.currentTimeMillis(), null);
			LogUtils.LOGI(TAG, "启动AndFreeService");
			Intent ain = new Intent(getApplicationContext(), AndFreeService.class);
			ain.setAction(ActionUtils.AUTO_RESTART);
			startService(ain);
			LogUtils.LOGI(TAG, "启动守护线程");
			new Thread(new Runnable() {
				@Override
				public void run() {
					ServiceUtil.restartService(period, canRestart ,Build.VERSION.SDK_INT);
				}
			}).start();
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		LogUtils.LOGI(TAG, "enter NotifyService onCreate");
		super.onCreate();
		instance = this;
		int intervalPeriod = PreferencesUtil
				.getInteger(this, PreferencesUtil.SOFTUPDATE_SERVICEINTERVAL,
						PreferencesUtil.ANDFREE_SP_SOFTCONFIG);
		if (intervalPeriod != 0) {
			period = intervalPeriod;
		} else {
			period = 90;
		}
		// The default period of 90 gives (90 - 5) * 1000 = 85000 ms; a configured period of 5 or
		// less makes the threshold zero or negative.
		restart_minimum_period = (period - 5 ) * 1000 ;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onStart(Intent intent, int start) {
		super.onStart(intent, start);
		LogUtils.LOGI(TAG, "enter NotifyService onStart");

		long lastRestartTime = PreferencesUtil.getLong(this, PreferencesUtil.NOTIFI_SERVICE_RESTART_TIME, null);
		// Zero means no restart was recorded, as after BootReceiver resets it. Seeding the time
		// here also keeps a detect action in this same call from restarting again, because its gap
		// is near zero.
		if (lastRestartTime == 0) {
			//第一次启动
			LogUtils.LOGI(TAG, "temp_time == 0");
			PreferencesUtil.setLong(this, PreferencesUtil.NOTIFI_SERVICE_RESTART_TIME, System.currentTimeMillis(), null);
			//启动守护线程
			LogUtils.LOGI(TAG, "启动守护线程");
			new Thread(new Runnable() {
				@Override
				public void run() {
					ServiceUtil.restartService(period, canRestart,Build.VERSION.SDK_INT);
				}
			}).start();
		}
		if (intent != null) {
			String action = intent.getAction();
			if (!TextUtils.isEmpty(action)) {
				LogUtils.LOGI(TAG, "NotifyService：" + action);
				if (ActionUtils.COM_ANDFREE_DETECT.equals(action)) { // 自动检测action
					checkInterval();
				}
			}
		}
	}

}
