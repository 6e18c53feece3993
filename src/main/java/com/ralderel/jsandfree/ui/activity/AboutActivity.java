/*
 * Shows the about screen: a title line carrying the installed version name, a short HTML paragraph
 * rendered in a WebView, and a tappable site line. onCreate inflates the layout into the shared
 * view field, then calls initView for the title bar and initControlUI for the content.
 * initControlUI looks its controls up through view, so it must run after the inflate. Clicks on
 * the back image and the site text reach mOnClick through BaseActivity.onClick; mOnClick either
 * closes the screen or hands the site URL to another app.
 */
package com.ralderel.jsandfree.ui.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralderel.jsandfree.R;

/**
 * Title:	关于软件Activity
 * Description: 关于软件,官方网站链接 
 */
public class AboutActivity extends BaseActivity {
	private static final String TAG = AboutActivity.class.getSimpleName();

	private ImageView back;
	private TextView titleTV;
	private TextView siteTV;
	private TextView nameTV;
	private WebView contentView;
	
	View view;

	private final String mimeType = "text/html";
	private final String encoding = "utf-8";
	/**
	 * The content string goes between this prefix and HTML_FILL_AFTER, so the two must stay paired
	 * as matching open and close tags.
	 */
	private final String HTML_FILL_BEFORE = "<html>\n" + "<head>\n"
			+ "<meta http-equiv=\"content-type\" content=\"text/html;charset=utf-8\">\n"
			+ "<style type=\"text/css\">\n"
			+ "*{margin:0; padding-left:0; padding-right:0; padding-top:5; padding-bottom:5;}\n"
			+ "body{font-size:14;}\n"
			+ "</style>\n"
			+ "</head>\n"
			+ "<body>\n";
	// 夜间模式 背景颜色
	private final String NIGHT_HTML_FILL_BEFORE = "<html>\n"
			+ "<head>\n"
			+ "<meta http-equiv=\"content-type\" content=\"text/html;charset=utf-8\">\n"
			+ "<style type=\"text/css\">\n"
			+ "*{margin:0; padding-left:0; padding-right:0; padding-top:5; padding-bottom:5;" +
					"background-color: #1c1c1c;}\n"
			+ "body{font-size:14;}\n"
			+ "</style>\n"
			+ "</head>\n"
			+ "<body>\n";
	private final String HTML_FILL_AFTER = "\n"
			+ "</body>\n"
			+ "</html>";
	
	/**
	 * 动作：打开官方网站
	 * DESC:
	 * @param url
	 */
	private void OpenChonglangClient(String url) {
		// Any failure to parse the URL or start the intent, such as no app handling ACTION_VIEW,
		// is caught and only printed, so a tap never crashes the screen.
		try {
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 动作：初始化控件
	 * DESC:
	 * @throws NameNotFoundException
	 */
	private void initControlUI() throws PackageManager.NameNotFoundException {
		nameTV = (TextView) view.findViewById(R.id.about_software_title);
		contentView = (WebView) view.findViewById(R.id.about_content_view);
		//设置webview的背景为透明的
		contentView.setBackgroundColor(Color.TRANSPARENT);
		siteTV = (TextView) view.findViewById(R.id.about_site_text);
		// Looks up this app's own package; a NameNotFoundException propagates to the catch in
		// onCreate.
		PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);  
		String versionName = packageInfo.versionName;  
		// Every capital V in the resource text is replaced by the version name. For example, "App
		// V" with version 1.2 becomes "App 1.2", and any other V in that text would change too.
		String softwareName = getResources().getString(R.string.about_software_name).replace("V", versionName);
		nameTV.setText(softwareName);
		
		contentView.getSettings().setDefaultTextEncodingName(encoding);
		String contentStr = "<p style=\"text-indent:2em\">" 
				+ getResources().getString(R.string.about_content_1) + "</p>";
		
		
			// Empty base and history URLs; the HTML is passed with the same utf-8 encoding set on
			// the settings above.
			contentView.loadDataWithBaseURL(
					"",
					HTML_FILL_BEFORE + contentStr + HTML_FILL_AFTER,
					mimeType,
					encoding,
					"");
		

		// The label and the underlined URL are built as one HTML string and converted by
		// Html.fromHtml, so both render in a single TextView.
		String siteStr = "<font color=#7c7c7c size=13sp>" 
				+ getResources().getString(R.string.about_software_site) 
				+ "<u>"
				+ getResources().getString(R.string.about_site_url)
				+ "</u></font>";
		siteTV.setText(Html.fromHtml(siteStr));
		// The listener is this activity, so the tap reaches mOnClick through BaseActivity.onClick.
		siteTV.setOnClickListener(this);
	}

	/**
	 * 动作：控件初始化
	 */
	private void initView() {
		back = (ImageView) findViewById(R.id.activity_title_back_img);
		back.setOnClickListener(this);
		titleTV = (TextView) findViewById(R.id.activity_title_tv);
		titleTV.setText(getResources().getString(R.string.about_title));
	
	}

	@Override
	void mOnClick(View view) {
		// Only the back image and the site text are handled; any other id does nothing.
		switch (view.getId()) {
		case R.id.activity_title_back_img:
			customFinish();
			break;
		case R.id.about_site_text:
			OpenChonglangClient(getResources().getString(R.string.about_site_url));
			break;
		}

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.app.FragmentActivity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// Window features must be requested before setContentView adds content.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			view = LayoutInflater.from(this).inflate(R.layout.activity_about, null);
			setContentView(view);
			initView();
			// Any exception during setup, including a missing package info, is printed, and the
			// screen stays as far as setup got.
			initControlUI();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
