/*
 * Runs one shared check over three WebView screens: the navigation tab in HomeActivity, and the
 * two browser activities opened with an ADV_URL extra. checkPage confirms the loaded URL and that
 * a load error swaps in the error layout. It also confirms that refresh reloads the same URL, that
 * a download leaves as ACTION_VIEW on the file's URI, and that a non-http scheme is opened
 * outside. Only the navigation test starts Stub. The last test checks how BrowserActivity reacts
 * to page titles.
 */
package com.ralderel.jsandfree.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebViewClient;

import com.ralderel.jsandfree.R;
import com.ralderel.jsandfree.Stub;
import com.ralderel.jsandfree.ui.custom.CustomWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.util.Arrays;

/** 导航页、BrowserActivity、BrowserWebActivity：载入地址，出错显示错误页、重新加载恢复，下载交给系统。 */
@RunWith(RobolectricTestRunner.class)
public class WebViewScreensTest {

	private static final String APK = "http://go.andfree.example/files/andfree-2.0.apk";
	private static final String VIDEO = "sohuvideo://action.cmd?vid=1";

	@Test
	public void navigationTabLoadsNavUrl() throws Exception {
		Stub.start();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.home_tab_navigation).performClick();
		checkPage(home, "http://portal.example:8081/nav/success.html");
	}

	@Test
	public void browsersLoadAdvUrl() {
		String url = "http://portal.example:8081/ad/home1.html";
		for (Class<? extends Activity> type : Arrays.asList(BrowserActivity.class, BrowserWebActivity.class)) {
			Intent intent = new Intent().putExtra("ADV_URL", url);
			// The same extra name and URL go to each activity, so a single checkPage call covers
			// both classes.
			checkPage(Robolectric.buildActivity(type, intent).setup().get(), url);
		}
	}

	/**
	 * Each screen must use the ids navigation_webview, error_layout and error_refresh for this
	 * helper to find its views.
	 */
	private static void checkPage(Activity activity, String url) {
		CustomWebView web = (CustomWebView) activity.findViewById(R.id.navigation_webview);
		ShadowWebView shadow = shadowOf(web);
		assertEquals(url, shadow.getLastLoadedUrl());

		View error = activity.findViewById(R.id.error_layout);
		shadow.getWebViewClient().onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "no host", url);
		assertEquals(View.VISIBLE, error.getVisibility());
		assertEquals(View.GONE, web.getVisibility());
		activity.findViewById(R.id.error_refresh).performClick();
		assertEquals(View.GONE, error.getVisibility());
		assertEquals(View.VISIBLE, web.getVisibility());
		// The reload must request the original URL again.
		assertEquals(url, shadow.getLastLoadedUrl());

		// Starts queued during setup are dropped, so the next read returns the download's intent.
		shadowOf(activity).clearNextStartedActivities();
		shadow.getDownloadListener().onDownloadStart(APK, "ua", "", "application/vnd.android.package-archive", 1);
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.parse(APK), view.getData());

		// 视频协议的链接交给外部应用
		shadow.getWebViewClient().shouldOverrideUrlLoading(web, VIDEO);
		assertEquals(Uri.parse(VIDEO), shadowOf(activity).getNextStartedActivity().getData());
	}

	@Test
	public void browserOpensOnlyHttpErrorPagesOutside() {
		BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class).setup().get();
		CustomWebView web = (CustomWebView) browser.findViewById(R.id.navigation_webview);
		// Starts from setup are cleared, so null below means the first title started nothing.
		shadowOf(browser).clearNextStartedActivities();
		shadowOf(web).getWebChromeClient().onReceivedTitle(web, "4G 资讯");
		assertNull(shadowOf(browser).getNextStartedActivity());
		shadowOf(web).getWebChromeClient().onReceivedTitle(web, "404 Not Found");
		// An ordinary title starts nothing, while a 404 Not Found title opens the WebView's
		// current URL in another activity.
		assertEquals(Uri.parse(web.getUrl()), shadowOf(browser).getNextStartedActivity().getData());
	}
}
