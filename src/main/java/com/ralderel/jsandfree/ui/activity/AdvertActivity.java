/*
 * Shows an ad page in a WebView for a fixed countdown and then closes itself. onCreate takes an
 * optional ADV_URL override from the extras, loads the page and starts postDelay. postDelay
 * reposts itself once a second, revealing one more of six indicator layouts on each tick, and the
 * last tick finishes the activity. On that final tick it may post AdvertDelay events on the shared
 * event bus: type 1 when SurfFragment.isLogin is set, and type 2 when the extras carry PROGRESS
 * equal to "PROGRESS". onDestroy drops pending callbacks and resets the static isLoad flag.
 */
package com.ralderel.jsandfree.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.ralderel.jsandfree.R;
import com.ralderel.jsandfree.common.event.AdvertDelay;
import com.ralderel.jsandfree.common.provider.BusProvider;
import com.ralderel.jsandfree.ui.custom.CustomWebView;
import com.ralderel.jsandfree.ui.fragment.SurfFragment;
import com.ralderel.jsandfree.util.LogUtils;

/**
 * 广告页面
 *	有webview加载url一段网页广告,停留6秒,Activity 自动销毁(广告类型可根据新的需求来更改)
 */
public class AdvertActivity extends BaseActivity{
	private final String TAG = AdvertActivity.class.getSimpleName();
	
	/**
	 * Static, so it outlives any one instance; this class only clears it, in onDestroy.
	 */
	public static boolean isLoad = false; 
	
	/**
	 * Countdown length in seconds. Ticks compare count with DELAY_TIME - 1, so the page closes on
	 * the sixth one-second tick.
	 */
	private final long DELAY_TIME = 6;		//秒
	
	private CustomWebView mCustomWebView;
	
	private  String adv_url = "http://portal.example:8081/app/success.html";//广告页面地址
	
	Bundle bundle;
	Intent intent;

	Handler mHandler = new Handler();
	
	FrameLayout progress;

	/** mAdvImage1 - mAdvImage6 广告闪烁图         */
	private LinearLayout mAdvImage1;
	private LinearLayout mAdvImage2;
	private LinearLayout mAdvImage3;
	private LinearLayout mAdvImage4;
	private LinearLayout mAdvImage5;
	private LinearLayout mAdvImage6;
	private ProgressBar pb;
	/**
	 * 动作：初始化数据
	 * <br>DESC:
	 */
	private void getData() {
		intent = getIntent();
		if (intent != null) {
			bundle = intent.getExtras(); 
			// A missing or empty ADV_URL keeps the default adv_url.
			if (bundle != null && !TextUtils.isEmpty(bundle.getString("ADV_URL"))) {
				adv_url = bundle.getString("ADV_URL");
			}
		}
	}
	
	/**
	 * 动作：初始化控件
	 */
	private void initView() {
		mCustomWebView = (CustomWebView) findViewById(R.id.advert_webview);
		mCustomWebView.setWebViewClient(mWebViewClient);
		mCustomWebView.setWebChromeClient(mWebChromeClient);
		mCustomWebView.loadUrl(adv_url);

		mAdvImage1 = (LinearLayout) findViewById(R.id.adv_bg1);
		mAdvImage2 = (LinearLayout) findViewById(R.id.adv_bg2);
		mAdvImage3 = (LinearLayout) findViewById(R.id.adv_bg3);
		mAdvImage4 = (LinearLayout) findViewById(R.id.adv_bg4);
		mAdvImage5 = (LinearLayout) findViewById(R.id.adv_bg5);
		mAdvImage6 = (LinearLayout) findViewById(R.id.adv_bg6);

		progress = (FrameLayout) findViewById(R.id.progress);
	}
	
	/**
	 * 动作：点击事件处理
	 */
	@Override
	void mOnClick(View view) {
		
	}
	/**
	 * Holds the first URL seen by onPageStarted; onPageFinished reacts only to a URL equal to it.
	 */
	private String start_url = "";
	/**
	 * Ticks already elapsed, shared by every reposted Runnable and never reset. Each extra
	 * postDelay call would start a second chain on the same counter.
	 */
	int count = 0;
	private Handler handle = new Handler();
	
