package com.quararia.travel;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Environment;

import com.quararia.travel.util.DialogUtils;

import java.io.File;

final class CacheClearTask extends AsyncTask {
  private Dialog progressDialog;
  final SettingsActivity activity;
  
  CacheClearTask(SettingsActivity paramSettingsActivity) {
    this.activity = paramSettingsActivity;
  }

  protected final Object doInBackground(Object[] paramArrayOfObject) {
    // A slash is added only when the storage root lacks a trailing one. For example, "/sdcard"
    // gives "/sdcard/TravelDiary/image_cache".
    String str1 = Environment.getExternalStorageDirectory().toString();
    String str2;
    if (str1.substring(-1 + str1.length()).equals("/"))
      str2 = new StringBuilder(String.valueOf(str1)).append("TravelDiary/image_cache").toString();
    else
      str2 = new StringBuilder(String.valueOf(str1)).append("/TravelDiary/image_cache").toString();
    SettingsActivity.log("dirOfImgCache:" + str2);
    SettingsActivity.clearDirectory(new File(str2));
    return null;
  }

  protected final void onPostExecute(Object result) {
    super.onPostExecute((Void) result);
    this.progressDialog.dismiss();
    this.activity.showToast("清除成功");
  }

  /**
   * The progress dialog opens before the work starts and is dismissed in onPostExecute.
   */
  protected final void onPreExecute() {
    super.onPreExecute();
    this.progressDialog = DialogUtils.showMessageDialog(this.activity.activity, "正在清除...");
  }
}
