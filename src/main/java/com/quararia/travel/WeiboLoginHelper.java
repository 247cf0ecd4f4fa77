/*
 * Starts the login flows: Sina authorization, Tencent OAuth in a web view, and the server login
 * request whose reply goes to LoginResponseHandler. The stored activity shows dialogs, starts
 * screens and receives the results, and some of the listeners cast it to the specific screen they
 * expect.
 */
package com.quararia.travel;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.quararia.travel.bean.UserBean;
import com.quararia.travel.util.AppConfig;
import com.quararia.travel.util.DialogUtils;
import com.quararia.travel.util.RequestLauncher;
import com.quararia.travel.weibo.sina.SinaWeibo;
import com.tencent.weibo.oauthv2.OAuthV2;
import com.tencent.weibo.webview.OAuthV2AuthorizeWebView;

import java.util.HashMap;
import java.util.Map;

public final class WeiboLoginHelper {
	Activity activity;
	public final void startSinaAuth() {
		try {
			SinaWeibo weibo = SinaWeibo.getInstance();
            SinaWeibo.setupConsumerConfig(AppConfig.weiboAppId, AppConfig.appSecretHash);
            weibo.setRedirectUrl(AppConfig.serverBaseUrl);
            // SinaAuthListener casts the activity to DiaryPublishActivity, so this must be called
            // from that screen.
            weibo.authorize(activity, new SinaAuthListener(this));
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}
	public final void login(final UserBean ub,
			final boolean bindMode, final boolean noFlip, final boolean noRedirect) {
		// No progress dialog is shown when noFlip is set. The handler's finish flag receives this
		// same noFlip value, while its noFlip slot receives noRedirect.
		final Dialog dialog = noFlip ? null :
				DialogUtils.showMessageDialog(activity, "正在登录...");
		final Map<String, String> arguments = new HashMap<String, String>();
		// Type "0" sends a password login, "1" a Sina bind by token, and "3" a QQ login. Any other
		// type sends an empty argument map.
		if (ub.u_type.equals("0")) {
			arguments.put("method_name", "login");
			arguments.put("user_name", ub.u_name);
			arguments.put("password", ub.u_password);
			arguments.put("question_id", "0");
			arguments.put("answer", "");
		} else if (ub.u_type.equals("1")) {
			arguments.put("method_name", "bind");
			arguments.put("token", ub.u_access_token);
			arguments.put("site_id", ub.u_weibo_uid);
			arguments.put("type", "1");
		} else if (ub.u_type.equals("3")) {
			arguments.put("method_name", "login_qq");
			arguments.put("accesToken", ub.u_access_token);
			arguments.put("expireTime", ub.u_expires_in);
			arguments.put("refreshToken", ub.u_refresh_token);
			arguments.put("snsUname", ub.u_weibo_name);
			arguments.put("snsUnick", ub.u_weibo_nick);
			arguments.put("userType", "3");
		}
		final RequestLauncher apiCaller = new RequestLauncher(activity);
		apiCaller.request(arguments, new LoginResponseHandler(
				this, dialog, bindMode, ub, noRedirect, noFlip));
	}
	public final void startTencentAuth() {
		final OAuthV2 oAuth =
				new OAuthV2(AppConfig.qqCallbackUrl);
		oAuth.setClientId(AppConfig.qqAppId);
		oAuth.setClientSecret(AppConfig.qqAppKey);
		final Intent intent =
				new Intent(activity, OAuthV2AuthorizeWebView.class);
		intent.putExtra("oauth", oAuth);
		// The OAuth result comes back to the activity under request code 3.
		activity.startActivityForResult(intent, 3);		
	}
	public WeiboLoginHelper(final Activity activity) {
		this.activity = activity;
	}
}