	/**
	 * 每秒延时一次，倒计时若干秒(6秒)后关闭页面
	 */
	private void postDelay() {
		// One event object is reused. When both conditions hold, the same instance is posted
		// twice, first with type 1 and then with type 2.
		AdvertDelay event = new AdvertDelay();
		handle.postDelayed(new Runnable() {
				@Override
				public void run() {
					// Trace: the first five ticks raise count from 0 to 5. On the sixth tick count
					// equals 5, so all six layouts are shown and the activity finishes.
					if(count == DELAY_TIME - 1) {
						mAdvImage1.setVisibility(View.VISIBLE);
						mAdvImage2.setVisibility(View.VISIBLE);
						mAdvImage3.setVisibility(View.VISIBLE);
						mAdvImage4.setVisibility(View.VISIBLE);
						mAdvImage5.setVisibility(View.VISIBLE);
						mAdvImage6.setVisibility(View.VISIBLE);
						
						
						// finish() only schedules the close, so the bus posts below still run in
						// this tick.
						finish();
						//判断是否登录成功  停留6秒后 切换到冲浪页面
						if(SurfFragment.isLogin){
							//登录
							event.type = 1;
							BusProvider.getEventBusInstance().post(event);
						}
						
						//关闭activity的提示
						if(bundle != null && !TextUtils.isEmpty(bundle.getString("PROGRESS")) && bundle.getString("PROGRESS").equals("PROGRESS")) {
							//取消/注销
							event.type = 2;
							BusProvider.getEventBusInstance().post(event);
						}
					} else {
						
						count ++;	//每延时1秒累计一次
						// Always true right after the increment, so every non-final tick reposts.
						if(count > 0) {
							if(count == 1) {
								mAdvImage1.setVisibility(View.VISIBLE);
							} else if(count == 2) {
								mAdvImage1.setVisibility(View.VISIBLE);
								mAdvImage2.setVisibility(View.VISIBLE);
							} else if(count == 3) {
								mAdvImage1.setVisibility(View.VISIBLE);
								mAdvImage2.setVisibility(View.VISIBLE);
								mAdvImage3.setVisibility(View.VISIBLE);
							} else if (count == 4) {
								mAdvImage1.setVisibility(View.VISIBLE);
								mAdvImage2.setVisibility(View.VISIBLE);
								mAdvImage3.setVisibility(View.VISIBLE);
								mAdvImage4.setVisibility(View.VISIBLE);
							} else if (count == 5) {
								mAdvImage1.setVisibility(View.VISIBLE);
								mAdvImage2.setVisibility(View.VISIBLE);
								mAdvImage3.setVisibility(View.VISIBLE);
								mAdvImage4.setVisibility(View.VISIBLE);
								mAdvImage5.setVisibility(View.VISIBLE);
							}
							// Each tick schedules the next on handle with the same 1000 ms delay;
							// onDestroy removes any pending one.
							postDelay();	//再次调用这个方法直到第DELAY_TIME秒
						}
					}
				}
		},1000);
	}
	
	WebViewClient mWebViewClient = new WebViewClient() {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Links load inside this WebView, and returning true tells WebView the URL has been
			// handled.
			view.loadUrl(url);// 在当前activity中加载,以防跳到外部浏览器
			return true; // 在H5中直接点击链接跳转到URL，直接加载这个新的URL
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Keeps only the first started URL; later starts leave it unchanged.
			start_url = (TextUtils.isEmpty(start_url) ? url : start_url);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// When the starting page finishes, the progress frame is made visible rather than
			// hidden.
			if (start_url.equals(url)) {
				progress.setVisibility(View.VISIBLE);
				LogUtils.LOGI(TAG, "onPageFinished");
			}
		}

	};

	WebChromeClient mWebChromeClient = new WebChromeClient() {
		@Override
		public void onReceivedTitle(WebView view, String title) {
		
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
		}
		
		
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed here instead of reaching BaseActivity, which would finish the
		// screen, so the countdown alone closes it.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtils.LOGI(TAG,"AdvertActivity");
		setContentView(R.layout.activity_advert);
		getData();
		initView();
		postDelay();
	}

	@Override
	protected void onDestroy() {
		isLoad = false;
		// A null token removes every pending callback, which stops the chain from calling finish
		// or posting events after destruction.
		handle.removeCallbacksAndMessages(null);
		super.onDestroy();
	} 
}
