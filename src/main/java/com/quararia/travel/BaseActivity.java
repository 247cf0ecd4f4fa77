/*
 * Base for the app's screens, giving each one shared services and a cached copy of the active
 * user. onCreate sets up preferences, the request launcher, the image loader and the face spanner,
 * then copies the active user row from the local database into plain fields. onResume reloads that
 * row so changes made elsewhere show on return. With no active user, the fields fall back to empty
 * strings and the id "0", which subclasses test for. Small helpers cover preference writes,
 * toasts, focus toggling and a multipart request run on the calling thread.
 */
package com.quararia.travel;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.quararia.travel.db.DatabaseHelper;
import com.quararia.travel.db.DbColumns;
import com.quararia.travel.db.DbTables;
import com.quararia.travel.bean.UserBean;
import com.quararia.travel.util.AppConfig;
import com.quararia.travel.util.CommonUtils;
import com.quararia.travel.util.FaceSpanner;
import com.quararia.travel.util.HttpHelper;
import com.quararia.travel.util.HttpRequestTask;
import com.quararia.travel.util.ImageLoader;
import com.quararia.travel.util.RequestLauncher;

import java.io.File;
import java.util.Map;

public class BaseActivity extends Activity {
	public  Activity activity;
	public  String storageState;
	public SharedPreferences preferences;
	public FaceSpanner faceSpanner;
	public  RequestLauncher apiClient;
	public  HttpRequestTask netHelper;
	public  ImageLoader imageLoader;
	public  UserBean user = null;
	public String userType = null;
	public String userName = "";
	/**
	 * "0" is the no-user value that subclasses compare against.
	 */
	public String userId = "0";
	public String avatarUrl = "";
	public String travelName = "";
	public String travelId = "0";
	/**
	 * onCreate adds a trailing slash if missing, so callers can append file names directly.
	 */
	public String storageDir = Environment.getExternalStorageDirectory().toString();

	// load user info
	private void loadUser() {
		DatabaseHelper dbHelper = new DatabaseHelper(activity);
		// Reads the row whose active column is 1, then closes the database at once.
		user = (UserBean) dbHelper.query(DbTables.USER, DbColumns.U_ACTIVE + "=1");
		dbHelper.database.close();
		if (user != null) {
			userName = user.u_name;
			userId = user.u_id;
			travelName = user.u_travel_name;
			travelId = user.u_travel_id;
			avatarUrl = user.u_avatar_url;
			userType = user.u_type;
		}else{
			userName = "";
			userType = null;
			userId = "0";
			avatarUrl = "";
			travelName = "";
			travelId = "0";
		}
	}

	public static void setFocusableState(View v, boolean focusable) {
		if (focusable) {
			v.setFocusable(true);
			v.setFocusableInTouchMode(true);
		} else {
			v.setFocusableInTouchMode(false);
			v.setFocusable(false);
		}
	}

	public static void log(String info) {
		CommonUtils.logInfo(info);
	}

	/**
	 * Runs the post on the calling thread. Returns null when the network type is -1 or when the
	 * post throws, and a throw also sends message 0 to CommonUtils.handler.
	 */
	public final String requestServer( String url, Map params, File file) {
		String result = null;
		if (CommonUtils.getNetworkType(activity) != -1) {
			try {
				result = HttpHelper.postMultipart(getApplicationContext(), url,params, file, null);
				CommonUtils.logInfo("result:" + result);
			} catch (Exception e) {
				CommonUtils.handler.sendEmptyMessage(0);
				e.printStackTrace();
			}
		}	
		return result ;
	}

	public final void saveInt(String key, int value) {
		// commit() writes synchronously and returns only after the preference file is saved.
		SharedPreferences.Editor sp = preferences.edit();
		sp.putInt(key, value);
		sp.commit();
	}

	public final void saveString(String key, String value) {
		SharedPreferences.Editor sp = preferences.edit();
		sp.putString(key, value);
		sp.commit();
	}

	public final void saveBoolean(String key, boolean value) {
		SharedPreferences.Editor sp = preferences.edit();
		sp.putBoolean(key, value);
		sp.commit();
	}

	public final void showToast(String message) {
		Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Type "0" never expires. Any other type expires once the current time in milliseconds reaches
	 * u_expires parsed as a long, which needs a loaded user.
	 */
	public final boolean isExpired() {
		if (!user.u_type.equals("0")
				&& System.currentTimeMillis() >= Long
						.valueOf(user.u_expires)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Opens the home screen instead of finishing, leaving this task in the background.
	 */
	public final void goHome() {
		Intent intent = new Intent("android.intent.action.MAIN", null);
		intent.addCategory("android.intent.category.HOME");
		startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// activity must be set first because the helpers below are all built with it.
		activity = this;
		preferences = AppConfig.preferences;
		apiClient = new RequestLauncher(activity);
		imageLoader = new ImageLoader();
		faceSpanner = new FaceSpanner(activity);
		loadUser();
		// For example "/storage/emulated/0" becomes "/storage/emulated/0/", while a path already
		// ending in a slash is kept.
		if (!storageDir.substring(storageDir.length() - 1).equals("/")) {
			storageDir = storageDir + "/";
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		CommonUtils.logInfo(getComponentName().getClassName());
		StatService.onResume(this);
		// Storage state and the user are refreshed on every resume.
		storageState = Environment.getExternalStorageState();
		loadUser();
	}
}
