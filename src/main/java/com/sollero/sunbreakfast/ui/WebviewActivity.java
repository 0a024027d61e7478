/*
 * Reads a page title and a relative page address from the launching intent, then shows the title
 * and loads Constants.APIURL plus that address in a web view with JavaScript on. onCreate collects
 * the extras before findViewById and initView run, because initView uses both fields and the bound
 * views.
 */
package com.sollero.sunbreakfast.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollero.sunbreakfast.Constants;
import com.sollero.sunbreakfast.R;

/**
 * Shows one of the server's pages (article, feedback, about). Extras: "title" for the title bar
 * and "linkurl", a page address relative to Constants.APIURL.
 */
public class WebviewActivity extends BaseActivity {
	private ImageView ibtn_back;
	private TextView tv_title_name;
	private WebView webview;
	/**
	 * Both fields default to empty, so with no extras the title is blank and the view loads
	 * Constants.APIURL alone.
	 */
	private String title = "";
	private String linkurl = "";

	@SuppressLint({ "WorldReadableFiles", "CommitPrefEdits" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		// getExtras answers null when the intent carries no extras, and then the empty defaults
		// stay.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			title = bundle.getString("title", "");
			linkurl = bundle.getString("linkurl", "");
		}
		// Views must be bound first, since initView dereferences all three.
		findViewById();
		initView();
	}

	@Override
	protected void findViewById() {
		ibtn_back = (ImageView) findViewById(R.id.ibtn_back);
		tv_title_name = (TextView) findViewById(R.id.title_name);
		webview = (WebView) findViewById(R.id.webview);
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void initView() {
		ibtn_back.setVisibility(View.VISIBLE);
		ibtn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tv_title_name.setText(title);
		webview.getSettings().setJavaScriptEnabled(true);
		// Links open in this view instead of an outside browser.
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				// Returning true after loading the URL here stops the WebView's own handling, so
				// the link is loaded once, in this view.
				return true;
			}
		});
		// The settings screen, for example, passes "feedback.aspx", so the view loads
		// Constants.APIURL followed by "feedback.aspx".
		webview.loadUrl(Constants.APIURL + linkurl);
	}
}
