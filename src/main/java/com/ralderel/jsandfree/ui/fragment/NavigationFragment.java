/*
 * Navigation page shown in a web view. initView configures the view, takes the start address from
 * a stored preference when one is set, and loads it. mWebViewClient routes link clicks: it keeps
 * only the home address inside this view and hands other addresses to BrowserActivity or an
 * outside browser. Load and SSL errors swap the web view for an error layout, and the reload
 * button or the popup's refresh action swaps it back and reloads the current address. The host
 * activity is expected to forward back-key presses to onKeyDown, which steps back through the page
 * history.
 */
package com.ralderel.jsandfree.ui.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralderel.jsandfree.R;
import com.ralderel.jsandfree.common.dialog.BrowserPopWindow;
import com.ralderel.jsandfree.ui.activity.BrowserActivity;
import com.ralderel.jsandfree.ui.custom.CustomWebView;
import com.ralderel.jsandfree.util.LogUtils;
import com.ralderel.jsandfree.util.PreferencesUtil;
import com.ralderel.jsandfree.util.Utility;

public class NavigationFragment extends BaseFragment implements BrowserPopWindow.Refresh,
		BrowserPopWindow.OtherBrowser {

	
	private static final String TAG = NavigationFragment.class
			.getSimpleName();
	/**
	 * Default start address, replaced in initView by the stored preference when that is not empty.
	 */
	private String navigation_url = "http://portal.example:8081/nav/success.html";
	/**
	 * The one address that shouldOverrideUrlLoading lets load inside this view.
	 */
	private String homeUrl = "http://go.10086.cn/hao/indexDefault.do?coc=YOUR_COC_ID";
	private CustomWebView mCustomWebView;
	private WebSettings mWebSettings;
	private RelativeLayout errorLayout;
	private RelativeLayout reload;
	private TextView titleTV;
	private ProgressBar pb;
	private ImageView refresh;
	private ImageView back;

	
	private BrowserPopWindow popWindow;

	public static NavigationFragment newInstance(Bundle data) {

		NavigationFragment mNavigationFragment = new NavigationFragment();
		if (null != data) {
			mNavigationFragment.setArguments(data);
		}
		return mNavigationFragment;

	}

	@Override
	public void doOtherBrowser() {
		// Hands the current page address to an outside browser through Utility.openBrowser, then
		// closes the popup.
		Uri uri = Uri.parse(mCustomWebView.getUrl());
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		Utility.openBrowser(getActivity(), intent);
		popWindow.dismissPopupWindow();
	}

	@Override
	public void doRefresh() {
		// Same steps as the error_refresh click, plus closing the popup.
		errorLayout.setVisibility(View.GONE);
		mCustomWebView.setVisibility(View.VISIBLE);
		mCustomWebView.loadUrl(mCustomWebView.getUrl());
		popWindow.dismissPopupWindow();
	}

	@Override
	@SuppressLint("SetJavaScriptEnabled")
	protected void initView(View view) {

		// The popup reports menu choices back through doRefresh and doOtherBrowser.
		popWindow = new BrowserPopWindow(getActivity());
		popWindow.setRefresh(this);
		popWindow.setOtherBrowser(this);

		errorLayout = (RelativeLayout) view.findViewById(R.id.error_layout);
		reload = (RelativeLayout) view.findViewById(R.id.error_refresh);
		reload.setOnClickListener(this);
		titleTV = (TextView) view.findViewById(R.id.activity_title_tv);
		pb = (ProgressBar) view.findViewById(R.id.navigation_progress);
		refresh = (ImageView) view.findViewById(R.id.re_load);
		refresh.setVisibility(View.VISIBLE);
		refresh.setOnClickListener(this);

		mCustomWebView = (CustomWebView) view
				.findViewById(R.id.navigation_webview);
		mWebSettings = mCustomWebView.getSettings();
		mWebSettings.setJavaScriptEnabled(true);
		// Pages are fetched from the network rather than from the cache.
		mWebSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		mWebSettings.setJavaScriptEnabled(true);
		mWebSettings.setDefaultTextEncodingName("utf-8");
		mWebSettings.setLoadWithOverviewMode(false);
		mWebSettings.setUseWideViewPort(true);
		mWebSettings.setDomStorageEnabled(true);
		mWebSettings.setGeolocationEnabled(true);
		// Sends a fixed user agent string instead of the device default.
		mWebSettings
				.setUserAgentString("Mozilla/5.0 (Linux; U; Android 4.0.1; zh-cn; MB525 Build/3.4.2-117) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1");
		mWebSettings.getUserAgentString();

		mCustomWebView.setBackgroundColor(Color.WHITE);
		mCustomWebView.setWebViewClient(mWebViewClient);
		mCustomWebView.setWebChromeClient(mWebChromeClient);
		mCustomWebView.setDownloadListener(mDownloadListener);
		// A stored navigation address, if any, replaces the default before the first load.
		String url = PreferencesUtil.getString(getActivity(), PreferencesUtil.SOFTUPDATE_NAVURL,
				PreferencesUtil.ANDFREE_SP_SOFTCONFIG);
		if (!TextUtils.isEmpty(url)) {
			navigation_url = url;
		}
		loadUrl();
	}

	/**
	 * Public so the host can load the start address again; it does not reload the current page.
	 */
	public void loadUrl() {
		mCustomWebView.loadUrl(navigation_url);
	}

	@Override
	void mOnClick(View v) {
		switch (v.getId()) {
		case R.id.error_refresh:
			errorLayout.setVisibility(View.GONE);
			mCustomWebView.setVisibility(View.VISIBLE);
			mCustomWebView.loadUrl(mCustomWebView.getUrl());
			break;
		case R.id.re_load:
			// Shows the popup anchored to the refresh icon.
			popWindow.showPopupWindow(refresh);
			break;
		}
	}

	/**
	 * Downloads are handed to whatever app handles a view intent for their address; the web view
	 * itself does not download.
	 */
	DownloadListener mDownloadListener = new DownloadListener() {

		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			NavigationFragment.this.startActivity(intent);

		}
	};

	private String urls;

	WebViewClient mWebViewClient = new WebViewClient() {

		@Override
		public void onPageFinished(WebView view, String url) {
			// The progress bar shows while a page loads and hides when it finishes.
			pb.setVisibility(View.GONE);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			pb.setVisibility(View.VISIBLE);

		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {

			super.onReceivedError(view, errorCode, description, failingUrl);
			// The error layout stays until the user reloads.
			errorLayout.setVisibility(View.VISIBLE);
			mCustomWebView.setVisibility(View.GONE);
		}

		// Routing: a link with the matched scheme prefix opens externally.
		// Download URLs open externally. Every other URL except homeUrl opens in BrowserActivity.
		// Only homeUrl loads in this view.
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			boolean result = false;
			// Checked before the download test and returns at once, so this prefix always opens
			// externally.
			if (url.startsWith("sohuvideo://action.cmd")) {

				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				Utility.openBrowser(getActivity(), intent);

				// Returning true tells the web view not to load the address itself.
				return true;
			}
			if (Utility.isDownloadUrl(url)) {
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				Utility.openBrowser(getActivity(), intent);
				result = true;
			} else if (!url.equals(homeUrl)) {
				Intent intent = new Intent(getActivity(), BrowserActivity.class);
				intent.putExtra("ADV_URL", url);
				getActivity().startActivity(intent);
				result = true;
			} else {
				// Loads the home address here with an explicit loadUrl; urls keeps the last such
				// address.
				urls = url;
				view.loadUrl(url);
				result = false;
			}
			return result;
		}

		@Override
		public void onReceivedSslError(WebView view,
				SslErrorHandler handler,
				SslError error) {
			// Shows the error layout in place of the page, the same as a load error.
			errorLayout.setVisibility(View.VISIBLE);
			mCustomWebView.setVisibility(View.GONE);
		}

	};

	WebChromeClient mWebChromeClient = new WebChromeClient() {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {

			super.onProgressChanged(view, newProgress);
			pb.setProgress(newProgress);
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			// Empty titles are ignored so the previous title stays.
			if (!TextUtils.isEmpty(title)) {
				titleTV.setText(title);
			}
		}

		@Override
		public void onGeolocationPermissionsShowPrompt(final String origin,
				final GeolocationPermissions.Callback callback) {
			// With no attached activity no dialog can be shown, so the request is refused at once
			// and the choice is not kept.
			if (getActivity() == null) {
				callback.invoke(origin, false, false);
				return;
			}
			// Each dialog outcome answers the callback: allow grants, while deny or cancel refuse.
			// None of them keep the choice.
			new AlertDialog.Builder(getActivity())
					.setMessage(origin + " 请求获取您的位置信息")
					.setPositiveButton("允许",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									callback.invoke(origin, true, false);
								}
							})
					.setNegativeButton("拒绝",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									callback.invoke(origin, false, false);
								}
							})
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							callback.invoke(origin, false, false);
						}
					}).show();
			super.onGeolocationPermissionsShowPrompt(origin, callback);
		}

	};

	/**
	 * Set by onKeyDown. It is true when the last back press found no page history, so the caller
	 * can handle the key itself.
	 */
	public boolean isCanGoBack = false;

	/**
	 * Not a Fragment callback, so the host must call it. It returns true for every back press,
	 * whether or not the web view went back, and false for other keys.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean state = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mCustomWebView.canGoBack()) {

				mCustomWebView.goBack();
				isCanGoBack = false;
			} else {
				isCanGoBack = true;
			}
			state = true;
		} 

		return state;

	}

	@Override
	protected View setContentView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LogUtils.LOGI(TAG, "NavigationFragment");
		return inflater.inflate(R.layout.fragment_navigation_only,
				container, false);
	}

	
}
