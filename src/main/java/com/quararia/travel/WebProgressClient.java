/*
 * Mirrors the web view's loading progress, from 0 to 100, on the activity's progress bar. The bar
 * hides at 100 and shows for every other value, so a new page load shows it again.
 */
package com.quararia.travel;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class WebProgressClient extends WebChromeClient {
  final OfficialActivitiesActivity activity;
  
  WebProgressClient(OfficialActivitiesActivity activity) {
    this.activity = activity;
  }

  public final void onProgressChanged(WebView view, int newProgress) {
    this.activity.progressBar.setProgress(newProgress);
    if (newProgress == 100) {
      this.activity.progressBar.setVisibility(View.GONE);
    } else {
      this.activity.progressBar.setVisibility(View.VISIBLE);
    }
  }
}
