/*
 * Opens HomeActivity's settings tab against Stub and checks its rows: the update check, the
 * notification checkbox, the launcher shortcut, the Volley disk cache line with its clearing, and
 * exit. Helpers set the package's versionCode in the shadow package manager, read the notification
 * preference, and look for a text among the dialogs still showing. A further helper sets the
 * connected SSID. The confirm buttons of the cache and exit dialogs are both reached by the id
 * cache_confirm.
 */
package com.ralderel.jsandfree.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.android.volley.Cache;
import com.android.volley.toolbox.DiskBasedCache;
import com.ralderel.jsandfree.R;
import com.ralderel.jsandfree.Stub;
import com.ralderel.jsandfree.ui.activity.HomeActivity;
import com.ralderel.jsandfree.util.MySingleton;
import com.ralderel.jsandfree.util.PreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.util.Locale;

/** 设置页（HomeActivity 的设置标签）：检查更新、消息开关、快捷方式、缓存、退出。 */
@RunWith(RobolectricTestRunner.class)
public class SettingFragmentTest {

	@Before
	public void setUp() throws Exception {
		Stub.start();
	}

	private HomeActivity openSettings() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.home_tab_setting).performClick();
		return home;
	}

	private static void setVersionCode(int code) {
		String name = RuntimeEnvironment.getApplication().getPackageName();
		// The mutable PackageInfo is the one the app reads back, so this sets the client version
		// that the update check compares.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo(name).versionCode = code;
	}

	private static boolean notificationOn() {
		return PreferencesUtil.isNeedNotification(RuntimeEnvironment.getApplication(),
				"IS_NEED_NOTIFICATION", "ANDFREE_SP_MAIN");
	}

	/** 已显示的对话框里 id 的文字是否为 text */
	private static boolean dialogShows(int id, String text) {
		// Every dialog shown so far is scanned, but only dialogs still showing count.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			View view = dialog.findViewById(id);
			if (dialog.isShowing() && view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
				return true;
			}
		}
		return false;
	}

	private static void connectTo(String ssid) {
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(ssid);
		shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.WIFI_SERVICE))
				.setConnectionInfo(info);
	}

	@Test
	public void updateCheckShowsLatestOrUpdateDialogAndLeavesNotificationAlone() {
		// 桩服务器的版本是 20：客户端也是 20 时没有更新
		setVersionCode(20);
		HomeActivity home = openSettings();
		// The test waits for the soft config to arrive before pressing the update check.
		Stub.waitUntil(() -> "and-free".equals(PreferencesUtil.getSoftConfig(home).getSsid()));
		// Neither update outcome may change the notification setting, so its value here is kept as
		// the baseline.
		boolean before = notificationOn();
		CheckBox box = (CheckBox) home.findViewById(R.id.cb);

		home.findViewById(R.id.check_for_new_version_layout).performClick();
		Stub.waitUntil(() -> dialogShows(R.id.error_dialog_content, home.getString(R.string.softupdate_lasted)));
		assertEquals(before, notificationOn());
		assertEquals(before, box.isChecked());

		// A client version of 1 is below the server's 20, so the update dialog titled 2.0 appears.
		setVersionCode(1);
		home.findViewById(R.id.check_for_new_version_layout).performClick();
		Stub.waitUntil(() -> dialogShows(R.id.soft_title, "2.0"));
		assertEquals(before, notificationOn());
		assertEquals(before, box.isChecked());
	}

	@Test
	public void notificationBoxFlipsTheSetting() {
		HomeActivity home = openSettings();
		CheckBox box = (CheckBox) home.findViewById(R.id.cb);
		// The box and the stored flag start on and then flip together with each click.
		assertTrue(box.isChecked() && notificationOn());

		box.performClick();
		assertFalse(box.isChecked() || notificationOn());
		box.performClick();
		assertTrue(box.isChecked() && notificationOn());
	}

	@Test
	public void shortcutIsBroadcastOnceThenToasts() {
		HomeActivity home = openSettings();
		View shortcut = home.findViewById(R.id.create_shortcut_layout);

		// The two taps give exactly one INSTALL_SHORTCUT broadcast, and the latest toast is the
		// shortcut text.
		shortcut.performClick();
		shortcut.performClick();
		long sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.map(Intent::getAction).filter("com.android.launcher.action.INSTALL_SHORTCUT"::equals).count();
		assertEquals(1, sent);
		assertEquals(home.getString(R.string.shortcut_text), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void cacheLineShowsVolleyCacheSizeAndClearEmptiesIt() {
		// The entry is written into the directory named by MySingleton.DEFAULT_CACHE_DIR, so the
		// settings line counts it.
		File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), MySingleton.DEFAULT_CACHE_DIR);
		DiskBasedCache volley = new DiskBasedCache(dir);
		volley.initialize();
		Cache.Entry entry = new Cache.Entry();
		// The expected size is summed from the files on disk rather than taken from the 3000 data
		// bytes.
		entry.data = new byte[3000];
		volley.put("http://go.andfree.example/files/ad_home_1.png", entry);

		HomeActivity home = openSettings();
		long size = 0;
		for (File f : dir.listFiles()) {
			size += f.length();
		}
		// Kilobytes to two decimals with a K suffix. Locale.US forces a dot, so 3100 bytes would
		// read 3.03K.
		String shown = String.format(Locale.US, "%.2fK", size / 1024.0);
		TextView line = (TextView) home.findViewById(R.id.tv);
		assertEquals(shown, line.getText().toString());

		home.findViewById(R.id.cache_layout).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.cache_confirm).performClick();
		assertEquals(0, dir.listFiles().length);
		// After clearing, the directory is empty and the line reads 0B. The toast names the amount
		// that was shown.
		assertEquals("0B", line.getText().toString());
		assertTrue(ShadowToast.getTextOfLatestToast().contains(shown));

		// 空缓存只提示，不再弹框
		Dialog cleared = ShadowDialog.getLatestDialog();
		home.findViewById(R.id.cache_layout).performClick();
		assertEquals(home.getString(R.string.dialog_cache_nodata), ShadowToast.getTextOfLatestToast());
		assertEquals(cleared, ShadowDialog.getLatestDialog());
	}

	@Test
	public void exitLogsOutThroughPortalOnAndFreeElseJustCloses() throws Exception {
		// This host is logged in at the portal first, so there is a session to end. A probe of 200
		// means it passes the gateway.
		String reply = Stub.post("/sec_auth", "username=13800000001");
		assertTrue(reply, reply.contains("\"OK\""));
		assertEquals(200, Stub.probe());
		PreferencesUtil.setString(RuntimeEnvironment.getApplication(), "WLAN_AC_NAME", "andfree-ac-01", null);

		// 其他网络：直接关闭，门户上的会话还在
		connectTo("OtherNet");
		HomeActivity other = openSettings();
		other.findViewById(R.id.exist_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.cache_confirm).performClick();
		assertTrue(other.isFinishing());
		// On another SSID the app just finishes, and the portal session survives.
		assertEquals(200, Stub.probe());

		// and-free：经门户下线后关闭
		connectTo("and-free");
		HomeActivity home = openSettings();
		home.findViewById(R.id.exist_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.cache_confirm).performClick();
		Stub.waitUntil(home::isFinishing);
		// On and-free, exit goes through the portal, and the probe falls back to 302.
		assertEquals(302, Stub.probe());
	}
}
