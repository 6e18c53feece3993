/*
 * Tracks a vertical drag that starts while the first row is visible. The drag's length becomes one
 * of four states and a top padding on a wrapper around the inflated head layout.
 * onInterceptTouchEvent and onTouchEvent record the start point, and onTouchEvent advances the
 * state on each move and release. changeHeaderViewByState then redraws the arrow, spinner, text
 * and padding for the new state. Once REFRESHING, drags are ignored until the owner calls
 * onRefreshComplete.
 */
package com.ralderel.jsandfree.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralderel.jsandfree.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 带下拉刷新头部（布局 head）的列表：在顶部下拉显示“下拉刷新”，头部完全拉出后显示“松开刷新”，
 * 此时松手显示“正在刷新”并回调 OnRefreshListener.onRefresh()，onRefreshComplete() 收起头部并记录更新时间
 */
public class CustomListView extends ListView {

	/** 下拉刷新监听 */
	public interface OnRefreshListener {
		void onRefresh();
	}

	/**
	 * Drag distance moves the state among DONE, PULL_TO_REFRESH and RELEASE_TO_REFRESH in either
	 * direction, and release turns RELEASE_TO_REFRESH into REFRESHING. Only onRefreshComplete
	 * leaves REFRESHING.
	 */
	private static final int DONE = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int RELEASE_TO_REFRESH = 2;
	private static final int REFRESHING = 3;

	private LinearLayout headView;
	private ImageView arrowImageView;
	private ProgressBar progressBar;
	private TextView tipsTextView;
	private TextView lastUpdatedTextView;
	/**
	 * Natural header height in pixels, measured once in init. A drag at least this long reaches
	 * RELEASE_TO_REFRESH, and a top padding of minus this value hides the header.
	 */
	private int headContentHeight;

	private int state = DONE;
	/** 本次触摸是否已在列表顶部记下起点 */
	private boolean isRecorded;
	/**
	 * Y position, in this view's coordinates, from which the pull distance is measured.
	 */
	private float startY;
	private OnRefreshListener refreshListener;

	public CustomListView(Context context) {
		super(context);
		init(context);
	}

	public CustomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CustomListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		// 头部布局包在一层 LinearLayout 里，用它的负上边距控制露出多少
		headView = new LinearLayout(context);
		headView.addView(LayoutInflater.from(context).inflate(R.layout.head, headView, false));
		arrowImageView = (ImageView) headView.findViewById(R.id.head_arrowImageView);
		progressBar = (ProgressBar) headView.findViewById(R.id.head_progressBar);
		tipsTextView = (TextView) headView.findViewById(R.id.head_tipsTextView);
		lastUpdatedTextView = (TextView) headView.findViewById(R.id.head_lastUpdatedTextView);
		// UNSPECIFIED specs are used because no layout has run yet; this yields the header's
		// natural height for the hide offset.
		headView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headContentHeight = headView.getMeasuredHeight();
		// Added in the constructor, before any adapter can be set, which older ListView versions
		// require. The false keeps the header from being selectable as a row.
		addHeaderView(headView, null, false);
		// Applies the DONE state, so the list starts with the header hidden above it.
		changeHeaderViewByState();
	}

	public void setOnRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	/** 刷新完成：收起头部，记录更新时间 */
	public void onRefreshComplete() {
		// Touches views, so it belongs on the UI thread. Returning to DONE lets new pulls be
		// tracked and, through changeHeaderViewByState, pads the header back out of sight.
		state = DONE;
		lastUpdatedTextView.setText(getResources().getString(R.string.p2refresh_refresh_lasttime)
				+ new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date()));
		changeHeaderViewByState();
	}

	/** 按下的子项（如格子、广告栏）会消费 ACTION_DOWN，所以在拦截处也记下起点 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			recordStart(ev);
		}
		// Interception itself is left to ListView, so scrolling over children still works.
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			recordStart(ev);
			break;
		case MotionEvent.ACTION_MOVE:
			// When the press began away from the top, every move retries recording. The first move
			// after the top row comes into view becomes the start, so the pull is measured from
			// there.
			if (!isRecorded) {
				recordStart(ev);
			}
			// While REFRESHING, moves change nothing, and the header stays fully shown at padding
			// 0.
			if (isRecorded && state != REFRESHING) {
				// 头部跟随手指拉出的高度
				int offset = (int) (ev.getY() - startY);
				// With headContentHeight 100: an offset of 40 gives PULL_TO_REFRESH and padding
				// -60, so 40 px of header show. An offset of 130 gives RELEASE_TO_REFRESH and
				// padding 30. An offset of -5 gives DONE.
				int old = state;
				if (offset <= 0) {
					state = DONE;
				} else if (offset >= headContentHeight) {
					state = RELEASE_TO_REFRESH;
				} else {
					state = PULL_TO_REFRESH;
				}
				// Views are redrawn only when the state changes, not on every move event.
				if (state != old) {
					changeHeaderViewByState();
				}
				// In DONE the padding is left to changeHeaderViewByState, which hides the header
				// when DONE is entered.
				if (state != DONE) {
					headView.setPadding(0, offset - headContentHeight, 0, 0);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Cancel is handled like a lift, so a gesture taken over by a parent still ends the
			// pull.
			if (state == RELEASE_TO_REFRESH) {
				state = REFRESHING;
				changeHeaderViewByState();
				if (refreshListener != null) {
					refreshListener.onRefresh();
				}
			} else if (state == PULL_TO_REFRESH) {
				// A release short of the full height folds the header back without calling the
				// listener.
				state = DONE;
				changeHeaderViewByState();
			}
			// Makes the next gesture record its own start point.
			isRecorded = false;
			break;
		default:
			break;
		}
		// Every event also goes on to ListView, so normal scrolling and item clicks continue
		// during a pull.
		return super.onTouchEvent(ev);
	}

	private void recordStart(MotionEvent ev) {
		// Only a touch while the first position, the header, is visible counts as a pull start;
		// anywhere else isRecorded becomes false.
		isRecorded = getFirstVisiblePosition() == 0;
		startY = ev.getY();
	}

	/** 按状态更新头部的箭头、进度与提示文字 */
	private void changeHeaderViewByState() {
		switch (state) {
		case PULL_TO_REFRESH:
			arrowImageView.setVisibility(View.VISIBLE);
			arrowImageView.setRotation(0);
			progressBar.setVisibility(View.GONE);
			tipsTextView.setText(R.string.p2refresh_pull_to_refresh);
			break;
		case RELEASE_TO_REFRESH:
			arrowImageView.setVisibility(View.VISIBLE);
			arrowImageView.setRotation(180);
			progressBar.setVisibility(View.GONE);
			tipsTextView.setText(R.string.p2refresh_release_refresh);
			break;
		case REFRESHING:
			arrowImageView.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			tipsTextView.setText(R.string.p2refresh_doing_head_refresh);
			// Padding 0 shows exactly the full header while the refresh runs.
			headView.setPadding(0, 0, 0, 0);
			break;
		default:
			arrowImageView.setRotation(0);
			progressBar.setVisibility(View.GONE);
			tipsTextView.setText(R.string.p2refresh_pull_to_refresh);
			// The default branch covers DONE: a padding of minus the full height moves the header
			// out of view.
			headView.setPadding(0, -headContentHeight, 0, 0);
			break;
		}
	}
}
