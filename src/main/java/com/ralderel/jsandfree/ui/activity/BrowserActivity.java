/*
 * Displays a web page in a CustomWebView with a toolbar for back, forward, refresh, home and
 * opening the current URL in another browser. getData may replace the default navigation_url with
 * an ADV_URL extra, and initView configures the WebView and then loads that URL. The WebViewClient
 * swaps in an error layout on load or SSL errors. It sends one custom scheme and download URLs out
 * through Utility.openBrowser, and loads other links in place after Utility.httpFormat. The back
 * key walks WebView history first, and BrowserPopWindow calls back through doRefresh and
 * doOtherBrowser.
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
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralderel.jsandfree.R;
import com.ralderel.jsandfree.common.dialog.BrowserPopWindow;
import com.ralderel.jsandfree.ui.custom.CustomWebView;
import com.ralderel.jsandfree.util.Utility;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpHead;

/**
 * 互联网资源导航：根据服务器返回指定加载的URL
 */
public class BrowserActivity extends BaseActivity implements BrowserPopWindow.Refresh, BrowserPopWindow.OtherBrowser{

	private ProgressBar pb;
	private CustomWebView mCustomWebView;
	private RelativeLayout reload;
	private RelativeLayout errorLayout;    //网络异常时显示
	private LinearLayout backLayout;    //顶部返回栏
	private TextView titleTV;
	private ImageView back, up, refresh;
	private ImageView refreshBtn;	//刷新 
	private ImageView home;			//返回首页
	private ImageView changeBrowserBtn; //切换浏览器
	private BrowserPopWindow popWindow;
	/**
	 * Last URL loaded by shouldOverrideUrlLoading, after formatting.
	 */
	private String urls;
	
	// 来自系统消息的调转地址
	private String navigation_url = "http://portal.example:8081/app/success.html";
	
	
	private WebSettings mWebSettings;

	private HttpClient mHttpClient;

/**
	 * 动作：处理点击事件
	 * <br>DESC:
	 * @param view
	 */
	@Override
	void mOnClick(View view) {
		switch (view.getId()) {
		case R.id.activity_title_back_img:
			// The title back image walks WebView history and finishes only when none is left.
			if(mCustomWebView.canGoBack()) {
				mCustomWebView.goBack();
			} else {
				customFinish();
			}
			break;
		// Forward does nothing when there is no forward history.
		case R.id.activity_title_up_img:
			if(mCustomWebView.canGoForward()) {
				mCustomWebView.goForward();
			}
			break;
		case R.id.error_refresh:
			// Undoes the error state set in onReceivedError, shows the top bar and reloads
			// whatever URL the WebView currently reports.
			errorLayout.setVisibility(View.GONE);
			mCustomWebView.setVisibility(View.VISIBLE);
			backLayout.setVisibility(View.VISIBLE);
			mCustomWebView.loadUrl(mCustomWebView.getUrl());
			break;
		// Unlike error_refresh, this branch leaves backLayout's visibility as it is.
		case R.id.refush:
			errorLayout.setVisibility(View.GONE);
			mCustomWebView.setVisibility(View.VISIBLE);
			mCustomWebView.loadUrl(mCustomWebView.getUrl());
			break;
		case R.id.change:
			// The current URL is wrapped in an ACTION_VIEW intent and handed to
			// Utility.openBrowser.
			Uri uri = Uri.parse(mCustomWebView.getUrl());
			Intent intents= new Intent(Intent.ACTION_VIEW, uri);
			Utility.openBrowser(instance, intents);
			break;
		// Home only finishes this activity; it does not navigate the WebView.
		case R.id.home:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 获得Intent传递的数据
	 */
	private void getData() {
		Intent intent = getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				String sURL = bundle.getString("ADV_URL");
				// A missing or empty ADV_URL keeps the default navigation_url.
				if (!TextUtils.isEmpty(sURL)) {
						navigation_url = sURL;
				}
			}
		}
	}

