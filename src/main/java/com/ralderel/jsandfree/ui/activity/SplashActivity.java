/*
 * Shows a splash screen for three seconds, then opens HomeActivity unless the launching intent set
 * INTENT_SPLASH to false, in which case it only closes. onCreate loads the stored start-screen
 * image when the network is up, an image URL is stored and the current time is inside the stored
 * window. It then posts this Runnable on the shared static handler with a 3000 ms delay. Tapping
 * the image, tapping skip, pressing back or destroying the activity removes that pending post. A
 * tap on the image, once its bitmap has been shown, also opens the stored jump URL in
 * BrowserActivity.
 */
package com.ralderel.jsandfree.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.ralderel.jsandfree.R;
import com.ralderel.jsandfree.common.beans.StartScreenBean;
import com.ralderel.jsandfree.util.LogUtils;
import com.ralderel.jsandfree.util.MySingleton;
import com.ralderel.jsandfree.util.PreferencesUtil;
import com.ralderel.jsandfree.util.Utility;

public class SplashActivity extends BaseActivity implements Runnable
{
	private static final String TAG = SplashActivity.class.getSimpleName();

	private final int DELAY_TIME = 3000;             //停留在闪屏页面的时间3000ms
	/**
	 * Static, so this one handler is shared by every instance; each exit path removes this
	 * activity's Runnable from it.
	 */
	static Handler mHandler = new Handler()
	{

		public void handleMessage(Message msg)
		{
		}

	};
	private boolean needjump = true;                //如果不是点击的闪屏广告,看是否需要跳转首页
	/**
	 * Set only by a tap on the image; run checks it, so a timed jump that fires after the tap does
	 * nothing.
	 */
	private boolean manualclick = false;            //用户是否已经点击
	/**
	 * True only after a non-null bitmap arrives; the image tap opens the jump URL only then.
	 */
	private boolean isshow = false;                //闪屏图片是否已显示
	private ImageView splashBg;                     //闪屏图片															
	private ImageView skip;                         //跳过

	private void getDataFromIntent()
	{
		Bundle bundle = getIntent().getExtras();
		if (bundle != null)
		{
			// A missing key keeps true; a caller passing false makes the splash finish without
			// starting HomeActivity.
			needjump = bundle.getBoolean("INTENT_SPLASH", true);    //默认跳转首页
		}
	}

	private void initView()
	{
		splashBg = (ImageView) findViewById(R.id.splash_img);
		skip = (ImageView) findViewById(R.id.skip);
		// Both views get this activity as their click listener; their ids are told apart in
		// mOnClick.
		splashBg.setOnClickListener(this);
		skip.setOnClickListener(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		LogUtils.LOGE(TAG, "SplashActivity create");
		setContentView(R.layout.activity_splash);
		instance = this;
		initView();
		// needjump is not read here or in showHomePage, only at tap or timeout, so reading the
		// intent afterwards is enough.
		showImg();
		getDataFromIntent();                     //接收并赋值intent传来的值
		showHomePage();
		PreferencesUtil.setBoolean(instance, PreferencesUtil.IS_NEED_NOTIFICATION, true, PreferencesUtil.ANDFREE_SP_MAIN); //标志 首页需要执行通知

	}

	/** 是否有效 */
	private boolean isValid()
	{
		long currentTime = System.currentTimeMillis();
		StartScreenBean bean = PreferencesUtil.getStartScreen(context);
		long sTime = bean.getStartTime();
		long eTime = bean.getInvalidTime();
		// Both bounds are exclusive epoch milliseconds: with start 1000 and end 2000, now 1500
		// gives true, while now 1000 or now 2000 gives false.
		return sTime < currentTime && currentTime < eTime;
	}

	/** 定时跳转首页 */
	private void showHomePage()
	{
		mHandler.postDelayed(this, DELAY_TIME);
	}

	/** 展示图片 */
	private void showImg()
	{
		// The && order matters: the null and empty-URL checks run before isValid(), which reads
		// the bean without a null check.
		if ((Utility.isNetAvaliable(instance) || HomeActivity.ISNETAVAILABLE) && PreferencesUtil.getStartScreen(context) != null && !TextUtils.isEmpty(PreferencesUtil.getStartScreen(context).getImgUrl()) && isValid())
		{
			// Both resource ids are 0, so only a non-null bitmap changes the view; errors and
			// empty responses leave the layout's image and isshow false.
			ImageLoader.ImageListener listener = getImageListener(splashBg, 0, 0);
			MySingleton.getInstance(context).getImageLoader().get(PreferencesUtil.getStartScreen(context).getImgUrl(), listener);
		}
	}

	ImageLoader.ImageListener getImageListener(final ImageView view, final int defaultImageResId, final int errorImageResId)
	{
		return new ImageLoader.ImageListener()
		{

			@Override
			public void onErrorResponse(VolleyError error)
			{
				if (errorImageResId != 0)
				{
					view.setImageResource(errorImageResId);
					isshow = false;
				}
			}

			@Override
			public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate)
			{
				if (response.getBitmap() != null)
				{
					view.setImageBitmap(response.getBitmap());
					isshow = true;

				}
				else if (defaultImageResId != 0)
				{
					view.setImageResource(defaultImageResId);
					isshow = false;
				}

			}
		};
	}

	@Override
	void mOnClick(View v)
	{
		switch (v.getId())
		{
			case R.id.splash_img:
				manualclick = true;
				// Cancel the timed jump first so run cannot start HomeActivity a second time.
				mHandler.removeCallbacks(this);
				// 跳转至首页
				if (needjump)
				{
					Intent intent = new Intent();
					intent.setClass(context, HomeActivity.class);
					instance.customStartActivity(intent);
				}
				instance.customFinish();
				String jumpUrl = PreferencesUtil.getString(context, PreferencesUtil.STARTSCREEN_JUMPURL, PreferencesUtil.ANDFREE_SP_STARTSCREEN);
				// Opens the browser only when the ad image actually appeared and a jump URL is
				// stored, so tapping the placeholder just closes the splash.
				if (isshow && !TextUtils.isEmpty(jumpUrl))
				{
					Intent i = new Intent();
					i.setClass(context, BrowserActivity.class);
					i.putExtra("ADV_URL", jumpUrl);
					instance.customStartActivity(i);
					instance.customFinish();
				}
				break;
			case R.id.skip:
				// Unlike the image tap, skip ignores needjump and always opens HomeActivity.
				mHandler.removeCallbacks(this);
				Intent intent = new Intent();
				intent.setClass(context, HomeActivity.class);
				instance.customStartActivity(intent);
				instance.customFinish();
				break;
		}

	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Without this, the pending run could still fire three seconds after creation on an
		// activity that is already gone.
		mHandler.removeCallbacks(this);
		needjump = true;
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			LogUtils.LOGE(TAG, " SplashActivity  onKeyDown() 方法被调用");
			mHandler.removeCallbacks(this);
			finish();
			// Ends the whole process, not just this activity.
			System.exit(0);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onNewIntent(final Intent intent)
	{
		super.onNewIntent(intent);
		LogUtils.LOGE(TAG, "SplashActivity onNewIntent");
	}

	@Override
	public void run()
	{
		// A tap on the image has already navigated, so the timeout does nothing then.
		if (!manualclick)
		{
			if (needjump)
			{
				Intent intent = new Intent();
				intent.setClass(context, HomeActivity.class);
				instance.customStartActivity(intent);
			}
			instance.customFinish();
		}
	}

}
