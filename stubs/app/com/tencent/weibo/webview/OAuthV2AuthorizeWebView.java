// Stand-in for Tencent Weibo's authorisation page: it answers at once (result 2) with a made-up token, account name and expiry.
package com.tencent.weibo.webview;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.tencent.weibo.oauthv2.OAuthV2;

import java.util.Random;
import java.util.UUID;

public class OAuthV2AuthorizeWebView extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		OAuthV2 oauth = (OAuthV2) getIntent().getSerializableExtra("oauth");
		// The account name is made up once per install, so later sign-ins reach the same account.
		SharedPreferences prefs = getSharedPreferences("tencent_stand_in", MODE_PRIVATE);
		String name = prefs.getString("name", null);
		if (name == null) {
			name = "qq" + new Random().nextInt(Integer.MAX_VALUE);
			prefs.edit().putString("name", name).commit();
		}
		oauth.setMsg("access_token=" + UUID.randomUUID().toString().replace("-", "")
				+ "&expires_in=604800&refresh_token=" + UUID.randomUUID().toString().replace("-", "")
				+ "&name=" + name + "&nick=" + name);
		setResult(2, new Intent().putExtra("oauth", oauth));
		finish();
	}
}
