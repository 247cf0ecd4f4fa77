package com.quararia.travel.app;

import android.app.Application;
import android.content.Context;
import android.util.DisplayMetrics;

import com.quararia.travel.util.AppConfig;
import com.quararia.travel.util.CommonUtils;

/**
 * Runs before any screen: takes the display size once and opens the shared preferences.
 * a, b and c are the same values as screenWidth, screenHeight and density.
 */
public class App extends Application {
	public static float density;
	public static int screenWidth;
	public static int screenHeight;
	public static float a;
	public static float b;
	public static float c;

	@Override
	public void onCreate() {
		super.onCreate();
		DisplayMetrics dm = getResources().getDisplayMetrics();
		density = c = dm.density;
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		a = screenWidth;
		b = screenHeight;
		AppConfig.preferences = getSharedPreferences("travel", Context.MODE_PRIVATE);
		// Loads CommonUtils, and so its handler, on the main thread.
		CommonUtils.appContext = this;
	}
}
