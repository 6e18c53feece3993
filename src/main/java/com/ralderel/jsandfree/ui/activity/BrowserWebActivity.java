/*
 * Shows a web page in an embedded CustomWebView. The URL comes from the "ADV_URL" intent extra, or
 * a built-in default when that extra is missing. onCreate runs getData before initView because
 * initView loads navigation_url at once. The WebViewClient keeps ordinary links inside the view
 * and hands one custom scheme and download links to outside apps; a load or SSL error swaps the
 * WebView for an error layout, which the reload row or the popup's refresh brings back. Back, from
 * the title arrow or the key, walks WebView history before the activity finishes, and the popup
 * calls back into doRefresh and doOtherBrowser.
 */
package com.ralderel.jsandfree.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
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
import com.ralderel.jsandfree.ui.custom.CustomWebView;
import com.ralderel.jsandfree.util.Utility;

public class BrowserWebActivity extends BaseActivity implements
		BrowserPopWindow.Refresh, BrowserPopWindow.OtherBrowser {

	private String navigation_url = "http://portal.example:8081/portal/success.html";
	private ImageView back;
	private CustomWebView mCustomWebView;
	private ImageView refresh;
	private RelativeLayout reload;
	private WebSettings mWebSettings;
	private TextView titleTV;
	private ProgressBar pb;
	private BrowserPopWindow popWindow;
	private RelativeLayout errorLayout;
	private String urls;

	/**
	 * Replaces the default only when the extras hold a non-empty "ADV_URL"; a null intent, a null
	 * bundle or an empty value keeps the default.
	 */
	private void getData() {
		Intent intent = getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				String url = bundle.getString("ADV_URL");
				if (!TextUtils.isEmpty(url)) {
					navigation_url = url;
				}
			}
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initView() {
		popWindow = new BrowserPopWindow(instance);
		popWindow.setRefresh(this);
		popWindow.setOtherBrowser(this);
		back = (ImageView) findViewById(R.id.activity_title_back_img);
		back.setOnClickListener(this);
		errorLayout = (RelativeLayout) findViewById(R.id.error_layout);
		reload = (RelativeLayout) findViewById(R.id.error_refresh);
		reload.setOnClickListener(this);
		titleTV = (TextView) findViewById(R.id.activity_title_tv);
		pb = (ProgressBar) findViewById(R.id.navigation_progress);
		refresh = (ImageView) findViewById(R.id.re_load);
		refresh.setVisibility(View.VISIBLE);
		refresh.setOnClickListener(this);

		mCustomWebView = (CustomWebView) findViewById(R.id.navigation_webview);
		mWebSettings = mCustomWebView.getSettings();
		mWebSettings.setJavaScriptEnabled(true);
		mWebSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		mWebSettings.setDefaultTextEncodingName("utf-8");
		mWebSettings.setLoadWithOverviewMode(true);
		mWebSettings.setUseWideViewPort(true);
		mWebSettings.setDomStorageEnabled(true);
		mWebSettings.setGeolocationEnabled(true);
		mCustomWebView.setBackgroundColor(Color.WHITE);
		// The clients and the download listener are attached before loadUrl, so the first page's
		// start, progress, title and errors already reach them.
		mCustomWebView.setWebViewClient(mWebViewClient);
		mCustomWebView.setWebChromeClient(mWebChromeClient);
		mCustomWebView.setDownloadListener(mDownloadListener);
		mCustomWebView.loadUrl(navigation_url);
	}

	@Override
	void mOnClick(View v) {
		switch (v.getId()) {
		// Pops WebView history first, so the activity finishes only from the first page.
		case R.id.activity_title_back_img:
			if (mCustomWebView.canGoBack()) {
				mCustomWebView.goBack();
			} else {
				customFinish();
			}
			break;
		case R.id.re_load:
			popWindow.showPopupWindow(refresh);
			break;
		// Reloads whatever URL the WebView reports now and shows the view again in place of the
		// error layout.
		case R.id.error_refresh:
			errorLayout.setVisibility(View.GONE);
			mCustomWebView.setVisibility(View.VISIBLE);
			mCustomWebView.loadUrl(mCustomWebView.getUrl());
			break;
		}
	}

	WebViewClient mWebViewClient = new WebViewClient() {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			pb.setVisibility(View.VISIBLE);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			pb.setVisibility(View.GONE);
		}

		// Every branch returns true, so the WebView never follows a URL by itself. URLs with the
		// custom scheme prefix, or ones Utility.isDownloadUrl accepts, become ACTION_VIEW intents
		// and the current page stays. Any other URL is stored in urls and loaded explicitly into
		// the same view.
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if(url.startsWith("sohuvideo://action.cmd")) {
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				Utility.openBrowser(BrowserWebActivity.this, intent);
			}else if (Utility.isDownloadUrl(url)) {
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				Utility.openBrowser(BrowserWebActivity.this, intent);
			} else {
				urls = url;
				view.loadUrl(url);
			}
			return true;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// Hides the WebView behind the error layout until a refresh restores it.
			errorLayout.setVisibility(View.VISIBLE);
			mCustomWebView.setVisibility(View.GONE);
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			// Uses the same swap to the error layout as onReceivedError.
			errorLayout.setVisibility(View.VISIBLE);
			mCustomWebView.setVisibility(View.GONE);
		}
	};

	WebChromeClient mWebChromeClient = new WebChromeClient() {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			// newProgress runs from 0 to 100, which fits the bar's default range.
			pb.setProgress(newProgress);
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			// Empty titles are ignored, so the previous title stays in the bar.
			if (!TextUtils.isEmpty(title)) {
				titleTV.setText(title);
			}
		}
	};
	
	DownloadListener mDownloadListener = new DownloadListener() {
		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			// Downloads the page starts go straight to startActivity with an ACTION_VIEW intent,
			// not through Utility.openBrowser.
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_navigation);
		getData();
		initView();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		// Back steps through page history while there is any; otherwise the default handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK && mCustomWebView.canGoBack()) {
			mCustomWebView.goBack(); // goBack()表示返回上一页
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	public void doRefresh() {
		errorLayout.setVisibility(View.GONE);
		mCustomWebView.setVisibility(View.VISIBLE);
		mCustomWebView.loadUrl(mCustomWebView.getUrl());
		popWindow.dismissPopupWindow();
	}
	
	@Override
	public void doOtherBrowser() {
		Uri uri = Uri.parse(mCustomWebView.getUrl());
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		Utility.openBrowser(this, intent);
		popWindow.dismissPopupWindow();
	}
}
