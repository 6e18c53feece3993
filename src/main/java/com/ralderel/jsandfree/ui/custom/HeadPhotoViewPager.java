/*
 * Watches every touch at dispatch time, before the pager or its pages handle it. It remembers the
 * press point and whether the finger has left the touch-slop square. A release inside the slop
 * reports getCurrentItem() to the listener. The event is then passed on unchanged, so paging still
 * works.
 */
package com.ralderel.jsandfree.ui.custom;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * 广告轮播控件：按下后未拖动即抬起视为单击，通过 OnSingleTouchListener 报告当前页
 */
public class HeadPhotoViewPager extends ViewPager {

	/** 单击监听 */
	public interface OnSingleTouchListener {
		void onSingleTouch(int position);
	}

	private OnSingleTouchListener mOnSingleTouchListener;
	/**
	 * Scaled touch slop in pixels from ViewConfiguration; movement within it on both axes still
	 * counts as a tap.
	 */
	private final int mTouchSlop;
	private float mDownX, mDownY;
	private boolean mIsDragged;

	public HeadPhotoViewPager(Context context) {
		// Delegates, so mTouchSlop is set however the view is built.
		this(context, null);
	}

	public HeadPhotoViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnSingleTouchListener(OnSingleTouchListener listener) {
		mOnSingleTouchListener = listener;
	}

	/**
	 * 在分发处跟踪触摸，页面内的子控件消费了事件也能识别单击；移动超过 touch slop 或事件取消则不算单击
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			// Each new press clears the drag flag left by the previous gesture.
			mIsDragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// With a slop of 16, moving 10 px keeps a tap possible. Moving 20 px marks a drag,
			// which stays marked even if the finger comes back.
			if (Math.abs(ev.getX() - mDownX) > mTouchSlop
					|| Math.abs(ev.getY() - mDownY) > mTouchSlop) {
				mIsDragged = true;
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			// A cancelled gesture, such as one taken over by a parent, never counts as a tap.
			mIsDragged = true;
			break;
		case MotionEvent.ACTION_UP:
			// The lift point is checked too, since a final jump past the slop may arrive only with
			// ACTION_UP.
			if (!mIsDragged && Math.abs(ev.getX() - mDownX) <= mTouchSlop
					&& Math.abs(ev.getY() - mDownY) <= mTouchSlop
					&& mOnSingleTouchListener != null) {
				// Reports the page showing at release time; with no listener set, taps are
				// ignored.
				mOnSingleTouchListener.onSingleTouch(getCurrentItem());
			}
			break;
		default:
			break;
		}
		// Always forwards the event, so swipes and child clicks behave as in a plain ViewPager.
		return super.dispatchTouchEvent(ev);
	}
}
