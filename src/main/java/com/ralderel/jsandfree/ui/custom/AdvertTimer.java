/*
 * A TextView that counts seconds down, showing the count and reposting itself every 1000 ms while
 * run is true. Only the seconds from setTimes are counted; below zero it stops and calls the
 * Finish listener.
 */
package com.ralderel.jsandfree.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Adver倒计时控件
 * 
 */
public class AdvertTimer extends TextView implements Runnable
{

	private long mday, mhour, mmin, msecond;// 天，小时，分钟，秒
	private boolean run = false; // 是否启动了
	private Finish mFinish;

	public AdvertTimer(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	/**
	 * 倒计时计算
	 */
	private void ComputeTime()
	{
		msecond--;
		if (msecond < 0)
		{
			run = false;
			if (mFinish != null)
				mFinish.onFinish();
		}
	}

	/**
	 * 开始递归
	 */
	public void beginRun()
	{
		run = true;
		run();
	}

	/*
	 * get method
	 */
	public boolean isRun()
	{
		return this.run;
	}

	@Override
	public void run()
	{
		if (run)
		{
			// Shows the value before decrementing: from 3 it shows 3, 2, 1, 0, and onFinish runs
			// in the tick that shows 0.
			this.setText(msecond + "秒");
			ComputeTime();
		}
		// Removing first keeps at most one pending tick; after stopRun the next tick posts
		// nothing.
		this.removeCallbacks(this);
		if (run)
			this.postDelayed(this, 1000);
	}

	// 设置倒计时结束监听
	public void setOnFinishListener(Finish f)
	{
		mFinish = f;
	}

	/** 设置天、小时、分钟、秒 */
	public void setTimes(long[] ts)
	{
		mday = ts[0];
		mhour = ts[1];
		mmin = ts[2];
		msecond = ts[3];
	}

	/**
	 * 停止时设置为false
	 */
	public void stopRun()
	{
		run = false;
	}

	/**
	 * 倒计时结束后的回调
	 */
	public interface Finish
	{
		public void onFinish();
	}

}
