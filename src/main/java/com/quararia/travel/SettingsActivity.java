/*
 * Shows stored app preferences as three checkboxes and an image quality label, and writes changes
 * back when a row or its box is clicked. onResume rereads every value from the shared preferences,
 * so the screen matches storage each time it comes back. onClick flips each setting from its
 * stored value, then updates both the box and the preference. Image quality is picked in a
 * single-choice dialog handled by a separate listener. Clearing the cache first asks for
 * confirmation, and clearDirectory deletes the files in a folder.
 */
package com.quararia.travel;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quararia.travel.util.AppConfig;
import com.quararia.travel.util.DialogUtils;

import java.io.File;

public class SettingsActivity extends BaseActivity implements
		View.OnClickListener {

	private ImageButton backButton;
	private RelativeLayout onlyWifiLayout;
	private CheckBox onlyWifiCheckBox;
	private RelativeLayout openCameraLayout;
	private CheckBox openCameraCheckBox;
	private RelativeLayout remindLayout;
	private CheckBox remindCheckBox;
	private RelativeLayout imageQualityLayout;
	private TextView imageQualityText;
	private RelativeLayout clearCacheLayout;

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);

		backButton = (ImageButton) findViewById(R.id.ib_back);
		onlyWifiLayout = (RelativeLayout) findViewById(R.id.rl_only_wifi);
		onlyWifiCheckBox = (CheckBox) findViewById(R.id.cb_only_wifi);
		openCameraLayout = (RelativeLayout) findViewById(R.id.rl_open_camera);
		openCameraCheckBox = (CheckBox) findViewById(R.id.cb_open_camera);
		remindLayout = (RelativeLayout) findViewById(R.id.rl_remind_of_create_travel);
		remindCheckBox = (CheckBox) findViewById(R.id.cb_remind_of_create_travel);
		imageQualityLayout = (RelativeLayout) findViewById(R.id.rl_image_quality);
		imageQualityText = (TextView) findViewById(R.id.tv_image_quality);
		clearCacheLayout = (RelativeLayout) findViewById(R.id.rl_clear_image_cache);

		// Both a row and its checkbox get this listener, so a tap on either toggles the same
		// setting.
		backButton.setOnClickListener(this);
		onlyWifiLayout.setOnClickListener(this);
		onlyWifiCheckBox.setOnClickListener(this);
		openCameraLayout.setOnClickListener(this);
		openCameraCheckBox.setOnClickListener(this);
		remindLayout.setOnClickListener(this);
		remindCheckBox.setOnClickListener(this);
		imageQualityLayout.setOnClickListener(this);
		clearCacheLayout.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// 初始化控件
		onlyWifiCheckBox.setChecked(preferences.getBoolean(
				AppConfig.onlyWifiPrefKey, false));
		openCameraCheckBox.setChecked(preferences.getBoolean(
				AppConfig.openCameraOnStartPrefKey, false));
		remindCheckBox.setChecked(preferences.getBoolean(
				AppConfig.remindCreateTravelPrefKey, false));
		// Quality is stored as 0 to 3, from original to low, with a default of 2 that shows the
		// medium label; any other value leaves the label as it was.
		int imagequality = preferences.getInt(AppConfig.imageQualityPrefKey,
				2);
		if (imagequality == 0) {
			imageQualityText.setText("原");
			imageQualityText.setTextColor(0xff9900cc);
		} else if (imagequality == 1) {
			imageQualityText.setText("高");
			imageQualityText.setTextColor(0xff0197ec);
		} else if (imagequality == 2) {
			imageQualityText.setText("中");
			imageQualityText.setTextColor(0xff80c26c);
		} else if (imagequality == 3) {
			imageQualityText.setText("低");
			imageQualityText.setTextColor(0xffffc125);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == backButton) {
			onBackPressed();
		}
		if (v == onlyWifiLayout || v == onlyWifiCheckBox) {
			// The stored value, not the box's current state, decides the new one. A tap on the
			// checkbox, which Android has already flipped, therefore still ends with the box and
			// the preference agreeing.
			boolean isCheckedAlready = preferences.getBoolean(
					AppConfig.onlyWifiPrefKey, false);
			if (isCheckedAlready) {
				onlyWifiCheckBox.setChecked(false);
				saveBoolean(AppConfig.onlyWifiPrefKey, false);
			} else {
				onlyWifiCheckBox.setChecked(true);
				saveBoolean(AppConfig.onlyWifiPrefKey, true);
			}
		}
		if (v == openCameraLayout || v == openCameraCheckBox) {
			boolean isCheckedAlready = preferences.getBoolean(
					AppConfig.openCameraOnStartPrefKey, false);
			if (isCheckedAlready) {
				openCameraCheckBox.setChecked(false);
				saveBoolean(AppConfig.openCameraOnStartPrefKey, false);
			} else {
				openCameraCheckBox.setChecked(true);
				saveBoolean(AppConfig.openCameraOnStartPrefKey, true);
				// A userId of "0" gets a notice that the setting takes effect after login; the
				// value is saved anyway.
				if (userId.equals("0")) {
					showToast("登录后生效");
				}
			}
		}
		if (v == remindLayout || v == remindCheckBox) {
			boolean isCheckedAlready = preferences.getBoolean(
					AppConfig.remindCreateTravelPrefKey, false);
			if (isCheckedAlready) {
				remindCheckBox.setChecked(false);
				saveBoolean(AppConfig.remindCreateTravelPrefKey, false);
			} else {
				remindCheckBox.setChecked(true);
				saveBoolean(AppConfig.remindCreateTravelPrefKey, true);
				if (userId.equals("0")) {
					showToast("登录后生效");
				}
			}
		}
		if (v == imageQualityLayout) {
			int checked = preferences.getInt(AppConfig.imageQualityPrefKey,
					2);
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			String[] items = { "原画质", "高画质", "中画质", "低画质" };
			// The stored index preselects the matching entry, because the items are listed in the
			// same 0 to 3 order as the stored values.
			builder.setSingleChoiceItems(items, checked,
					new SettingsChoiceListener(this));
			builder.show();
		}
		if (v == clearCacheLayout) {
			final Dialog dialog = DialogUtils.showConfirmDialog(activity,
					"清除缓存", "此操作将会清除已经下载到本地的所有图片缓存。确定要清除吗？", "清除", "取消");
			// The confirm button, id bt1 inside the dialog, gets a listener that is also given the
			// dialog itself.
			View confirmButton = dialog.findViewById(R.id.bt1);
			confirmButton.setOnClickListener(new CacheClearClickListener(this,
					dialog));
		}
	}

	/**
	 * Deletes only the direct entries of dir; a subfolder that still holds files stays, because
	 * File.delete removes only empty directories. Nothing happens when dir is missing or is a
	 * plain file.
	 */
	public static void clearDirectory(File dir) {
		if (dir.exists() && dir.isDirectory()) {
			File[] files = dir.listFiles();
			for (int i = 0; i < files.length; i++) {
				files[i].delete();
			}
		}
	}
}
