package com.quararia.travel.app;

import android.app.Application;
import android.content.Context;
import android.util.DisplayMetrics;

import com.quararia.travel.util.AppConfig;
import com.quararia.travel.util.CommonUtils;

/**
 * Runs before any screen: takes the display size once and opens the shared preferences.
 * screenWidthF and screenHeightF are screenWidth and screenHeight as floats.
 */
public class App extends Application {
	public static float density;
	public static int screenWidth;
	public static int screenHeight;
	public static float screenWidthF;
	public static float screenHeightF;

	@Override
	public void onCreate() {
		super.onCreate();
		DisplayMetrics dm = getResources().getDisplayMetrics();
		density = dm.density;
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		screenWidthF = screenWidth;
		screenHeightF = screenHeight;
		AppConfig.preferences = getSharedPreferences("travel", Context.MODE_PRIVATE);
		// Loads CommonUtils, and so its handler, on the main thread.
		CommonUtils.appContext = this;
	}
}
