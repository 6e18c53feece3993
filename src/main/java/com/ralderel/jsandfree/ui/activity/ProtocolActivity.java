/*
 * Shows the user agreement page from a fixed URL in a CustomWebView, with JavaScript and DOM
 * storage on and caching off. The chrome client drives the progress bar, and the view client keeps
 * links inside the same view. Both a load error and an SSL error hide the web view and show the
 * error layout. From there, the error layout or the reload icon reloads the view's current URL,
 * and the back icon finishes the activity.
 */
package com.ralderel.jsandfree.ui.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralderel.jsandfree.R;
import com.ralderel.jsandfree.ui.custom.CustomWebView;

/***
 *  用户使用协议，详情界面
 */
public class ProtocolActivity extends BaseActivity {

    private static final String TAG = ProtocolActivity.class.getSimpleName();

    private ImageView back;

    private TextView titleTV;

    private RelativeLayout errorLayout, reload;

    private CustomWebView mCustomWebView;

    private WebSettings mWebSettings;

    private ProgressBar pb;

    private ImageView refresh;

    private String navigation_url = "http://203.0.113.10:8081/andfree/app/agreements.html";

    private void initView() {

        back = (ImageView) findViewById(R.id.activity_title_back_img);
        // This activity handles the clicks through mOnClick.
        back.setOnClickListener(this);

        titleTV = (TextView) findViewById(R.id.activity_title_tv);
        titleTV.setText(getResources().getString(R.string.string_protocol_title));

        back = (ImageView) findViewById(R.id.activity_title_back_img);
        back.setOnClickListener(this);

        errorLayout = (RelativeLayout) findViewById(R.id.error_layout);
        reload = (RelativeLayout) findViewById(R.id.error_refresh);
        reload.setOnClickListener(this);
        titleTV = (TextView) findViewById(R.id.activity_title_tv);
        pb = (ProgressBar) findViewById(R.id.protocol_progress);

        refresh = (ImageView) findViewById(R.id.re_load);
        // The reload icon in the title bar is hidden by default in the layout and made visible for
        // this screen.
        refresh.setVisibility(View.VISIBLE);
        refresh.setOnClickListener(this);

        mCustomWebView = (CustomWebView) findViewById(R.id.protocol_webview);
        mWebSettings = mCustomWebView.getSettings();
        // 启用javaScript
        mWebSettings.setJavaScriptEnabled(true);
        // LOAD_NO_CACHE makes every load, reloads included, go to the network.
        mWebSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebSettings.setDefaultTextEncodingName("utf-8");
        // 支持内容自适应
        mWebSettings.setLoadWithOverviewMode(true);
        // 设置此属性，可任意比例缩放
        mWebSettings.setUseWideViewPort(true);
        // 本地存储
        mWebSettings.setDomStorageEnabled(true);

        // 在应用程序内打开，而不是启动浏览器
        mCustomWebView.setBackgroundColor(Color.WHITE);
        mCustomWebView.setWebViewClient(mWebViewClient);
        mCustomWebView.setWebChromeClient(mWebChromeClient);
        mCustomWebView.loadUrl(navigation_url);
    }

    @Override
    void mOnClick(View view) {
        switch (view.getId()) {
            case R.id.activity_title_back_img:
                customFinish();
                break;
            case R.id.error_refresh:
                errorLayout.setVisibility(View.GONE);
                mCustomWebView.setVisibility(View.VISIBLE);
                // Both reload paths bring the web view back and reload the URL it last held.
                mCustomWebView.loadUrl(mCustomWebView.getUrl());
                break;
            case R.id.re_load:
                errorLayout.setVisibility(View.GONE);
                mCustomWebView.setVisibility(View.VISIBLE);
                mCustomWebView.loadUrl(mCustomWebView.getUrl());
                break;
            default:
                break;
        }
    }

    WebChromeClient mWebChromeClient = new WebChromeClient() {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {

            super.onProgressChanged(view, newProgress);
            // Progress runs from 0 to 100 and is copied straight to the bar, which the view client
            // shows and hides around each page.
            pb.setProgress(newProgress);
        }

        // Left empty, so the page's own title never replaces the fixed title set in initView.
        @Override
        public void onReceivedTitle(WebView view, String title) {

        }
    };

    WebViewClient mWebViewClient = new WebViewClient() {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the URL in the same view and returning true keeps every link inside this
            // activity.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {

            pb.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {

            pb.setVisibility(View.GONE);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
                                    String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // 出现错误即显示错误界面
            errorLayout.setVisibility(View.VISIBLE);
            mCustomWebView.setVisibility(View.GONE);
        }

        // SSL 错误时显示错误界面
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Shows the same error layout as a load error in place of the page.
            errorLayout.setVisibility(View.VISIBLE);
            mCustomWebView.setVisibility(View.GONE);
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_protocol);
        initView();
    }
}
