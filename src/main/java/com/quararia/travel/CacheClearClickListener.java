/*
 * Handles the confirm click of a clear-cache dialog. The dialog is dismissed first, then a
 * CacheClearTask starts only when external storage is mounted; otherwise the settings screen shows
 * a storage-unavailable toast.
 */
package com.quararia.travel;

import android.app.Dialog;
import android.os.Environment;
import android.view.View;

final class CacheClearClickListener implements View.OnClickListener {
  final SettingsActivity activity;
  private final Dialog dialog;
  
  CacheClearClickListener(SettingsActivity activity, Dialog dialog) {
    this.activity = activity;
    this.dialog = dialog;
  }

  public final void onClick(View v) {
    this.dialog.dismiss();
    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
      new CacheClearTask(this.activity).execute(new Void[0]);
    } else {
    	activity.showToast("存储卡不可用，请检查存储卡连接状态");
    }
  }
}
