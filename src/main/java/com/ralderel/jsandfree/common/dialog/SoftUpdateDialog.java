/*
 * A software-update prompt whose body is a local HTML page in a WebView with JavaScript enabled.
 * builderContent() loads the page and passes the given text to its script, builderTitle() sets the
 * heading, and the caller supplies the confirm and cancel listeners.
 */
package com.ralderel.jsandfree.common.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.TextView;

import com.ralderel.jsandfree.R;
import com.ralderel.jsandfree.util.Utility;

public class SoftUpdateDialog extends BaseDialog {

	private WebView mWebView;
	private TextView confirm;
	private TextView cancel;
	private TextView title;
	private String SOFTUPDATE_HTML = "file:///android_asset/html/surf_softupdate.html";

	@SuppressWarnings("deprecation")
	public SoftUpdateDialog(Context ctx) {
		super(ctx);
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		params.width = (int) (Utility.getDisplayWidth(ctx) / 1.08);
		// Taller than the other dialogs to make room for the web page: 1920/3.5 gives 548 pixels
		// on a 1920-pixel-tall screen.
		params.height = (int) (Utility.getDisplayHeight(ctx) / 3.5);
		dialog.getWindow().setAttributes(params);
	}

	@Override
	@SuppressLint("SetJavaScriptEnabled")
	protected View initView() {
		View view = mLayoutInflater.inflate(R.layout.dialog_softupdate, null);
		title = (TextView) view.findViewById(R.id.soft_title);
		mWebView = (WebView) view.findViewById(R.id.custom_dialog_msg);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setBackgroundColor(Color.TRANSPARENT);
		confirm = (TextView) view.findViewById(R.id.softupdate_confirm);
		cancel = (TextView) view.findViewById(R.id.softupdate_cancel);
		return view;
	}

	public void builderContent(final String data) {
		mWebView.loadUrl(SOFTUPDATE_HTML);
		// Exposes data to the page's script under the name "content"; the page may call only
		// methods marked @JavascriptInterface.
		mWebView.addJavascriptInterface(new Object() {
			@JavascriptInterface
			@Override
			public String toString() {
				return data;
			}
		}, "content");
		// The reload is needed because an object added with addJavascriptInterface only becomes
		// visible to scripts from the next page load, so the first load would not see content.
		mWebView.reload();
	}

	public void builderConfirmListener(View.OnClickListener l) {
		confirm.setOnClickListener(l);
	}

	public void builderCancelListener(View.OnClickListener l) {
		cancel.setOnClickListener(l);
	}

	public void builderTitle(String str) {
		title.setText(str);
	}

}
