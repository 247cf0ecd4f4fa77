/*
 * Routes a click to the official activities screen's onBackPressed, so the click acts like the
 * system back key.
 */
package com.quararia.travel;

import android.view.View;

final class BackClickListener implements View.OnClickListener {
  final OfficialActivitiesActivity activity;
  
  BackClickListener(OfficialActivitiesActivity activity) {
    this.activity = activity;
  }

  public final void onClick(View v) {
    this.activity.onBackPressed();
  }
}
