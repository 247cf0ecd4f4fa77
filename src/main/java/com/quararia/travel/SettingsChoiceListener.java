/*
 * Stores the chosen image quality as the item index, e.g. the third option saves 2, then closes
 * the dialog and re-runs the settings activity's onResume.
 */
package com.quararia.travel;

import android.content.DialogInterface;

import com.quararia.travel.util.AppConfig;

final class SettingsChoiceListener implements DialogInterface.OnClickListener {
  final SettingsActivity activity;
  
  SettingsChoiceListener(SettingsActivity activity) {
    this.activity = activity;
  }

  public final void onClick(DialogInterface dialog, int which) {
    this.activity.saveInt(AppConfig.imageQualityPrefKey, which);
    dialog.dismiss();
    this.activity.onResume();
  }
}
