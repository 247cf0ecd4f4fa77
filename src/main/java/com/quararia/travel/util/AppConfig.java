/*
 * Static fields that are read, and sometimes reassigned, while the app runs. The derived URLs are
 * computed once when the class loads, so changing serverBaseUrl later leaves them as they were.
 */
package com.quararia.travel.util;

import android.content.SharedPreferences;

/**
 * App settings and preference keys. serverBaseUrl can be set without a rebuild through the
 * system property travel.server; the other URLs are built from it.
 */
public final class AppConfig {
	public static String serverBaseUrl = System.getProperty("travel.server", "http://127.0.0.1:8080/");
	/**
	 * HttpRequestTask and SendUserMessageTask read this on every request, so reassigning it
	 * redirects all later requests.
	 */
	public static String apiBaseUrl = serverBaseUrl + "api/travel/";
	public static String defaultAvatarUrl = serverBaseUrl + "uc_server/images/noavatar_middle.gif";
	public static String apiVersion = "1.0";

	public static String weiboAppId = "travel_weibo";
	public static String appSecretHash = "travel_weibo_secret";
	public static String qqCallbackUrl = serverBaseUrl;
	public static String qqAppId = "travel_qq";
	public static String qqAppKey = "travel_qq_key";
	public static String analyticsAppId = "travel_stats";

	// Set by App.onCreate.
	public static SharedPreferences preferences;
	public static int sessionCount = 0;

	/**
	 * Keys into preferences; renaming a key leaves any value stored under the old name unread.
	 */
	public static String firstOpenPrefKey = "first_open";
	public static String remindCreateTravelPrefKey = "remind_create_travel";
	public static String openCameraOnStartPrefKey = "open_camera_on_start";
	public static String onlyWifiPrefKey = "only_wifi";
	public static String imageQualityPrefKey = "image_quality";
	public static String lastUpdateTimePrefKey = "last_update_time";
	public static String userTopPathPrefKey = "user_top_path";
	public static String trafficStatisticsPrefKey = "traffic_statistics";
}
