// Stand-in for the Sina Weibo sign-in SDK: authorising completes at once with a made-up token, uid and expiry, and no service is called.
package com.quararia.travel.weibo.sina;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.Random;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class SinaWeibo {
	public static String USER_INFO_URL = "users/show.json";
	private static final SinaWeibo instance = new SinaWeibo();

	public static SinaWeibo getInstance() {
		return instance;
	}

	public static void setAppKey(String appKey, String appSecret) {
	}

	public static void setupConsumerConfig(String appKey, String appSecret) {
		setAppKey(appKey, appSecret);
	}

	public void setRedirectUrl(String redirectUrl) {
	}

	/** The site uid is made up once per install, so later sign-ins meet the same binding. */
	public void authorize(Activity activity, SinaAuthDialogListener listener) {
		SharedPreferences prefs = activity.getSharedPreferences("sina_stand_in", Context.MODE_PRIVATE);
		String uid = prefs.getString("uid", null);
		if (uid == null) {
			uid = String.valueOf(1000000000L + new Random().nextInt(Integer.MAX_VALUE));
			prefs.edit().putString("uid", uid).commit();
		}
		Bundle values = new Bundle();
		values.putString("access_token", UUID.randomUUID().toString().replace("-", ""));
		values.putString("uid", uid);
		values.putString("expires_in", "2592000");
		listener.onComplete(values);
	}

	/** Answers the user-info request without network: the screen name is made from the uid's last digits. */
	public String request(Context context, String url, SinaParameters params, String httpMethod) throws SinaWeiboException {
		try {
			JSONObject user = new JSONObject();
			user.put("id", params.get("uid"));
			user.put("screen_name", "weibo_" + params.get("uid").substring(params.get("uid").length() - 6));
			return user.toString();
		} catch (JSONException e) {
			throw new SinaWeiboException(e.getMessage());
		}
	}
}
