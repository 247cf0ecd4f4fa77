/*
 * Opens the scanned result when the web button is tapped. With the search label, it appends the
 * result text to a web product-search URL. Otherwise it opens the result text itself as a URI.
 * Taps on any other view are ignored.
 */
package com.quararia.travel;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

final class OpenResultClickListener implements View.OnClickListener {
	final BarcodeScannerActivity activity;

	OpenResultClickListener(BarcodeScannerActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		if (v == activity.webButton) {
			if (activity.webButton.getText().toString().equals("网页搜索")) {
				Intent intent = new Intent("android.intent.action.VIEW", Uri
						.parse("http://www.google.com.hk/m/products?q="
								+ activity.resultText));
				activity.startActivity(intent);
			} else {
				Intent intent = new Intent("android.intent.action.VIEW", Uri
						.parse(activity.resultText));
				activity.startActivity(intent);
			}
		}
	}
}
