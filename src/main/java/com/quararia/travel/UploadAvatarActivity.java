/*
 * Lets a user who still has the default avatar pick a new one and upload it. The chooser dialog
 * hands off to ImagePickListener, and every result comes back to onActivityResult, which chains
 * the steps by request code. Any code other than 300 or 400 opens HandleImageActivity with code
 * 300, forwarding the data URI only for code 100. An "ok" result there sends tempImagePath to the
 * crop action with code 400, and the cropped bitmap is written back to tempImagePath and posted
 * through apiClient.
 */
package com.quararia.travel;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.quararia.travel.app.App;
import com.quararia.travel.util.AppConfig;
import com.quararia.travel.util.CommonUtils;
import com.quararia.travel.util.DialogUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

public class UploadAvatarActivity extends BaseActivity implements View.OnClickListener{
	private Uri imageUri;
	File avatarFile;
	/**
	 * One path under storageDir is reused by every step: the crop reads it, the cropped bitmap
	 * overwrites it and the upload sends it.
	 */
	String tempImagePath;
	private ImageButton backButton;
	private Button chooseAvatarButton;
	ImageView avatarView;
	
	@Override
	protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed steps are ignored.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 300){
				// The crop starts only when HandleImageActivity returns "ok" as true; otherwise
				// the chain stops here.
				boolean ok = data.getBooleanExtra("ok", false);
				if (ok){
					Uri uri = Uri.fromFile(new File(this.tempImagePath));
					CommonUtils.logInfo("359:uri:"+uri);
					Intent intent = new Intent("com.android.camera.action.CROP");
					intent.setDataAndType(uri, "image/*");
					intent.putExtra("crop", "true");
					// A 1:1 aspect with 200x200 output gives a square avatar, and return-data asks
					// for the bitmap in the result's "data" extra, which the 400 branch reads.
					intent.putExtra("aspectX", 1);
					intent.putExtra("aspectY", 1);
					intent.putExtra("outputX", 200);
					intent.putExtra("outputY", 200);
					intent.putExtra("return-data", true);
					startActivityForResult(intent, 400);
				}
			}else if (requestCode == 400) {
				Bitmap bitmap = data.getParcelableExtra("data");
				FileOutputStream fos = null;
				try {
					fos = new FileOutputStream(this.tempImagePath);
					// Quality 100 is JPEG's highest setting; the finally block flushes and closes
					// only a stream that actually opened.
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} finally {
					try {
						if (fos != null) {
							fos.flush();
							fos.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			
			avatarFile = new File(this.tempImagePath);
			// The progress dialog is handed to AvatarUploadCallback and is not dismissed here; uid
			// is sent as a string with size "small".
			final Dialog dialog = DialogUtils.showMessageDialog(this.activity, "正在上传头像...");
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("method_name", "uploadUserAvatar");
			params.put("uid", "" + userId);
			params.put("size", "small");
			apiClient.post(params, avatarFile, null, new AvatarUploadCallback(UploadAvatarActivity.this, dialog));
			}else {
				Intent intent = new Intent(this.activity, HandleImageActivity.class);
				switch (requestCode) {
					// Only code 100 forwards a data URI; any other code starts HandleImageActivity
					// without one.
					case 100:
						imageUri = data.getData();
						intent.setData(imageUri);
						break;
					default:
						break;
				}
				// The original request code is passed along as an extra.
				intent.putExtra("activity", "AlterUserInfosActivity");
				intent.putExtra("requestCode", requestCode);
				startActivityForResult(intent, 300);
			}	
		}
	}
	
	@Override
	public void onBackPressed() {
		Intent intent=new Intent(this.activity,IndexActivity.class);
		startActivity(intent);
		this.finish();
	}
	
	@Override
	public void onClick(View view) {
		if (view == this.backButton)
			this.onBackPressed();
		
		if (view == this.chooseAvatarButton){
			String[] items = {"手机相册", "手机拍照"};
			
			AlertDialog dialog=new AlertDialog.Builder(this.activity).
			setTitle("选择头像").
			setItems(items, new ImagePickListener(this, null)).create();
			dialog.show();
		}	
		
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // only users still showing the default avatar get this screen
        if(this.avatarUrl.equals(AppConfig.defaultAvatarUrl)){
        	setContentView(R.layout.upload_avatar);
    		tempImagePath = storageDir + "TravelDiary/temp.jpg";
    		backButton = (ImageButton) findViewById(R.id.ib_back);
    		avatarView = (ImageView) findViewById(R.id.iv_avatar);
    		// The content description holds 160 times App.density as text.
    		avatarView.setContentDescription(160f * App.density + "");
    		chooseAvatarButton = (Button) findViewById(R.id.bt_choose_avatar);
    		backButton.setOnClickListener(this);
    		chooseAvatarButton.setOnClickListener(this);
        }else{
        	this.onBackPressed();
        }
	}
	
	
}
