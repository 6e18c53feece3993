/*
 * Wraps android.util.Log with one method per level, each in a form with and without a Throwable.
 * Every method forwards to Log only while DEBUG is true.
 */
package com.ralderel.jsandfree.util;

import android.util.Log;

public class LogUtils {
	
	/**
	 * Starts false and nothing in this class changes it, so with this value every method returns
	 * without writing a log line.
	 */
	private static boolean DEBUG = false;
	
	/**
	 * Private so the class is used only through its static methods.
	 */
	private LogUtils() {}
	/** Debug日志 */
	public static void LOGD(String TAG, String content) {
		if (DEBUG)
			Log.d(TAG, content);
	}

	/** Debug日志 */
	public static void LOGD(String TAG, String content, Throwable tr) {
		if (DEBUG)
			Log.d(TAG, content, tr);
	}

	/** Error日志 */
	public static void LOGE(String TAG, String content) {
		if (DEBUG)
			Log.e(TAG, content);
	}

	/** Error日志 */
	public static void LOGE(String TAG, String content, Throwable tr) {
		if (DEBUG)
			Log.e(TAG, content, tr);
	}

	/** Infomation日志 */
	public static void LOGI(String TAG, String content) {
		if (DEBUG)
			Log.i(TAG, content);
	}

	/** Infomation日志 */
	public static void LOGI(String TAG, String content, Throwable tr) {
		if (DEBUG)
			Log.i(TAG, content, tr);
	}

	/** Verbose日志 */
	public static void LOGV(String TAG, String content) {
		if (DEBUG)
			Log.v(TAG, content);
	}

	/** Verbose日志 */
	public static void LOGV(String TAG, String content, Throwable tr) {
		if (DEBUG)
			Log.v(TAG, content, tr);
	}

	/** Warning日志 */
	public static void LOGW(String TAG, String content) {
		if (DEBUG)
			Log.w(TAG, content);
	}

	/** Warning日志 */
	public static void LOGW(String TAG, String content, Throwable tr) {
		if (DEBUG)
			Log.w(TAG, content, tr);
	}
}
