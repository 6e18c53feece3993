/*
 * Stores the application Context in a static field during onCreate, so code without its own
 * Context can fetch it through getContext.
 */
package com.ralderel.jsandfree;

import android.app.Application;
import android.content.Context;

/**
 * 应用入口, 提供全局Context
 *
 */
public class AndFreeApp extends Application {

	private static Context context;

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
	}

	public static Context getContext() {
		return context;
	}
}
