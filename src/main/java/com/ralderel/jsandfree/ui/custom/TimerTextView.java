/*
 * Shows a countdown as its text and refreshes it once a second on the view's own message queue.
 * setTimes loads the start values and picks the largest unit to show, and beginRun starts the
 * loop. Each run pass renders the text, steps the time back one second and reposts itself while
 * the run flag is set. The flag is cleared by stopRun or when the countdown runs out, and in the
 * second case the listener given to setOnFinishListener is told.
 */
package com.ralderel.jsandfree.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class TimerTextView extends TextView implements Runnable {

	private Finish mFinish;

	private long mday;

	private long mhour;

	private long mmin;

	private long msecond;

	private boolean needDay;

	private boolean needhour;

	private boolean needMmin;

	private boolean needSecond;
	
	private boolean run = false;
	

	public TimerTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Borrows as in subtraction: seconds below zero take one minute and reset to 59, minutes below
	 * zero take one hour, and hours take one day and reset to 23. When no larger unit is enabled,
	 * the run flag is cleared and the listener called instead. For {0,0,1,0} the first pass shows
	 * 1 minute 0 seconds, then the time becomes 0 minutes 59 seconds.
	 */
	private void ComputeTime() {
		msecond--;
		if (msecond < 0) {
			if (needMmin) {
				mmin--;
				msecond = 59;
			} else {
				run=false;
				if (null != mFinish) {
					mFinish.onFinish();
				}
			}
			if (mmin < 0) {
				// 重新计算分
				if (needhour) {
					mmin = 59;
					mhour--;
				} else {
					run=false;
					if (null != mFinish) {
						mFinish.onFinish();
					}
				}
				// 重新计算小时
				if (mhour < 0) {
					if (needDay) {
						mhour = 23;
						mday--;
					} else {
						run=false;
						if (null != mFinish) {
							mFinish.onFinish();
						}
					}
				}
			}
		}
	}
	
	public void beginRun(){
		run=true;
		this.run();
	}
	
	public boolean isRun(){
		return run;
	}

	@Override
	public void run() {
		if(run){
			String text = "";

			if (needDay) {
				text = mday + "天" + mhour + "小时" + mmin + "分钟" + msecond + "秒";
			} else if (needhour) {
				text = mhour + "小时" + mmin + "分钟" + msecond + "秒";
			} else if (needMmin) {
				// Minutes drop out of the text once they reach zero, so in the example above the
				// next pass shows only 59 seconds.
				text = ((mmin > 0) ? mmin + "分钟" + msecond + "秒" : msecond + "秒");
			} else if (needSecond) {
				text = msecond + "秒";
			}
	
			this.setText(text);
			ComputeTime();
			removeCallbacks(this);
			// Removing callbacks before reposting keeps a single pending pass, even if beginRun is
			// called while the loop is already running.
			if(run)this.postDelayed(this, 1000);
		}else{
			removeCallbacks(this);
		}
		

	}

	public void setOnFinishListener(Finish finish) {
		mFinish = finish;
	}

	/**
	 * Expects at least four entries, in the order days, hours, minutes, seconds. The first nonzero
	 * entry decides which units are shown; if all four are zero, the flags keep their earlier
	 * values.
	 */
	public void setTimes(long times[]) {

		mday = times[0];
		mhour = times[1];
		mmin = times[2];
		msecond = times[3];

		if (mday > 0) {
			needDay=true;
			needhour=true;
			needMmin=true;
			needSecond=true;
		} else if (mhour > 0) {
			needDay=false;
			needhour=true;
			needMmin=true;
			needSecond=true;
		} else if (mmin > 0) {
			needDay=false;
			needhour=false;
			needMmin=true;
			needSecond=true;
		} else if (msecond > 0) {
			needDay=false;
			needhour=false;
			needMmin=false;
			needSecond=true;
		}
	}
	
	/**
	 * Only clears the flag; the pass already queued sees it and stops without reposting.
	 */
	public void stopRun(){
		run=false;
	}

	public static interface Finish {
		public void onFinish();
	}
}
