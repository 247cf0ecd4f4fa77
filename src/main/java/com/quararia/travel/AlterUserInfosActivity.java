/*
 * Lets the signed-in user change city, gender and avatar, sending every change to the server
 * through the inherited apiClient. The avatar is replaced through a chain of activity results. A
 * gallery or camera image first goes to HandleImageActivity, which answers as request 300. A
 * positive answer starts the system crop action on the temp file as request 400, and the cropped
 * bitmap is written back to that file and uploaded. The int field gender (0, 1 or 2) holds the
 * selection, and the three check boxes are kept exclusive by hand. Touch handling locks or unlocks
 * the city field, so it only takes input while touched.
 */
package com.quararia.travel;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quararia.travel.app.App;
import com.quararia.travel.util.CommonUtils;
import com.quararia.travel.util.DialogUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

public class AlterUserInfosActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {
	private ImageButton backButton;
	private Button saveButton;
	private ImageView avatarView;
	private LinearLayout headerLayout, parentLayout;
	private TextView usernameView;
	CheckBox menCheck, womenCheck, secrecyCheck;
	EditText cityEdit;
	/**
	 * Gender code sent on save: 1 for the men box, 2 for women, 0 for secrecy. onCreate seeds it
	 * from the stored user.
	 */
	int gender = 0;
	File avatarFile;
	private Uri imageUri;
	/**
	 * Scratch file shared by the image steps, set in onCreate. The crop step reads the image from
	 * this path, and the cropped JPEG then overwrites it before upload.
	 */
	String tempImagePath;

