/*
 * Wraps the system WifiManager to report Wi-Fi state and scan results and to join an open network
 * by SSID. The three connect methods all go through join, which turns Wi-Fi on if needed, reuses
 * or adds an open configuration and enables it. They differ only in what follows:
 * connectWifiForResult reports the outcome to AndFreeService, connectWifi returns it, and connect
 * opens LoginActivity.
 */
package com.ralderel.jsandfree.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.ralderel.jsandfree.common.service.AndFreeService;
import com.ralderel.jsandfree.ui.activity.LoginActivity;

import java.util.List;

/**
 * WiFi管理：状态、扫描结果、加入热点
 */
public class WifiAdmin {

	private static final String TAG = WifiAdmin.class.getSimpleName();

	/**
	 * 加密方式（热点为开放网络）
	 */
	public enum WifiCipherType {
		WIFICIPHER_NOPASS
	}

	private WifiManager mWifiManager;

	public WifiAdmin(Context context) {
		// The manager is taken from the application context, so it is not tied to whichever
		// Context the caller passed in.
		mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	/**
	 * WiFi是否打开
	 */
	public boolean checkState() {
		return mWifiManager.isWifiEnabled();
	}

	public WifiInfo getWifiInfo() {
		return mWifiManager.getConnectionInfo();
	}

	/**
	 * 当前连接的SSID（带引号），没有时为""
	 */
	public String getSSID() {
		WifiInfo info = getWifiInfo();
		// Returns the empty string rather than null when there is no connection info or no SSID,
		// so callers can compare without a null check.
		return info == null || info.getSSID() == null ? "" : info.getSSID();
	}

	public void startScan() {
		mWifiManager.startScan();
	}

	public List<ScanResult> getWifiList() {
		return mWifiManager.getScanResults();
	}

	/**
	 * 扫描结果列表，供日志查看
	 */
	public StringBuilder lookUpScan() {
		StringBuilder sb = new StringBuilder();
		List<ScanResult> list = getWifiList();
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				// Writes one line per result with a 1-based index, e.g. a first result with SSID
				// abc gives Index_1:abc; a null list yields an empty builder.
				sb.append("Index_").append(i + 1).append(":").append(list.get(i).SSID).append("\n");
			}
		}
		return sb;
	}

	/**
	 * 后台切换到热点，结果交给服务
	 */
	public void connectWifiForResult(AndFreeService service, String ssid, String password, WifiCipherType type) {
		if (join(ssid)) {
			service.switchToAndFreeSuccess();
		} else {
			service.switchToAndFreeFail();
		}
	}

	/**
	 * 重新加入热点（注销后）
	 */
	public boolean connectWifi(Context context, String ssid, String password, WifiCipherType type) {
		return join(ssid);
	}

	/**
	 * 加入热点并打开短信验证码登录页
	 */
	public void connect(Context context, String ssid, String password, WifiCipherType type) {
		join(ssid);
		Intent intent = new Intent(context, LoginActivity.class);
		// Starting an activity from a non-Activity context, such as a service, needs
		// FLAG_ACTIVITY_NEW_TASK; an Activity context keeps the login screen in its own task.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/**
	 * 添加（或沿用已保存的）开放网络配置并启用它
	 */
	private boolean join(String ssid) {
		if (!mWifiManager.isWifiEnabled()) {
			mWifiManager.setWifiEnabled(true);
		}
		// Saved configurations hold SSIDs inside double quotes, so ssid abc is both matched and
		// stored as "abc".
		String quoted = "\"" + ssid + "\"";
		int netId = -1;
		List<WifiConfiguration> configs = mWifiManager.getConfiguredNetworks();
		if (configs != null) {
			// If several saved entries share the SSID, the last one in the list wins.
			for (WifiConfiguration c : configs) {
				if (quoted.equals(c.SSID)) {
					netId = c.networkId;
				}
			}
		}
		if (netId == -1) {
			WifiConfiguration config = new WifiConfiguration();
			config.SSID = quoted;
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			// addNetwork returns -1 on failure, and the next line then treats the join as not
			// enabled.
			netId = mWifiManager.addNetwork(config);
		}
		// Passing true asks the system to disable the other saved networks so this one is chosen;
		// reconnect is issued only once enabling succeeded.
		boolean enabled = netId != -1 && mWifiManager.enableNetwork(netId, true);
		if (enabled) {
			mWifiManager.reconnect();
		}
		LogUtils.LOGI(TAG, "join " + ssid + " netId=" + netId + " enabled=" + enabled);
		return enabled;
	}
}
