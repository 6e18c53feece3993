/*
 * Covers the surf tab's connection states, background login, account actions, countdown and
 * offline banner taps against Stub, using shadow WiFi, connectivity and notification services.
 * setUp turns WiFi on and makes BitmapFactory reject invalid image data. Helpers shape the device
 * (connectTo, scan), prepare the portal (knownUser, online) and open HomeActivity (homeOnAndFree).
 * runSurfService runs the service that the surf page asked for, and status, needsLogin and
 * countdown read the screen back. Stub.probe returns 200 when this host passes the gateway and 302
 * when it does not.
 */
package com.ralderel.jsandfree.ui.fragment;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralderel.jsandfree.R;
import com.ralderel.jsandfree.Stub;
import com.ralderel.jsandfree.common.event.SurfUIEvent;
import com.ralderel.jsandfree.common.provider.BusProvider;
import com.ralderel.jsandfree.common.service.AndFreeService;
import com.ralderel.jsandfree.ui.activity.AdvertActivity;
import com.ralderel.jsandfree.ui.activity.BrowserActivity;
import com.ralderel.jsandfree.ui.activity.HomeActivity;
import com.ralderel.jsandfree.ui.activity.LoginActivity;
import com.ralderel.jsandfree.ui.custom.HeadPhotoViewPager;
import com.ralderel.jsandfree.util.PreferencesUtil;
import com.ralderel.jsandfree.util.Utility;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** 冲浪页的 WiFi 状态、后台自动登录、一键登录、注销/切换账号、剩余时间和离线时的轮播（对着桩服务器）。 */
@RunWith(RobolectricTestRunner.class)
public class SurfWifiTest {

	/**
	 * Both fields are set in setUp and read by the tests and helpers.
	 */
	private Application app;
	private WifiManager wifi;

	@Before
	public void setUp() throws Exception {
		Stub.start();
		// 网关把未认证的探测转到门户页面：那不是图片
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		app = RuntimeEnvironment.getApplication();
		wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		wifi.setWifiEnabled(true);
	}

	@Test
	public void wifiOffShowsWifiOffState() {
		wifi.setWifiEnabled(false);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		runSurfService(home);
		Stub.waitUntil(() -> status(home).equals(home.getString(R.string.string_tab_surf_wifi_closed)));
		assertEquals(View.VISIBLE, home.findViewById(R.id.unconnect_img).getVisibility());
	}

	@Test
	public void newUserServiceJoinsAndFreeAndConnectOpensLogin() {
		// WiFi 打开但未连接，扫描列表里有 and-free
		connectTo(null);
		// WiFi is on but not connected, with and-free among the scan results.
		shadowOf(wifi).setScanResults(Arrays.asList(scan("CMCC"), scan("and-free")));
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		runSurfService(home);
		Stub.waitUntil(() -> status(home).equals(needsLogin(home)));
		// The first value of the pair is the enabled network id. Its configuration stores the SSID
		// in quotes.
		int netId = shadowOf(wifi).getLastEnabledNetwork().first;
		assertEquals("\"and-free\"", shadowOf(wifi).getWifiConfiguration(netId).SSID);

		home.findViewById(R.id.to_connect_img).performClick();
		Stub.waitUntil(() -> started(home, LoginActivity.class) != null);
	}

	@Test
	public void loggedInTodayBackgroundScanLogsInAndNotifiesConnected() throws Exception {
		String mobile = "13912340002";
		knownUser(mobile);
		PreferencesUtil.setString(app, "WLAN_PHONENUM", mobile, null);
		// LOGIN_WIFI holds today's date, so this number counts as logged in today.
		PreferencesUtil.setLongTime(app, "LOGIN_WIFI", Utility.getDate(), null);
		connectTo("and-free");
		// The service is started directly with the scan action, with no activity involved.
		Robolectric.buildService(AndFreeService.class,
				new Intent(app, AndFreeService.class).setAction("com.andfree.auto.scannssid")).create().startCommand(0, 1);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		String connected = app.getString(R.string.string_tab_surf_connected_andfree_surfable_prefix);
		// Notification 0 must carry the connected title and be both ongoing and not clearable. A
		// probe of 200 then shows the automatic login passed the gateway.
		Stub.waitUntil(() -> shadowOf(nm).getNotification(0) != null
				&& connected.equals(shadowOf(nm).getNotification(0).extras.getString(Notification.EXTRA_TITLE)));
		assertEquals(Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR, shadowOf(nm).getNotification(0).flags);
		assertEquals(200, Stub.probe());
	}

