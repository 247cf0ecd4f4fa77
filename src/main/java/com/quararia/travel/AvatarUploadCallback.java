/*
 * Finishes an avatar upload, closing the dialog first. When image_upload in the JSON reply is ok,
 * it moves the uploaded file into TravelDiary/image_cache and deletes the temporary image. It
 * stores the new URL in the local USER row and loads that URL once into the avatar view. Any other
 * upload status shows a failure toast; a null reply or bad JSON shows nothing.
 */
package com.quararia.travel;

import android.app.Dialog;
import android.view.View;
import android.widget.Toast;

import com.quararia.travel.db.DatabaseHelper;
import com.quararia.travel.db.DbColumns;
import com.quararia.travel.db.DbTables;
import com.quararia.travel.util.ResultCallback;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

final class AvatarUploadCallback implements ResultCallback {
	
	final UploadAvatarActivity activity;
	
	private final Dialog dialog;

	AvatarUploadCallback(UploadAvatarActivity activity, Dialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}
	
	@Override
	public final void onResult(String result) {
		dialog.dismiss();
		if (result != null) {
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(result);
				String dataStatus = jsonObject.optString("image_upload", "failed");//获取服务器返回的上传状态
				if (dataStatus.equals("ok")) {
					// 保存缓存
					String originUrl = jsonObject.optString("avatar_url_middle");
					
					String cachePath = activity.storageDir + "TravelDiary/image_cache";
					File cacheFolder = new File(cachePath);
					if (!cacheFolder.exists()) {
						cacheFolder.mkdirs();
					}
					File imageRename = new File(cacheFolder, originUrl.hashCode() + "");//获取缓存文件
					activity.avatarFile.renameTo(imageRename);	// 重命名
					
					File temp = new File(activity.tempImagePath);
					if (temp.exists()) {
						temp.delete();
					} 
					
					// avatarFile is cleared after the move, so the activity no longer refers to a
					// file that now lives under the cache name.
					activity.avatarFile = null;
					// 更新数据库
					
					DatabaseHelper dbHelper = new DatabaseHelper(activity.activity);
					// Only the avatar URL column is changed, and only in the row whose id equals
					// the activity's userId.
					dbHelper.update(DbTables.USER, 
							new String[] { DbColumns.U_AVATAR_URL }, new String[] { 
							originUrl }, 
							DbColumns.U_ID + "=" + activity.userId);
					dbHelper.database.close();
					activity.imageLoader.display(originUrl, activity.avatarView,	// 加载一次图片
							new View(activity.activity), null, null);

					Toast.makeText(activity.activity, "头像修改成功", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(activity.activity, "头像修改失败", Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
}
