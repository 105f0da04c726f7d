/*
 * Displays the address passed in the "tag-link" extra in a JavaScript-enabled WebView, under a
 * toolbar with an up button. Its client keeps navigation inside the view and hands links ending in
 * ".pdf" to the system DownloadManager. On a load error it shows the bundled error page and sets
 * loadFailed, after which Back closes the screen instead of stepping through history.
 */
package com.obnebex.v360.activities.help;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obnebex.common.font.CaligraphyActivity;
import com.obnebex.v360.R;

@SuppressLint("SetJavaScriptEnabled")
public class WebActivity extends CaligraphyActivity {

	private WebView webView;
	private String url;
	/**
	 * Set by the client's error handler and read by onBackPressed; nothing resets it once true.
	 */
	boolean loadFailed;
	
	@Override
	public void onBackPressed() {
		// After an error, Back always leaves the activity instead of walking the WebView history.
		if (!loadFailed && webView.canGoBack()) {
			webView.goBack();
		} else {
			finish();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		 
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setLogo(R.drawable.ic_logo_actionbar);
		getSupportActionBar();
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayUseLogoEnabled(true);
		
		webView = (WebView) findViewById(R.id.webContent);
		webView.getSettings().setJavaScriptEnabled(true);

		url = getIntent().getStringExtra("tag-link");

		webView.loadUrl(url);
		
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				loadFailed = true;
				// Replaces the failed content with the bundled error page in the same view.
				view.loadUrl("file:///android_asset/error.html");
			}
			
			@Override
			public final boolean shouldOverrideUrlLoading(WebView view, String url) {
				// PDF links are handed to the system download manager
				if (url.endsWith(".pdf")){
					DownloadManager dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
					DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
					// The download notification stays visible while running and after it
					// completes.
					request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
					dm.enqueue(request);
				} else {
					view.loadUrl(url);
				}
				// Returning true tells the WebView the link was handled here, so it does not load
				// it itself; non-PDF links stay in this view through the loadUrl above.
				return true;
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId())
		{
			case android.R.id.home:
				finish();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
