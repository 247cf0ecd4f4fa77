/*
 * Shows the about_me layout and gives its back button an AboutMeBackListener built with this
 * activity.
 */
package com.quararia.travel;

import android.os.Bundle;

/**
 * 关于: the application's name and version.
 */
public class AboutMeActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_me);
		findViewById(R.id.ib_back).setOnClickListener(new AboutMeBackListener(this));
	}
}
