/*
 * Checks the start-up screens without any server. It covers the splash timer and skip button, tab
 * switching between the four fragments (including the offline refusal), the About title's version
 * and the Protocol page's error view. Time moves only through the main looper's idleFor, so timers
 * fire at exact points. shown() idles the looper before scanning fragments, so the transactions
 * that a tab click queues have already run.
 */
package com.ralderel.jsandfree.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.ralderel.jsandfree.R;
import com.ralderel.jsandfree.ui.fragment.DiscoverFragment;
import com.ralderel.jsandfree.ui.fragment.NavigationFragment;
import com.ralderel.jsandfree.ui.fragment.SettingFragment;
import com.ralderel.jsandfree.ui.fragment.SurfFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Launch, tabs, About and Protocol (jobs 1, 3, 18). */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void splashPassesToHomeAfterThreeSecondsOrOnSkip() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// 2900 ms is just short of the three-second timer, so nothing has started yet. The extra
		// 200 ms crosses it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
		assertNull(shadowOf(splash).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals(HomeActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertTrue(splash.isFinishing());

		// With a fresh splash, Skip starts Home at once. Idling 3100 ms afterwards proves that the
		// timer was cancelled, because a second Home start would otherwise be queued.
		splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		splash.findViewById(R.id.skip).performClick();
		assertEquals(HomeActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertTrue(splash.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
		assertNull("the timer no longer opens Home", shadowOf(splash).getNextStartedActivity());

		// 转屏重建：只有新的闪屏打开首页一次
		Robolectric.buildActivity(SplashActivity.class).setup().recreate();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
		assertEquals(HomeActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertNull(shadowOf(splash).getNextStartedActivity());
	}

	@Test
	public void eachTabShowsItsFragmentAndOfflineTabsToast() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		assertTrue(shown(home) instanceof SurfFragment);
		home.findViewById(R.id.home_tab_navigation).performClick();
		assertTrue(shown(home) instanceof NavigationFragment);
		home.findViewById(R.id.home_tab_discover).performClick();
		assertTrue(shown(home) instanceof DiscoverFragment);
		home.findViewById(R.id.home_tab_setting).performClick();
		assertTrue(shown(home) instanceof SettingFragment);
		home.findViewById(R.id.home_tab_surf).performClick();
		assertTrue(shown(home) instanceof SurfFragment);

		// Offline state needs both a null active network and the static ISNETAVAILABLE flag. The
		// flag is shared by every test in the process, so the finally block restores it.
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(android.net.ConnectivityManager.class))
				.setActiveNetworkInfo(null);
		HomeActivity.ISNETAVAILABLE = false;
		try {
			String offline = home.getString(R.string.net_unavaliable);
			home.findViewById(R.id.home_tab_navigation).performClick();
			assertEquals(offline, ShadowToast.getTextOfLatestToast());
			// Offline, the Navigation and Discover tabs only toast, and Surf stays the visible
			// fragment.
			assertTrue(shown(home) instanceof SurfFragment);
			// Clearing the toasts first means the next check cannot pass on the toast left by the
			// Navigation tap.
			ShadowToast.reset();
			home.findViewById(R.id.home_tab_discover).performClick();
			assertEquals(offline, ShadowToast.getTextOfLatestToast());
			assertTrue(shown(home) instanceof SurfFragment);
		} finally {
			HomeActivity.ISNETAVAILABLE = true;
		}
	}

	@Test
	public void aboutShowsTheManifestsVersionName() throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.home_tab_setting).performClick();
		home.findViewById(R.id.about_layout).performClick();
		Intent about = shadowOf(home).getNextStartedActivity();
		AboutActivity activity = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
		// The expected version comes from the package manager, so the check follows the manifest
		// value.
		String versionName = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
		String title = ((TextView) activity.findViewById(R.id.about_software_title)).getText().toString();
		assertTrue(title, title.contains(versionName));
	}

	@Test
	public void protocolShowsErrorLayoutThatReloadClears() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.login_user_protocol).performClick();
		Intent protocol = shadowOf(login).getNextStartedActivity();
		ProtocolActivity activity = Robolectric.buildActivity(ProtocolActivity.class, protocol).setup().get();
		WebView web = activity.findViewById(R.id.protocol_webview);
		String url = shadowOf(web).getLastLoadedUrl();
		assertTrue(url, url.endsWith("agreements.html"));
		// A simulated load failure must show the error layout. The refresh button must then hide
		// it and show the WebView again.
		shadowOf(web).getWebViewClient().onReceivedError(web, -2, "offline", url);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.error_layout).getVisibility());
		activity.findViewById(R.id.error_refresh).performClick();
		assertEquals(View.GONE, activity.findViewById(R.id.error_layout).getVisibility());
		assertEquals(View.VISIBLE, web.getVisibility());
	}

	/**
	 * Returns the first visible fragment, or null if none is visible. Null entries in the fragment
	 * list are skipped.
	 */
	private static Fragment shown(HomeActivity home) {
		shadowOf(Looper.getMainLooper()).idle();
		for (Fragment f : home.getSupportFragmentManager().getFragments()) {
			if (f != null && f.isVisible()) {
				return f;
			}
		}
		return null;
	}
}
