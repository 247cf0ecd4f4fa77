/*
 * Lets the user sign in with a username and password or through Sina Weibo or Tencent Weibo, or
 * continue as a guest. The password and Tencent paths build a UserBean with a u_type (0 for
 * password, 3 for Tencent) and hand it to WeiboLoginHelper.login together with addNewAccount,
 * while Sina reports to SinaLoginListener. The Tencent path starts OAuthV2AuthorizeWebView for a
 * result and parses its token message in onActivityResult, and registration returns entered
 * credentials through RESULT_OK. On the first launch onCreate clears the first-open flag, shows
 * the guide pager and initialises the session manager.
 */
package com.quararia.travel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.quararia.travel.bean.UserBean;
import com.quararia.travel.session.OAuthCallback;
import com.quararia.travel.session.SessionManager;
import com.quararia.travel.session.SessionManagerHolder;
import com.quararia.travel.util.AppConfig;
import com.quararia.travel.view.GuideView;
import com.quararia.travel.weibo.sina.SinaWeibo;
import com.tencent.weibo.oauthv2.OAuthV2;
import com.tencent.weibo.webview.OAuthV2AuthorizeWebView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;

/**
 * 登录界面
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener, OAuthCallback {
	private Button loginButton;
	private Button freeBrowseButton;
	private Button sinaLoginButton;
	private Button tencentLoginButton;
	private Button registerButton;
	private EditText usernameEdit;
	private EditText passwordEdit;
	/**
	 * Read from the add_new_account extra; passed to each login call and decides whether back
	 * finishes this screen or goes home.
	 */
	boolean addNewAccount;
	
	/**
	 * Request code for the Tencent authorization screen, whose result must come back with code 2.
	 */
	private static int oauthRequestCode = 3;
	private OAuthV2 oauth;
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Any request returning RESULT_OK, such as registration started with code 0, fills in the
		// returned username and password where present.
		if (resultCode == Activity.RESULT_OK) {
			Bundle userBundle = intent.getExtras();
			String username = userBundle.getString("username");
			String password = userBundle.getString("password");
			if (username != null) {
				this.usernameEdit.setText(username);
			}
			if (password != null) {
				this.passwordEdit.setText(password);
			}
		} else if (requestCode == oauthRequestCode && resultCode == 2) {
			Bundle extras = intent.getExtras();
			oauth = (OAuthV2) extras.getSerializable("oauth");
			// The message is a query string: "a=1&b" gives {a: "1", b: ""}, and a pair with
			// several '=' keeps only the text between the first and second one.
			String[] split = oauth.getMsg().split("&");
			
			HashMap<String, String> hashMap = new HashMap<String, String>();
			for (int i = 0; i < split.length; i++) {
				String[] split2 = split[i].split("=");
				if (split2.length == 1) {
					hashMap.put(split2[0], "");
				} else {
					hashMap.put(split2[0], split2[1]);
				}
			}
			
			UserBean user = new UserBean();
			user.u_access_token = hashMap.get("access_token");
			user.u_refresh_token = hashMap.get("refresh_token");
			user.u_expires_in = hashMap.get("expires_in");
			
			// expires_in is in seconds; e.g. 604800 becomes now plus 604,800,000 ms. Long.valueOf
			// throws NumberFormatException if the value is missing or not numeric.
			long expires = Long.valueOf(user.u_expires_in) * 1000L + System.currentTimeMillis();
			user.u_expires = new StringBuilder(String.valueOf(expires)).toString();
			user.u_type = "3";
			try {
				// Name and nick arrive URL-encoded in the message, so they are decoded as UTF-8.
				user.u_weibo_name = URLDecoder.decode(hashMap.get("name"), "UTF-8");
				user.u_weibo_nick = URLDecoder.decode(hashMap.get("nick"), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
			new WeiboLoginHelper(activity).login(user, false, false, this.addNewAccount);
		}
	}

	@Override
	public void onBackPressed() {
		// When opened to add another account, back returns to the caller; otherwise it calls
		// goHome.
		if (this.addNewAccount) {
			finish();
		} else {
			goHome();
		}
	}

	@Override
	public void onClick(View v) {
		if (v == loginButton) {
			boolean checkOK = true;
			// Both fields are trimmed, so input made only of spaces counts as empty and is
			// rejected before any login call.
			String username = usernameEdit.getText().toString().trim();
			String password = passwordEdit.getText().toString().trim();

			if (username == null || username.equals("")) {
				checkOK = false;
				showToast("用户名不能为空");
			} else if (password == null || password.equals("")) {
				checkOK = false;
				showToast("密码不能为空");
			}

			if (checkOK) {
				UserBean user = new UserBean();
				user.u_name = usernameEdit.getText().toString().trim();
				user.u_password = passwordEdit.getText().toString().trim();
				user.u_type = "0";
				new WeiboLoginHelper(activity).login(user, false, false, this.addNewAccount);
			}
		}
		
		if (v == sinaLoginButton) {
			// Sina authorization is configured on the shared SinaWeibo instance and reports to
			// SinaLoginListener; any exception is only printed.
			try {
				SinaWeibo sinaInstance = SinaWeibo.getInstance();
				SinaWeibo.setAppKey(AppConfig.weiboAppId, AppConfig.appSecretHash);
				sinaInstance.setRedirectUrl(AppConfig.serverBaseUrl);
				sinaInstance.authorize(this, new SinaLoginListener(this));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		if (v == tencentLoginButton) {
			// The OAuthV2 object carries the callback URL, client id and secret into the web view
			// and comes back serialized in the result extras.
			this.oauth = new OAuthV2(AppConfig.qqCallbackUrl);
			oauth.setClientId(AppConfig.qqAppId);
			oauth.setClientSecret(AppConfig.qqAppKey);

			Intent intent = new Intent(activity, OAuthV2AuthorizeWebView.class);
			intent.putExtra("oauth", oauth);
			startActivityForResult(intent, oauthRequestCode);
		}
		
		if (v == registerButton) {
			Intent intent = new Intent(activity, RegisterActivity.class);
			startActivityForResult(intent, 0);
		}
		
		if (v == freeBrowseButton) {
			// Guest browsing opens IndexActivity and finishes this screen so back does not return
			// here.
			Intent intent = new Intent(activity, IndexActivity.class);
			startActivity(intent);
			finish();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		
		// Clearing firstOpenPrefKey here sends later launches in LoadingActivity down the loading
		// path.
		if (preferences.getBoolean(AppConfig.firstOpenPrefKey, true)) {
			saveBoolean(AppConfig.firstOpenPrefKey, false);
			saveBoolean(AppConfig.remindCreateTravelPrefKey, true);
			
			GuideView guideView = (GuideView)findViewById(R.id.vp_guide);
			guideView.setVisibility(View.VISIBLE);
			guideView.setPagerResources(new Integer[] {
					R.drawable.guide0,
					R.drawable.guide1,
					R.drawable.guide2,
					R.drawable.guide3
			});
			
			SessionManager sessionManager = SessionManagerHolder.getInstance();
			// The callback is assigned before init is called.
			sessionManager.callback = this;

			sessionManager.init(this, AppConfig.analyticsAppId);
		}
		
		Intent intent = getIntent();
		this.addNewAccount = intent.getBooleanExtra("add_new_account", false);
		usernameEdit = (EditText) findViewById(R.id.et_username);
		passwordEdit = (EditText) findViewById(R.id.et_password);
		loginButton = (Button) findViewById(R.id.bt_login);
		sinaLoginButton = (Button) findViewById(R.id.bt_login_sina);
		tencentLoginButton = (Button) findViewById(R.id.bt_login_tencent);
		registerButton = (Button) findViewById(R.id.bt_register);
		freeBrowseButton = (Button) findViewById(R.id.bt_free_browse);
		
		loginButton.setOnClickListener(this);
		sinaLoginButton.setOnClickListener(this);
		tencentLoginButton.setOnClickListener(this);
		registerButton.setOnClickListener(this);
		freeBrowseButton.setOnClickListener(this);
	}
}
