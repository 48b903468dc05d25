/*
 * Takes both the window title and the page to load from the starting intent's extras. The layout
 * is set before the web view is looked up, because findViewById only searches the content view set
 * here.
 */
package com.ralderel.activity.base;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ralderel.base.R;

/**
 * Shows the page at the "url" extra under the "title" extra.
 */
public class WebviewActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getIntent().getStringExtra("title"));
		setContentView(R.layout.webview_activity);
		WebView webView = (WebView) findViewById(R.id.webView);
		// Links and redirects stay in this view instead of opening a browser.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("url"));
	}
}
