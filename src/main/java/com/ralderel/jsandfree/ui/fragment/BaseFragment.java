/*
 * Base for the app's fragments. The view is built once through the subclass's setContentView and
 * initView, then reused on later onCreateView calls. Clicks are routed to the subclass's mOnClick.
 * A host activity that implements OnShareEventsListener is kept as mShareEventsListener between
 * attach and detach, so subclasses can send it events.
 */
package com.ralderel.jsandfree.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

public abstract class BaseFragment extends Fragment implements
		View.OnClickListener {
	protected View mView;
	protected Toast toast = null;

	/**
	 * 与宿主Activity通信的接口
	 */
	protected OnShareEventsListener mShareEventsListener;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity != null && activity instanceof OnShareEventsListener) {
			mShareEventsListener = (OnShareEventsListener) activity;
		} else {
			mShareEventsListener = null;
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mShareEventsListener = null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With no container nothing is inflated, and mView stays unset.
		if (container == null) {
			return null;
		} else {
			if (mView == null) {
				mView = setContentView(inflater, container, savedInstanceState);
				initView(mView);
			} else {
				// A reused view may still sit in its old parent; removing every child of that
				// parent lets the view be added to the new container.
				ViewGroup parent = (ViewGroup) mView.getParent();
				if (parent != null) {
					parent.removeAllViewsInLayout();
				}
			}

			// A new empty toast is made on each view creation.
			toast = Toast.makeText(getActivity(), "", Toast.LENGTH_SHORT);
			return mView;
		}
	}

	@Override
	public void onClick(View v) {
		// Any exception from a subclass handler is printed rather than thrown.
		try {
			mOnClick(v);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Package-private, so only subclasses in this package can implement it.
	 */
	abstract void mOnClick(View v);

	/**
	 * 初始化相应的View
	 * 
	 * @param view
	 */
	protected abstract void initView(View view);

	/**
	 * 设置Fragment对应的容器View
	 */
	protected abstract View setContentView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState);

	public void customStartActivity(Intent intent) {
		if (intent != null) {
			startActivity(intent);
		}
	}

	public static interface OnShareEventsListener {
		public void onShareEvents(Object... obj);
	}

}
