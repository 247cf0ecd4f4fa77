/*
 * Loads activities.html from AppConfig.serverBaseUrl into a web view. WebProgressClient is given
 * this activity, which holds progressBar, and BackClickListener handles the back button.
 */
package com.quararia.travel;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.quararia.travel.util.AppConfig;

/**
 * 官方活动: the server's activities page in a web view, with the load progress above it.
 */
public class OfficialActivitiesActivity extends BaseActivity {
	ProgressBar progressBar;
	private WebView webView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.official_activities);

		progressBar = (ProgressBar) findViewById(R.id.pb_loading);
		webView = (WebView) findViewById(R.id.wv_activities);
		// The chrome client is set before loadUrl, so progress is reported from the start of the
		// load.
		webView.setWebChromeClient(new WebProgressClient(this));
		findViewById(R.id.ib_back).setOnClickListener(new BackClickListener(this));
		webView.loadUrl(AppConfig.serverBaseUrl + "activities.html");
	}
}
