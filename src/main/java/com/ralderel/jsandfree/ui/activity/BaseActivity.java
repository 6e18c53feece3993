/*
 * Shared base for the app's screens. It removes the window title, keeps an empty Toast and context
 * references, and funnels clicks through onClick into the subclass's mOnClick inside a try/catch,
 * so a throwing handler is printed instead of crashing. Subclasses register this activity as their
 * click listener and implement mOnClick. It also offers null-checked start helpers, finishes on
 * the back key and saves no instance state.
 */
package com.ralderel.jsandfree.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

/**
 * Title: 基础Activity
 *	Description: 基础Activity，所有Activity必须实现统一的点击事件处理方法,主要是为了处理一下异常
 */
public abstract class BaseActivity extends FragmentActivity implements
		View.OnClickListener {
	protected Toast toast = null;//toast
	protected BaseActivity instance = null;
	protected Context applicationContext = null;
	protected Context context = null;

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.app.FragmentActivity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Created once with empty text; nothing in this class shows it.
		toast = Toast.makeText(this, "",Toast.LENGTH_SHORT);
		// instance and context both point to this activity; applicationContext holds the
		// process-wide context.
		instance = this;
		applicationContext = getApplicationContext();
		context = this;
	}

	/**
	 * 动作：
	 * <br>点击事件监听
	 * @param v
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	public void onClick(View v) {
		// An exception from any subclass click handler stops here and is only printed.
		try {
			mOnClick(v);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 动作：点击事件
	 * @param view
	 */
	abstract void mOnClick(View view);
	
	
	
	
	/**
	 * 动作：关闭当前Activity
	 * @see android.app.Activity#finish()
	 */
	public void customFinish() {
		finish();
	}
	/**
	 * 动作：启动一个Activity
	 * @param nextIntent
	 * @see android.app.Activity#startActivity(android.content.Intent)
	 */
	public void customStartActivity(Intent nextIntent) {
		// A null intent is ignored rather than passed to startActivity; the same check guards the
		// for-result variant below.
		if (nextIntent != null) {
			startActivity(nextIntent);
		}
	}
	/**
	 * 动作：启动一个Activity，指定REQUEST_CODE
	 * @param nextIntent
	 * @param REQUEST_CODE
	 * @see android.app.Activity#startActivityForResult(android.content.Intent, int)
	 */
	public void customStartActivityForResult(Intent nextIntent, int REQUEST_CODE) {
		if (nextIntent != null) {
			startActivityForResult(nextIntent, REQUEST_CODE);
		}
	}
	/**
	 * 按返回键事件处理
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key finishes through customFinish and returns false, which reports the event as
		// not handled to the caller.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			customFinish();
			return false;
		}
		return super.onKeyDown(keyCode, event);


	}
	// 不保存Activity状态
		@Override
		protected void onSaveInstanceState(Bundle outState) {

		}
}