	@Test
	public void oneTapLoginShowsAdvertOnceThenCountdownThenNavigation() throws Exception {
		String mobile = "13912340003";
		HomeActivity home = homeOnAndFree(mobile, false);
		home.findViewById(R.id.to_connect_img).performClick();
		TextView account = (TextView) home.findViewById(R.id.account_info);
		// The test waits for both the account line and the static SurfFragment.isLogin flag.
		// LOGIN_WIFI must then hold today's date.
		Stub.waitUntil(() -> account.getText().toString().endsWith(mobile) && SurfFragment.isLogin);
		assertEquals(Utility.getDate(), PreferencesUtil.getLongTime(app, "LOGIN_WIFI", null));

		List<Intent> adverts = new ArrayList<>();
		// Drains every queued start but counts only AdvertActivity, which must be started exactly
		// once.
		for (Intent i; (i = shadowOf(home).getNextStartedActivity()) != null; ) {
			if (AdvertActivity.class.getName().equals(i.getComponent().getClassName())) {
				adverts.add(i);
			}
		}
		assertEquals(1, adverts.size());

		// 剩余时间在走
		String before = countdown(home);
		// The countdown reads three minute digits, a colon and two second digits. Two seconds of
		// looper time must change it.
		assertTrue(before, before.matches("\\d{3}:\\d{2}"));
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertNotEquals(before, countdown(home));

		// 广告页 6 秒后关闭，再过 5 秒跳到导航页
		Activity page = Robolectric.buildActivity(AdvertActivity.class, adverts.get(0)).setup().get();
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(7));
		assertTrue(page.isFinishing());
		// jump_tongv is visible once the advert has closed. After seven more seconds the
		// navigation WebView exists.
		assertEquals(View.VISIBLE, home.findViewById(R.id.jump_tongv).getVisibility());
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(7));
		assertNotNull(home.findViewById(R.id.navigation_webview));
	}

	@Test
	public void logOutBringsBackNeedsLoginAndGatewayBlocks() throws Exception {
		String mobile = "13912340004";
		HomeActivity home = homeOnAndFree(mobile, true);
		runSurfService(home);
		TextView account = (TextView) home.findViewById(R.id.account_info);
		Stub.waitUntil(() -> account.getText().toString().endsWith(mobile));

		home.findViewById(R.id.connectedandfree_img).performClick();
		// The confirm button of the logout dialog. The host is then blocked (302) and LOGIN_WIFI
		// is reset to 0.
		ShadowDialog.getLatestDialog().findViewById(R.id.cache_confirm).performClick();
		Stub.waitUntil(() -> status(home).equals(needsLogin(home)));
		assertEquals(302, Stub.probe());
		assertEquals(0, PreferencesUtil.getLongTime(app, "LOGIN_WIFI", null));
		// 注销不是切换账号：账号留着，不打开登录页
		assertEquals(mobile, PreferencesUtil.getString(app, "WLAN_PHONENUM", null));
		assertNull(started(home, LoginActivity.class));
	}

	@Test
	public void switchAccountOpensLoginWithAccountCleared() throws Exception {
		String mobile = "13912340005";
		HomeActivity home = homeOnAndFree(mobile, true);
		home.findViewById(R.id.account_switch).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.cache_confirm).performClick();
		Stub.waitUntil(() -> started(home, LoginActivity.class) != null);
		// Switching account stores the number as an empty string and also ends the portal session.
		assertEquals("", PreferencesUtil.getString(app, "WLAN_PHONENUM", null));
		assertEquals(302, Stub.probe());
	}

	@Test
	public void usedUpRemainingTimeShowsTimeOutState() {
		PreferencesUtil.setString(app, "WLAN_PHONENUM", "13912340006", null);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// 登录时记下的认证时刻和剩余 3 秒，随后服务报告已上网
		PreferencesUtil.setLong(app, "PORTAL_TIME", System.currentTimeMillis(), null);
		// PORTAL_TIME is now and 3 is left. The posted type-4 event is handled on the next idle,
		// so the display reads 00:02, then 00:01 one second later, and the time-out status after
		// three more.
		PreferencesUtil.setLong(app, "REMAINING_TIME", 3, null);
		SurfUIEvent online = new SurfUIEvent();
		online.type = 4;
		BusProvider.getEventBusInstance().post(online);
		shadowOf(getMainLooper()).idle();
		assertEquals("00:02", countdown(home));
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("00:01", countdown(home));
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(home.getString(R.string.connecting_wifi_isout), status(home));
	}

	@Test
	public void bannerTapOfflineOnAndFreeLogsInFirst() throws Exception {
		String mobile = "13912340007";
		HomeActivity home = homeOnAndFree(mobile, false);
		HeadPhotoViewPager pager = (HeadPhotoViewPager) home.findViewById(R.id.adv_headerphoto_viewpager);
		Stub.waitUntil(() -> pager.getAdapter().getCount() == 2);
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Offline state: no active network and the static flag false. The tap must log in at the
		// portal first (probe 200) and then open BrowserActivity.
		shadowOf(cm).setActiveNetworkInfo(null);
		HomeActivity.ISNETAVAILABLE = false;

		pager.setCurrentItem(0, false);
		tap(pager);
		Stub.waitUntil(() -> started(home, BrowserActivity.class) != null);
		assertEquals(200, Stub.probe());
	}

	/** 冲浪页请求的后台服务（com.andfree.start.from.surf）在此运行 */
	private void runSurfService(HomeActivity home) {
		// Started services are drained until the surf action is found. The test fails if none
		// matches, and starts before the match are discarded.
		for (Intent i; (i = shadowOf(home).getNextStartedService()) != null; ) {
			if ("com.andfree.start.from.surf".equals(i.getAction())) {
				Robolectric.buildService(AndFreeService.class, i).create().startCommand(0, 1);
				return;
			}
		}
		throw new AssertionError("Surf did not start AndFreeService");
	}

	/** 当前连接的热点（null：WiFi 开着但没连上） */
	private void connectTo(String ssid) {
		WifiInfo info = ShadowWifiInfo.newInstance();
		if (ssid == null) {
			// Without an SSID the info gets RSSI -200. With an SSID it gets RSSI -50 plus a
			// connected WiFi NetworkInfo.
			shadowOf(info).setRssi(-200);
		} else {
			shadowOf(info).setSSID(ssid);
			shadowOf(info).setRssi(-50);
			ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
			shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
					NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		}
		shadowOf(wifi).setConnectionInfo(info);
	}

	private static ScanResult scan(String ssid) {
		ScanResult r = new ScanResult();
		r.SSID = ssid;
		return r;
	}

	private static String status(Activity home) {
		return ((TextView) home.findViewById(R.id.status_current_ssid)).getText().toString();
	}

	private static String needsLogin(Activity home) {
		// Built from the same three strings and separator that the surf page joins.
		return home.getString(R.string.string_tab_surf_check_andfree) + home.getString(R.string.string_tab_surf_sep)
				+ home.getString(R.string.string_tab_surf_connected_andfree_needlogin_suffix);
	}

	/** 倒计时显示的数字，如 "119:58" */
	private static String countdown(Activity home) {
		ViewGroup digits = (ViewGroup) ((ViewGroup) home.findViewById(R.id.countdowntimer)).getChildAt(0);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < digits.getChildCount(); i++) {
			// Each image's resource entry name gives one character: its last letter, or ":" when
			// the name ends in separator. For example countdown_time_1 gives 1.
			int id = shadowOf(((ImageView) digits.getChildAt(i)).getDrawable()).getCreatedFromResId();
			String name = home.getResources().getResourceEntryName(id);
			sb.append(name.endsWith("separator") ? ":" : name.substring(name.length() - 1));
		}
		return sb.toString();
	}

	private static Intent started(Activity activity, Class<?> type) {
		// Consumes queued starts up to and including the first match, so starts before it are lost
		// to later reads.
		for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
			if (type.getName().equals(i.getComponent().getClassName())) {
				return i;
			}
		}
		return null;
	}

	private static void tap(View view) {
		// Down and up both land at the view's centre.
		int x = view.getWidth() / 2, y = view.getHeight() / 2;
		for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
			long now = SystemClock.uptimeMillis();
			MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
			view.dispatchTouchEvent(event);
			event.recycle();
		}
	}

	/** 已认识的号码无验证码登录门户，本机通过网关 */
	private static void online(String mobile) throws Exception {
		// Only a username is sent, with no token. The check expects an OK reply for a number the
		// portal already knows.
		String reply = Stub.post("/sec_auth", "username=" + mobile);
		assertTrue(reply, reply.contains("\"OK\""));
	}

	/** 门户认识的号码存为本机账号、连上 and-free 后打开首页；online 时本机已在门户登录 */
	private HomeActivity homeOnAndFree(String mobile, boolean online) throws Exception {
		// knownUser leaves the host logged out, and online logs it back in when asked. The account
		// and WiFi are both set before HomeActivity is built, so the activity starts in that
		// state.
		knownUser(mobile);
		if (online) {
			online(mobile);
		}
		PreferencesUtil.setString(app, "WLAN_PHONENUM", mobile, null);
		connectTo("and-free");
		return Robolectric.buildActivity(HomeActivity.class).setup().get();
	}

	/** 以短信验证码登录一次让门户认识该号码，再下线：本机仍未认证 */
	private static void knownUser(String mobile) throws Exception {
		// Asks for an SMS code, then logs in with it. Logging out and probing 302 confirms the
		// host is unauthenticated again.
		Stub.post("/tokensms", "mobile=" + mobile);
		String reply = Stub.post("/sec_auth", "username=" + mobile + "&token=" + Stub.smsCode(mobile));
		assertTrue(reply, reply.contains("\"OK\""));
		Stub.post("/logout", "");
		assertEquals(302, Stub.probe());
	}
}
