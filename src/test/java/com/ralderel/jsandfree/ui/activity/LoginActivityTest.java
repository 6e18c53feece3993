/*
 * Drives the login flow under Robolectric against the server that Stub.start brings up before each
 * test. The tests cover input checks that answer with toasts, and an SMS-code login that stores
 * the account and remaining time and then goes through the advert page to the surf countdown. They
 * also cover a rejected code and a one-tap login whose day is used up. The helpers set text by
 * view id, click by view id and read the latest toast. HomeActivity is built before the login and
 * read again after the advert page has closed.
 */
package com.ralderel.jsandfree.ui.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralderel.jsandfree.R;
import com.ralderel.jsandfree.Stub;
import com.ralderel.jsandfree.util.PreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** 短信验证码登录（LoginActivity）及冲浪页的一键登录，对着桩服务器。 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	@Before
	public void setUp() throws Exception {
		Stub.start();
	}

	private static String toast() {
		// String.valueOf turns a missing toast into the text "null", so the equals checks fail
		// instead of throwing.
		return String.valueOf(ShadowToast.getTextOfLatestToast());
	}

	private static void type(LoginActivity login, int id, String text) {
		((TextView) login.findViewById(id)).setText(text);
	}

	private static void click(android.app.Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	@Test
	public void refusesEmptyAndBadPhone() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// With the phone field still empty, asking for a code must give the phone-number hint.
		click(login, R.id.identifying_code_btn);
		assertEquals(login.getString(R.string.string_login_phonenum_hint), toast());
		// Five digits is not accepted as a mobile number.
		type(login, R.id.phone_num_edt, "12345");
		click(login, R.id.identifying_code_btn);
		assertEquals(login.getString(R.string.string_feedback_mobile_text), toast());
		// The number is well formed but no code has been typed, so login gives the code hint.
		type(login, R.id.phone_num_edt, "13700000001");
		click(login, R.id.login_btn);
		assertEquals(login.getString(R.string.string_login_identifying_code_hint), toast());
	}

	@Test
	public void smsCodeLogsInAndSurfShowsAccountAndTime() throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		String mobile = "13700000002";
		type(login, R.id.phone_num_edt, mobile);
		click(login, R.id.identifying_code_btn);
		// The code is taken from Stub for this number. The toast wait that follows confirms that
		// the code request itself succeeded.
		String code = Stub.smsCode(mobile);
		Stub.waitUntil(() -> toast().equals(login.getString(R.string.string_login_identifying_code_success)));

		type(login, R.id.identifying_code_edt, code);
		click(login, R.id.login_btn);
		// Login counts as done once an activity start is queued. peek leaves the start in the
		// queue for getNextStartedActivity below.
		Stub.waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
		// A successful login must persist both the number and the remaining time before
		// LoginActivity finishes.
		assertEquals(mobile, PreferencesUtil.getString(login, "WLAN_PHONENUM", null));
		assertEquals(7200, PreferencesUtil.getLong(login, "REMAINING_TIME", null));
		assertTrue(login.isFinishing());

		// 广告页停留 6 秒后关闭，冲浪页显示账号和剩余时间 119:59
		Intent advert = shadowOf(login).getNextStartedActivity();
		assertEquals(AdvertActivity.class.getName(), advert.getComponent().getClassName());
		ActivityController<AdvertActivity> page = Robolectric.buildActivity(AdvertActivity.class, advert).setup();
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(7));
		Stub.waitUntil(() -> page.get().isFinishing());
		String account = ((TextView) home.findViewById(R.id.account_info)).getText().toString();
		assertTrue(account, account.endsWith(mobile));
		// The countdown view's first child holds one ImageView per character, so six children fit
		// three minute digits, a separator and two second digits.
		ViewGroup digits = (ViewGroup) ((ViewGroup) home.findViewById(R.id.countdowntimer)).getChildAt(0);
		assertEquals(6, digits.getChildCount());
		// The leading minute digit must be drawn from countdown_time_1.
		assertEquals(R.drawable.countdown_time_1,
				shadowOf(((ImageView) digits.getChildAt(0)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void wrongCodeShowsPortalMessage() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		String mobile = "13700000003";
		type(login, R.id.phone_num_edt, mobile);
		click(login, R.id.identifying_code_btn);
		String code = Stub.smsCode(mobile);
		// Picks a code that always differs from the real one: 222222 when the real code happens to
		// be 111111, and 111111 otherwise.
		type(login, R.id.identifying_code_edt, code.equals("111111") ? "222222" : "111111");
		click(login, R.id.login_btn);
		Stub.waitUntil(() -> toast().equals("验证码错误或已过期"));
		// A failed login must not leave the number stored as the account.
		assertNotEquals(mobile, PreferencesUtil.getString(login, "WLAN_PHONENUM", null));
	}

	@Test
	public void usedUpDayShowsTimeOutState() {
		// 数据文件里今日时长已用完的用户，点连接走一键登录
		PreferencesUtil.setString(org.robolectric.RuntimeEnvironment.getApplication(), "WLAN_PHONENUM", "13900000009", null);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		click(home, R.id.to_connect_img);
		TextView status = (TextView) home.findViewById(R.id.status_current_ssid);
		// contentEquals compares with the CharSequence that the TextView holds. The status must
		// reach the time-out text, and the toast must name the used-up day.
		Stub.waitUntil(() -> home.getString(R.string.connecting_wifi_isout).contentEquals(status.getText()));
		assertEquals(home.getString(R.string.connecting_wifi_isout_today), toast());
	}
}
