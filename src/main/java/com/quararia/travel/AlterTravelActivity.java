/*
 * Changes a travel plan's cover. It shows the plan's name and current cover, then opens
 * ChooseTravelCoverActivity with the TravelBean under "tb" so the user can pick a picture. The
 * picked URL is previewed, and save posts a modTravel request with uid, oid and cover. The reply
 * goes to AlterTravelCallback together with a loading dialog.
 */
package com.quararia.travel;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.quararia.travel.app.App;
import com.quararia.travel.bean.TravelBean;
import com.quararia.travel.util.DialogUtils;

import java.util.HashMap;

/**
 * 修改游动计划的封面：从计划的图片中选择一张并保存
 */
public class AlterTravelActivity extends BaseActivity implements View.OnClickListener {
	private ImageButton backButton;
	private ImageView coverImage;
	private Button chooseCoverButton;
	private Button saveButton;
	private TravelBean travel;
	private String coverUrl;// 选中的封面地址

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// ChooseTravelCoverActivity answers 1 with the chosen picture's "url".
		if (resultCode == 1 && data != null) {
			coverUrl = data.getStringExtra("url");
			imageLoader.display(coverUrl, coverImage, null, null, null);
			// Picking a cover enables save, so the request below carries the chosen URL.
			saveButton.setEnabled(true);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == backButton) {
			onBackPressed();
		} else if (v == chooseCoverButton) {
			Intent intent = new Intent(activity, ChooseTravelCoverActivity.class);
			intent.putExtra("tb", travel);
			// onActivityResult checks the result code, not this request code, and it also needs
			// non-null data.
			startActivityForResult(intent, 1);
		} else if (v == saveButton) {
			// The loading dialog is handed to AlterTravelCallback along with this activity.
			Dialog loadingDialog = DialogUtils.showMessageDialog(activity, "正在保存...");
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("method_name", "modTravel");
			params.put("uid", userId);
			params.put("oid", travel.oid);
			params.put("cover", coverUrl);
			apiClient.request(params, new AlterTravelCallback(this, loadingDialog));
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alter_travel);
		// The TravelBean arrives as a Parcelable under "tb" and is passed on as it is to the cover
		// picker.
		travel = getIntent().getParcelableExtra("tb");
		backButton = (ImageButton) findViewById(R.id.ib_back);
		coverImage = (ImageView) findViewById(R.id.iv_cover);
		chooseCoverButton = (Button) findViewById(R.id.bt_choose_cover);
		saveButton = (Button) findViewById(R.id.bt_save);
		((TextView) findViewById(R.id.tv_travel_name)).setText(travel.name);
		// The current cover, as the travel's header shows it: pic, else cover.
		coverImage.setContentDescription(App.screenWidth + "");
		// Example: when pic is null or "", the cover field is shown; any other pic value wins.
		imageLoader.display(travel.pic != null && !travel.pic.equals("") ? travel.pic : travel.cover, coverImage, null, null, null);
		backButton.setOnClickListener(this);
		chooseCoverButton.setOnClickListener(this);
		saveButton.setOnClickListener(this);
	}
}