	/**
	 * 动作：初始化控件
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void initView() {
		// The pop window reports back through the Refresh and OtherBrowser interfaces this class
		// implements.
		popWindow=new BrowserPopWindow(instance);
		popWindow.setRefresh(this);
		popWindow.setOtherBrowser(this);
		back = (ImageView) findViewById(R.id.activity_title_back_img); // 返回图标
		back.setOnClickListener(this);
		
		up = (ImageView) findViewById(R.id.activity_title_up_img); 
		up.setOnClickListener(this);
		
		refreshBtn = (ImageView) findViewById(R.id.refush); 
		refreshBtn.setOnClickListener(this);
		
		home = (ImageView) findViewById(R.id.home);
		home.setOnClickListener(this);
		
		changeBrowserBtn = (ImageView) findViewById(R.id.change);
		changeBrowserBtn.setOnClickListener(this);
		
		errorLayout = (RelativeLayout) findViewById(R.id.error_layout);  // 错误页面返回
		reload = (RelativeLayout) findViewById(R.id.error_refresh);
		backLayout = (LinearLayout) findViewById(R.id.back);
		reload.setOnClickListener(this);	//重新加载
		
		pb = (ProgressBar) findViewById(R.id.navigation_progress);
		mCustomWebView = (CustomWebView) findViewById(R.id.navigation_webview);

		mWebSettings = mCustomWebView.getSettings();
		
		mWebSettings.setJavaScriptEnabled(true);						// WebView设置支持JS
		// With LOAD_NO_CACHE, each load is fetched from the network rather than from the cache.
		mWebSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		mWebSettings.setDefaultTextEncodingName("utf-8");
		mWebSettings.setLoadWithOverviewMode(true);						// 设置WebView是否使用预览模式加载界面
		mWebSettings.setUseWideViewPort(true);							// WebView是否使用wide视屏模式
		mWebSettings.setDomStorageEnabled(true);  						// 开启DOM存储
		mWebSettings.setGeolocationEnabled(true);  						// 启用地理定位
		
		mCustomWebView.setBackgroundColor(Color.WHITE);
		//WebView 自身处理跳转，不用启动系统浏览器
		mCustomWebView.setWebViewClient(mWebViewClient);
		//当前URL的向导标题  当前html网页的title
		mCustomWebView.setWebChromeClient(mWebChromeClient);
		// Downloads are handed to another app as ACTION_VIEW intents instead of being fetched
		// here.
		mCustomWebView.setDownloadListener(mDownloadListener);
		
		// The URL is loaded last, after settings and clients are attached, so the first page
		// already uses them.
		mCustomWebView.loadUrl(navigation_url);
	}

	DownloadListener mDownloadListener = new DownloadListener() {

		@Override
		public void onDownloadStart(String url, String userAgent, String contentDisposition,
				String mimetype, long contentLength) { 
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}
	}; 
	
	/**
	 * 处理网页加载、跳转及错误
	 */
	WebViewClient mWebViewClient = new WebViewClient() {
		
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// On an error the WebView is hidden and errorLayout shown; the refresh paths reverse
			// both.
			errorLayout.setVisibility(View.VISIBLE);
			mCustomWebView.setVisibility(View.GONE);
		}
		
		
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			// SSL errors get the same treatment as load errors: error layout shown, WebView
			// hidden.
			errorLayout.setVisibility(View.VISIBLE);
			mCustomWebView.setVisibility(View.GONE);
		}
				
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Three cases. This custom scheme and download URLs leave the app through
			// Utility.openBrowser, and any other URL is formatted and loaded here. Every path
			// returns true, so WebView never handles the URL itself.
			if(url.startsWith("sohuvideo://action.cmd")) {
				Uri uri = Uri.parse(url);
				Intent intents= new Intent(Intent.ACTION_VIEW, uri);
				Utility.openBrowser(BrowserActivity.this, intents);
			} else {
				if(Utility.isDownloadUrl(url)) {
					Uri uri = Uri.parse(url);
					Intent intents= new Intent(Intent.ACTION_VIEW, uri);
					Utility.openBrowser(BrowserActivity.this, intents);
				} else {
					String httpUrl = "";
					if (url != null && !TextUtils.isEmpty(url)) {
						httpUrl = Utility.httpFormat(url);
					}
					// If formatting yields an empty string, the raw URL is loaded instead.
					urls = (TextUtils.isEmpty(httpUrl) ? url : httpUrl);
					view.loadUrl(urls);
				}
			}
			return true;  //不用启动系统自带的浏览器
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// onPageStarted and onPageFinished only toggle the bar's visibility; its value comes
			// from onProgressChanged.
			pb.setVisibility(View.VISIBLE);
		}


		@Override
		public void onPageFinished(WebView view, String url) {
			pb.setVisibility(View.GONE);
		}
	};
	

	private boolean validStatusCode(String url) {   //判断网址有没有错(存不存在)
		boolean result = false;
		if(mHttpClient == null) {
			mHttpClient =  Utility.createHttpClient();
		}
		
		try {
			 HttpHead httpHead = new HttpHead(url);
			 String code = String.valueOf(mHttpClient.execute(httpHead).getStatusLine().getStatusCode());
			 if(!code.startsWith("4") && !code.startsWith("5")) {
			 	result = true;	 
			 } 
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * WebChromeClient 辅助WebView处理Javascript的对话框、网站图标、网站标题、网页加载进度等
	 */
	WebChromeClient mWebChromeClient = new WebChromeClient() {
				
		/**
		 * 动作：网站标题
		 * <br>DESC:
		 * @param view
		 * @param title
		 * @see android.webkit.WebChromeClient#onReceivedTitle(android.webkit.WebView, java.lang.String)
		 */
		@Override
		public void onReceivedTitle(WebView view, final String title) {
		
			// An HTTP error page's title starts with its status, e.g. "404 Not Found".
			if (title.matches("[45]\\d\\d\\b.*")) {
				// matches() needs the whole title to fit the pattern, so "503 Service Unavailable"
				// matches, while "40404 page" fails at the word boundary. On a match, the current
				// URL goes out through Utility.openBrowser using the application context.
				Uri uri = Uri.parse(view.getUrl());
				Intent intents= new Intent(Intent.ACTION_VIEW, uri);
				Utility.openBrowser(getApplicationContext(), intents);	
			}  else {
				if(!TextUtils.isEmpty(title)) {
				}
			}
		}
		
		
		/**
		 * 动作：网页加载进度
		 * <br>DESC:
		 * @param view
		 * @param newProgress
		 * @see android.webkit.WebChromeClient#onProgressChanged(android.webkit.WebView, int)
		 */
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			// Mirrors WebView's 0 to 100 load progress onto the bar.
			pb.setProgress(newProgress);
		}
	};
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back walks WebView history; only when there is none does the key fall to BaseActivity,
		// which finishes the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK && mCustomWebView.canGoBack()) {
			mCustomWebView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initView looks up views, and getData runs first so
		// navigation_url is settled before loading.
		setContentView(R.layout.fragment_navigation);
		getData();
		initView();
	}

	@Override
	public void doRefresh() {
		// Same steps as the error_refresh click, followed by closing the pop window.
		errorLayout.setVisibility(View.GONE);
		mCustomWebView.setVisibility(View.VISIBLE);
		backLayout.setVisibility(View.VISIBLE);
		mCustomWebView.loadUrl(mCustomWebView.getUrl());
		popWindow.dismissPopupWindow();
	}

	@Override
	public void doOtherBrowser() {
		// Same as the change button, followed by dismissing the pop window.
		Uri uri = Uri.parse(mCustomWebView.getUrl());
		Intent intents= new Intent(Intent.ACTION_VIEW, uri);
		Utility.openBrowser(BrowserActivity.this, intents);	
		popWindow.dismissPopupWindow();
	}
}
