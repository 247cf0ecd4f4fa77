/*
 * Empties the TravelDiary/image_cache folder on external storage in the background. A progress
 * dialog opens in onPreExecute and is dismissed in onPostExecute, before a success toast.
 */
package com.quararia.travel;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Environment;

import com.quararia.travel.util.DialogUtils;

import java.io.File;

final class CacheClearTask extends AsyncTask {
  private Dialog progressDialog;
  final SettingsActivity activity;
  
  CacheClearTask(SettingsActivity activity) {
    this.activity = activity;
  }

  protected final Object doInBackground(Object[] params) {
    String root = Environment.getExternalStorageDirectory().toString();
    String cacheDir;
    // The slash check avoids a doubled separator: "/mnt/sdcard/" gives
    // "/mnt/sdcard/TravelDiary/image_cache", while "/mnt/sdcard" gets the slash added.
    if (root.substring(root.length() - 1).equals("/"))
      cacheDir = root + "TravelDiary/image_cache";
    else
      cacheDir = root + "/TravelDiary/image_cache";
    SettingsActivity.log("dirOfImgCache:" + cacheDir);
    SettingsActivity.clearDirectory(new File(cacheDir));
    return null;
  }

  protected final void onPostExecute(Object result) {
    super.onPostExecute(result);
    // progressDialog was set in onPreExecute, which AsyncTask runs before doInBackground and
    // before this callback.
    this.progressDialog.dismiss();
    this.activity.showToast("清除成功");
  }

  protected final void onPreExecute() {
    super.onPreExecute();
    this.progressDialog = DialogUtils.showMessageDialog(this.activity.activity, "正在清除...");
  }
}
