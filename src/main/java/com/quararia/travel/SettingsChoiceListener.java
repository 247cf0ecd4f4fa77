package com.quararia.travel;

import android.content.DialogInterface;

import com.quararia.travel.util.AppConfig;

final class SettingsChoiceListener implements DialogInterface.OnClickListener {
  final SettingsActivity activity;
  
  SettingsChoiceListener(SettingsActivity paramSettingsActivity) {
    this.activity = paramSettingsActivity;
  }

  /**
   * Stores the chosen list index as the image quality setting. onResume is then called directly to
   * refresh the screen.
   */
  public final void onClick(DialogInterface paramDialogInterface, int paramInt) {
    this.activity.saveInt(AppConfig.imageQualityPrefKey, paramInt);
    paramDialogInterface.dismiss();
    this.activity.onResume();
  }
}
