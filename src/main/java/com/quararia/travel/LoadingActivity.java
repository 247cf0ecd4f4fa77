/*
 * Routes app start-up: a first launch goes straight to LoginActivity, while later launches show
 * the loading layout and either sign in again through WeiboLoginHelper when userType is set or run
 * SplashTask.
 */
package com.quararia.travel;

import android.content.Intent;
import android.os.Bundle;

import com.quararia.travel.util.AppConfig;

public class LoadingActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (preferences.getBoolean(AppConfig.firstOpenPrefKey, true)) {
			Intent intent = new Intent(activity, LoginActivity.class);
			startActivity(intent);
			finish();
		} else {
			setContentView(R.layout.loading);
			if (userType != null) {
				new WeiboLoginHelper(activity).login(this.user, false, true, true);
			} else {
				new SplashTask(this).execute();
			}
		}
	}
}
