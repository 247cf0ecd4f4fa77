/*
 * Handles the server's reply to an avatar upload from AlterUserInfosActivity. On "ok" it moves the
 * uploaded file into the image cache, stores the new URL for the current user in the USER table,
 * and refreshes the screen; otherwise it shows a failure toast.
 */
package com.quararia.travel;

import android.app.Dialog;
import android.widget.Toast;

import com.quararia.travel.db.DatabaseHelper;
import com.quararia.travel.db.DbColumns;
import com.quararia.travel.db.DbTables;
import com.quararia.travel.util.ResultCallback;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

final class AlterAvatarUploadCallback implements ResultCallback {

	AlterAvatarUploadCallback(AlterUserInfosActivity alterUserInfosActivity, Dialog dialog) {
		this.activity = alterUserInfosActivity;
		this.dialog = dialog;
	}

	final AlterUserInfosActivity activity;
	private final Dialog dialog;

	@Override
	public final void onResult(String result) {
		// The progress dialog closes first, whatever the reply; a null result then ends here with
		// no message.
		this.dialog.dismiss();
		if (result != null) {
			try {
				final JSONObject jsonObj = new JSONObject(result);
				// A missing image_upload field reads as "failed", so only an explicit "ok" takes
				// the success path.
				final String uploadStatus = jsonObj.optString("image_upload", "failed");
				if (uploadStatus.equals("ok")) {
					final String imageUrl = jsonObj.optString("avatar_url_middle");
					final String cacheDirPath = this.activity.storageDir + "TravelDiary/image_cache";
					final File cacheDir = new File(cacheDirPath);
					if (!cacheDir.exists()) {
						cacheDir.mkdirs();
					}
					// The cached copy is named by the decimal hashCode of the new URL, which ties
					// the file to that URL.
					final File newCachedFile = new File(cacheDir, String.valueOf(imageUrl.hashCode()));
					this.activity.avatarFile.renameTo(newCachedFile);
					final File tmpFile = new File(this.activity.tempImagePath);
					if (tmpFile.exists()) {
						tmpFile.delete();
					}
					AlterUserInfosActivity.clearAvatarFile(this.activity);
					final DatabaseHelper helper = new DatabaseHelper(this.activity.activity);
					helper.update(DbTables.USER, new String[] { DbColumns.U_AVATAR_URL }, new String[] { imageUrl },
							DbColumns.U_ID + "=" + this.activity.userId);
					helper.database.close();
					this.activity.avatarUrl = imageUrl;
					// The memory cache is emptied before onResume, so the redisplay does not reuse
					// an image still held in memory.
					this.activity.imageLoader.clearMemoryCache();
					this.activity.onResume();
					Toast.makeText(this.activity.activity, "头像修改成功", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(this.activity.activity, "头像修改失败", Toast.LENGTH_SHORT).show();
				}
			} catch (final JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
