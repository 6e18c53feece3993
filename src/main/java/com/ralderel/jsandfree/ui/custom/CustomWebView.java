/*
 * Adds nothing to WebView but the three usual constructors, each passing straight to the
 * superclass, so it can be inflated from layouts or built in code.
 */
package com.ralderel.jsandfree.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * 布局与页面共用的网页控件：网页设置、客户端与下载监听由使用它的页面设置
 */
public class CustomWebView extends WebView {

	public CustomWebView(Context context) {
		super(context);
	}

	public CustomWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
