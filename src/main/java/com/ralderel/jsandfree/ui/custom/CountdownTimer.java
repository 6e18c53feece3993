/*
 * A layout that shows a minutes:seconds countdown built from digit images inside an inflated
 * LinearLayout. setTime stores the remaining seconds and draws them. start then runs a tick at
 * once and every 1000 ms, each tick decrementing and redrawing until the value goes negative, when
 * the repeat is removed and the Finish listener is called. stop only removes the pending tick, so
 * start resumes from the remaining value.
 */
package com.ralderel.jsandfree.ui.custom;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ralderel.jsandfree.R;

public class CountdownTimer extends RelativeLayout implements Runnable
{

	private long remainTime;                                      // 剩余时间 以秒表示
	private Finish mFinish;
	private String mmin;
	private String msecond;
	private Context context;

	LinearLayout view;

	public CountdownTimer(Context context)
	{
		super(context);
		initView(context);
	}

	public CountdownTimer(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initView(context);
	}

	/**
	 * 倒计时计算
	 */
	private void computeTime()
	{
		--remainTime;
		if (remainTime >= 0)
		{
			// Example: 125 seconds gives min 2 and sec 5, drawn as 0, 2, separator, 0, 5; minutes
			// above 99 give three digit images.
			long min = remainTime / 60;
			long sec = remainTime - min * 60;
			mmin = format(min);
			msecond = format(sec);

			char[] minDigits = mmin.toCharArray();
			char[] secDigits = msecond.toCharArray();
			view.removeAllViews();
			if (minDigits != null)
			{
				for (int i = 0; i < minDigits.length; i++)
				{
					ImageView image = new ImageView(context);
					image.setImageResource(getIcon(minDigits[i]));
					this.view.addView(image);
				}
			}
			ImageView image = new ImageView(context);
			image.setImageResource(R.drawable.countdown_time_separator);
			this.view.addView(image);
			if (secDigits != null)
			{
				for (int i = 0; i < secDigits.length; i++)
				{
					ImageView image1 = new ImageView(context);
					image1.setImageResource(getIcon(secDigits[i]));
					this.view.addView(image1);
				}
			}

		}
		else
		{
			// run posts the next tick before calling this, so removing it here is what ends the
			// loop.
			this.removeCallbacks(this);
			if (mFinish != null)
				mFinish.onFinish();
		}
	}

	private String format(long value)
	{
		String result = "";
		// Pads only 0 through 9: format(7) is "07", format(42) stays "42".
		if (value >= 0 && value < 10)
		{
			result = "0" + value;
		}
		else
		{
			result = value + "";
		}
		return result;
	}

	private int getIcon(char d)
	{
		// Each digit maps to a drawable named by this prefix plus the digit, looked up by name; a
		// missing one yields id 0.
		String str = "countdown_time_" + d;
		int resId = 0;
		if (context != null)
		{
			Resources resource = context.getResources();
			resId = resource.getIdentifier(str, "drawable", context.getPackageName());
		}
		return resId;
	}

	private void initView(Context context)
	{
		this.context = context;
		// Inflated without a parent, then added as this layout's only child.
		view = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.count_dwon_layout, null);
		this.addView(view);
	}

	@Override
	public void run()
	{
		this.removeCallbacks(this);
		// Posting before computing keeps a steady 1000 ms rhythm; computeTime cancels this post
		// once the count is negative.
		this.postDelayed(this, 1000);
		computeTime();
	}

	// 设置倒计时结束监听
	public void setOnFinishListener(Finish f)
	{
		mFinish = f;
	}

	/**
	 * 设置剩余时间（秒）
	 */
	public void setTime(long t)
	{
		// Draws without decrementing and leaves any pending tick alone: setTime(90) shows 01:30.
		this.remainTime = t;
		long min = t / 60;
		long sec = t - min * 60;
		mmin = format(min);
		msecond = format(sec);

		char[] minDigits = mmin.toCharArray();
		char[] secDigits = msecond.toCharArray();
		view.removeAllViews();
		if (minDigits != null)
		{
			for (int i = 0; i < minDigits.length; i++)
			{
				ImageView image = new ImageView(context);
				image.setImageResource(getIcon(minDigits[i]));
				this.view.addView(image);
			}
		}
		ImageView image = new ImageView(context);
		image.setImageResource(R.drawable.countdown_time_separator);
		this.view.addView(image);
		if (secDigits != null)
		{
			for (int i = 0; i < secDigits.length; i++)
			{
				ImageView image1 = new ImageView(context);
				image1.setImageResource(getIcon(secDigits[i]));
				this.view.addView(image1);
			}
		}
	}

	public void start()
	{
		this.removeCallbacks(this);
		// The first tick runs at once and decrements: after setTime(90), start shows 01:29
		// immediately, and the tick after 00:00 fires onFinish.
		run();
	}

	public void stop()
	{
		this.removeCallbacks(this);
	}

	/**
	 * 倒计时结束后的回调
	 */
	public interface Finish
	{
		void onFinish();
	}

}