	// drops the reference to the uploaded avatar file
	static void clearAvatarFile(AlterUserInfosActivity activity) {
		activity.avatarFile = null;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored for every request code, so backing out of a
		// picker or the crop leaves the avatar as it was.
		if (resultCode == Activity.RESULT_OK) {
			// 300 is the answer from HandleImageActivity, and only an "ok" extra of true moves on
			// to cropping.
			if (requestCode == 300) {
				boolean isOK = data.getBooleanExtra("ok", false);
				if (isOK) {
					Uri uri = Uri.fromFile(new File(tempImagePath));
					CommonUtils.logInfo("359:uri:" + uri);
					// Asks for a square 1:1 crop scaled to 200 by 200 pixels, returned inline as a
					// bitmap extra (return-data) rather than as a file.
					Intent intent = new Intent("com.android.camera.action.CROP");
					intent.setDataAndType(uri, "image/*");
					intent.putExtra("crop", "true");
					intent.putExtra("aspectX", 1);
					intent.putExtra("aspectY", 1);
					intent.putExtra("outputX", 200);
					intent.putExtra("outputY", 200);
					intent.putExtra("return-data", true);
					startActivityForResult(intent, 400);
				}
			} else if (requestCode == 400) {
				// The cropped image arrives in the "data" extra because return-data was set in the
				// crop request.
				Bitmap bitmap = data.getParcelableExtra("data");
				FileOutputStream stream = null;
				try {
					stream = new FileOutputStream(tempImagePath);
					// Quality 100 is the highest JPEG setting, and the output replaces the
					// temporary image that was cropped.
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} finally {
					// Flush and close run in finally so the file is complete before avatarFile is
					// built and uploaded below.
					try {
						if (stream != null) {
							stream.flush();
							stream.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				// Multipart upload of the written file with method uploadUserAvatar and size
				// small. The progress dialog is handed to the callback along with this activity.
				avatarFile = new File(tempImagePath);
				Dialog progressDialog = DialogUtils.showMessageDialog(activity, "正在上传头像...");
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("method_name", "uploadUserAvatar");
				params.put("uid", userId + "");
				params.put("size", "small");
				apiClient.post(params, avatarFile, null, new AlterAvatarUploadCallback(this, progressDialog));
			} else {
				// Any other OK result comes from the gallery or camera, and both go through
				// HandleImageActivity before coming back as request 300.
				Intent intent = new Intent(activity, HandleImageActivity.class);
				// Only request 100 attaches the returned content URI. For other codes
				// HandleImageActivity receives just the source activity name and the request code.
				if (requestCode == 100) {
					imageUri = data.getData();
					intent.setData(imageUri);
				}
				intent.putExtra("activity", "AlterUserInfosActivity");
				intent.putExtra("requestCode", requestCode);
				startActivityForResult(intent, 300);
			}
		}
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public void onClick(View v) {
		// Every click first locks the city field and hides its cursor, so tapping any button ends
		// an edit in progress.
		setFocusableState(cityEdit, false);
		cityEdit.clearFocus();
		cityEdit.setCursorVisible(false);
		if (v == backButton) {
			onBackPressed();
		}
		if (v == saveButton) {
			Dialog progressDialog = DialogUtils.showMessageDialog(activity, "正在保存...");
			// The trimmed city is sent as "address" together with the current gender code, and the
			// city is also given to the callback.
			final String city = cityEdit.getText().toString().trim();
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("method_name", "profileUpdate");
			params.put("uid", userId + "");
			params.put("address", city);
			params.put("gender", gender + "");
			apiClient.request(params, new EditCityCallback(this, progressDialog,city));
		}
		if (v == headerLayout || v == avatarView) {
			// Two sources are offered in a list dialog. ImagePickListener receives the dialog
			// along with this activity.
			Dialog dialog = DialogUtils.showListDialog(activity, "选择头像", new String[] { "手机相册", "手机拍照" });
			ListView lv = (ListView) dialog.findViewById(R.id.lv_content);
			lv.setOnItemClickListener(new ImagePickListener(this,dialog));
		}
		// Each gender box sets the code and forces the other two off. Exactly one box stays
		// checked, even when the tapped box had just been toggled off by the click.
		if(v==menCheck){
			gender = 1;
			menCheck.setChecked(true);
			womenCheck.setChecked(false);
			secrecyCheck.setChecked(false);
		}
		if(v==womenCheck){
			gender = 2;
			menCheck.setChecked(false);
			womenCheck.setChecked(true);
			secrecyCheck.setChecked(false);
		}
		if(v==secrecyCheck){
			gender = 0;
			menCheck.setChecked(false);
			womenCheck.setChecked(false);
			secrecyCheck.setChecked(true);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alter_user_info);
		// storageDir already ends with a slash here because BaseActivity.onCreate appends one.
		tempImagePath = storageDir + "TravelDiary/" + "temp.jpg";
		parentLayout = (LinearLayout) findViewById(R.id.ll_parent);
		headerLayout = (LinearLayout) findViewById(R.id.ll_header);
		backButton = (ImageButton) findViewById(R.id.ib_back);
		saveButton = (Button) findViewById(R.id.bt_save);
		avatarView = (ImageView) findViewById(R.id.iv_avatar);
		cityEdit = (EditText) findViewById(R.id.et_city);
		menCheck = (CheckBox) findViewById(R.id.cb_men);
		womenCheck = (CheckBox) findViewById(R.id.cb_women);
		secrecyCheck = (CheckBox) findViewById(R.id.cb_secrecy);
		usernameView = (TextView) findViewById(R.id.tv_username);
		// The parent layout and the city field share one touch listener, which decides in onTouch
		// whether the field is editable.
		parentLayout.setOnTouchListener(this);
		cityEdit.setOnTouchListener(this);
		headerLayout.setOnClickListener(this);
		backButton.setOnClickListener(this);
		saveButton.setOnClickListener(this);
		avatarView.setOnClickListener(this);
		menCheck.setOnClickListener(this);
		womenCheck.setOnClickListener(this);
		secrecyCheck.setOnClickListener(this);
		// userId "0" means no active user was loaded, so the form stays blank and no profile
		// request is sent.
		if (!userId.equals("0")) {
			usernameView.setText(userName);
			String address = user.u_user_city;
			// A null city leaves the field untouched, an empty one shows a hint, and anything else
			// is shown as text.
			if (address != null) {
				if (address.equals("")) {
					cityEdit.setHint("点击修改");
				} else {
					cityEdit.setText(address);
				}
			}
			String gender = user.u_user_gender;
			// A null stored gender counts as 0. A value other than 0, 1 or 2 leaves the boxes as
			// the layout set them.
			this.gender =Integer.valueOf(gender==null?"0":gender);
			if (this.gender == 1) {
				menCheck.setChecked(true);
				womenCheck.setChecked(false);
				secrecyCheck.setChecked(false);
			}
			else if (this.gender == 2) {
				menCheck.setChecked(false);
				womenCheck.setChecked(true);
				secrecyCheck.setChecked(false);
			}
			else if (this.gender == 0) {
				menCheck.setChecked(false);
				womenCheck.setChecked(false);
				secrecyCheck.setChecked(true);
			}
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("method_name", "profile");
			params.put("uid", userId + "");
			apiClient.request(params, new AlterUserInfoCallback(this));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The avatar view's content description is set to a density-scaled number before the
		// loader draws avatarUrl into it.
		avatarView.setContentDescription(56.0F * App.density + "");
		// Runs on every resume, after BaseActivity.onResume has reloaded avatarUrl from the
		// database, so a newly stored avatar shows on return.
		imageLoader.display(avatarUrl, avatarView, null, null, null);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Touching the field unlocks it and returns false so the EditText still handles the touch
		// and places the cursor. Touching the parent locks the field, hides the keyboard and
		// consumes the event.
		if (v == cityEdit) {
			setFocusableState(cityEdit, true);
			cityEdit.requestFocus();
			cityEdit.setCursorVisible(true);
			return false;
		} else {
			setFocusableState(cityEdit, false);
			cityEdit.clearFocus();
			cityEdit.setCursorVisible(false);
			CommonUtils.hideKeyboard(activity, cityEdit);
			return true;
		}
	}
}
