/*
 * Robolectric tests of Utility that cover the phone-number pattern, the APK MD5 check, today's
 * date as a yyyymmdd number, the default SSID, and which external browser opens a link. Fake
 * browsers are made by registering activities with an http VIEW filter in the shadow package
 * manager, and the preferred browser is stored in preferences through the shared application. The
 * last test drives HomeActivity's navigation WebView so that an .apk link brings up the chooser
 * dialog, ticks "set as default", picks a browser, and then checks that the next link skips the
 * dialog.
 */
package com.ralderel.jsandfree.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;

import com.ralderel.jsandfree.R;
import com.ralderel.jsandfree.Stub;
import com.ralderel.jsandfree.common.beans.SoftConfig;
import com.ralderel.jsandfree.ui.activity.HomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Calendar;

/** Utility 的规则（手机号、MD5 校验、日期、默认 SSID）和外部浏览器的选择。 */
@RunWith(RobolectricTestRunner.class)
public class UtilityTest {

	/**
	 * Package names exist only once installBrowser registers them, so each test decides which
	 * browsers are present.
	 */
	private static final String ONE = "com.example.browser.one";
	private static final String TWO = "com.example.browser.two";

	private Application app;

	@Before
	public void setUp() {
		// PreferencesUtil writes to this same application, which is how stored config and
		// default-browser values reach Utility.
		app = RuntimeEnvironment.getApplication();
	}

	@Test
	public void phoneMustBeElevenDigitsFromOne() {
		assertTrue(Utility.isPhoneMatches("13912340001"));
		assertFalse(Utility.isPhoneMatches("1391234000"));
		assertFalse(Utility.isPhoneMatches("139123400011"));
		assertFalse(Utility.isPhoneMatches("23912340001"));
		assertFalse(Utility.isPhoneMatches("1391234000a"));
		// Null must give false rather than throw.
		assertFalse(Utility.isPhoneMatches(null));
	}

	@Test
	public void apkCheckComparesMd5() {
		File apk = new File("stubs/files/andfree-2.0.apk");
		assertTrue(Utility.checkApkFile(apk, "68fad4f64e7bb3c5e41bcd0c0d266702"));
		// An upper-case digest also passes, so the comparison must ignore hex case.
		assertTrue(Utility.checkApkFile(apk, "68FAD4F64E7BB3C5E41BCD0C0D266702"));
		assertFalse(Utility.checkApkFile(apk, "68fad4f64e7bb3c5e41bcd0c0d266703"));
		assertFalse(Utility.checkApkFile(apk, ""));
		// A file that does not exist gives false instead of an exception.
		assertFalse(Utility.checkApkFile(new File("stubs/files/none.apk"), "68fad4f64e7bb3c5e41bcd0c0d266702"));
	}

	@Test
	public void dateIsTodayAsYyyymmdd() {
		Calendar c = Calendar.getInstance();
		// MONTH is zero-based, hence the +1; for example, month index 2 and day 5 give Y*10000 +
		// 305.
		long today = c.get(Calendar.YEAR) * 10000L + (c.get(Calendar.MONTH) + 1) * 100 + c.get(Calendar.DAY_OF_MONTH);
		assertEquals(today, Utility.getDate());
	}

	@Test
	public void ssidFromStoredConfigElseAndFreeAlsoWithoutContext() {
		// With nothing stored and no context, the fallback is returned.
		assertEquals("and-free", Utility.getDefaultSsid(null));
		SoftConfig config = new SoftConfig();
		config.setSsid("CMCC-FREE");
		PreferencesUtil.setSoftUpdateConfig(app, config);
		// The stored SSID is found even when the context is null, so Utility must reach
		// preferences without the argument.
		assertEquals("CMCC-FREE", Utility.getDefaultSsid(null));
		assertEquals("CMCC-FREE", Utility.getDefaultSsid(app));
	}

	@Test
	public void singleBrowserOpensAtOnceGoneDefaultIsNotUsed() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		installBrowser(ONE);
		// The saved default names a browser that is not installed, so it must be ignored; with a
		// single candidate, no chooser dialog is shown.
		PreferencesUtil.setString(app, "DEFAULT_BROWER", TWO, null);
		Utility.openBrowser(activity, view("http://portal.example:8081/a.apk"));
		assertEquals(ONE, shadowOf(activity).getNextStartedActivity().getPackage());
		assertNull(ShadowDialog.getLatestDialog());
	}

	/** 导航页里的 .apk 链接：两个浏览器都列出，勾选“设为默认”后下一个链接直接用选中的浏览器 */
	@Test
	public void navigationDownloadOffersBrowsersAndTickRemembersPick() throws Exception {
		Stub.start();
		installBrowser(ONE);
		installBrowser(TWO);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.home_tab_navigation).performClick();
		WebView web = (WebView) home.findViewById(R.id.navigation_webview);

		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://go.andfree.example/files/andfree-2.0.apk");
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView list = (ListView) dialog.findViewById(R.id.brower_dialog_content);
		assertEquals(2, list.getAdapter().getCount());
		// The adapter order is not fixed, so this finds the row holding TWO.
		int two = ((android.content.pm.ResolveInfo) list.getAdapter().getItem(0)).activityInfo.packageName.equals(TWO) ? 0 : 1;
		((CheckBox) dialog.findViewById(R.id.brower_dialog_checkbox)).setChecked(true);
		list.performItemClick(null, two, two);
		Intent opened = shadowOf(home).getNextStartedActivity();
		assertEquals(TWO, opened.getPackage());
		assertEquals("http://go.andfree.example/files/andfree-2.0.apk", opened.getDataString());
		assertFalse(dialog.isShowing());

		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://go.andfree.example/files/other.apk");
		// The same dialog is still the latest one, so no new chooser appeared and the remembered
		// pick was used.
		assertSame(dialog, ShadowDialog.getLatestDialog());
		opened = shadowOf(home).getNextStartedActivity();
		assertEquals(TWO, opened.getPackage());
		assertEquals("http://go.andfree.example/files/other.apk", opened.getDataString());
	}

	private static Intent view(String url) {
		return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
	}

	private static void installBrowser(String pkg) {
		ComponentName c = new ComponentName(pkg, pkg + ".Main");
		org.robolectric.shadows.ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		// Adds the filter with CATEGORY_DEFAULT so the activity resolves for implicit ACTION_VIEW
		// http intents, as the view helper builds; the checked exception is rethrown as an
		// AssertionError to fail the test.
		pm.addActivityIfNotPresent(c);
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataScheme("http");
		try {
			pm.addIntentFilterForActivity(c, filter);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
