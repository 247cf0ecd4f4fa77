/*
 * Processes the server's reply to a login or bind request built by WeiboLoginHelper.login. The
 * reply is parsed into a map. A positive status makes the signed-in account the active row in the
 * user table, then either refreshes the account list or moves on to the avatar upload or index
 * screen. Negative statuses show a message or, for -5 and -6, fetch the Weibo nickname and open
 * the binding screen. The finish flag then sends the user to the index screen whatever the outcome
 * was.
 */
package com.quararia.travel;

import android.app.Dialog;
import android.content.Intent;
import android.widget.Toast;

import com.quararia.travel.bean.UserBean;
import com.quararia.travel.db.DatabaseHelper;
import com.quararia.travel.db.DbColumns;
import com.quararia.travel.db.DbTables;
import com.quararia.travel.util.AppConfig;
import com.quararia.travel.util.JsonParsers;
import com.quararia.travel.util.ResultCallback;
import com.quararia.travel.weibo.sina.SinaParameters;
import com.quararia.travel.weibo.sina.SinaWeibo;

import java.util.Map;

import org.json.JSONObject;

final class LoginResponseHandler implements ResultCallback {
	final WeiboLoginHelper helper;
	private final boolean bindMode;
	private final boolean finish;
	private final boolean noFlip;
	private final Dialog dialog;
	/**
	 * The account being signed in. On a new login the server's ids are written into it before it
	 * is inserted, and for -5 or -6 it is passed on to the binding screen.
	 */
	private final UserBean ub;
	@Override
	public final void onResult(final String result) {
		// The dialog is null when WeiboLoginHelper.login ran with noFlip set, so the dismiss must
		// stay guarded.
		if (dialog != null) {
			dialog.dismiss();
		}
		if (result != null) {
			final Map<String, String> map =
					JsonParsers.parseLoginResponse(result);
			if (map != null) {
				final int status =
						Integer.parseInt(map.get("status"));
				if (status > 0) {
					final DatabaseHelper dataHelper =
							new DatabaseHelper(helper.activity);
					// Every active flag is cleared first, so the row set to "1" just below becomes
					// the only active account that this handler leaves behind.
					dataHelper.update(DbTables.USER,
							new String[] { DbColumns.U_ACTIVE },
							new String[] { "0" },
							DbColumns.U_ACTIVE + "=1");
					// Bind mode updates the existing row matched by ub.u_id instead of inserting a
					// new one.
					if (bindMode) {
						dataHelper.update(DbTables.USER,
								new String[] {
										DbColumns.U_TRAVEL_NAME,
										DbColumns.U_TRAVEL_ID,
										DbColumns.U_AVATAR_URL,
										DbColumns.U_ACTIVE
								}, new String[] {
										map.get("travelname"),
										map.get("oid"),
										map.get("avatar_url"),
										"1"
								}, DbColumns.U_ID + "=" +
										ub.u_id);
					} else {
						// Type "0" is a password login whose typed name is kept; the other types
						// take the username the server returns.
						if (!ub.u_type.equals("0")) {
							ub.u_name = map.get("username");
						}
						ub.u_id = map.get("uid");
						ub.u_travel_name = map.get("travelname");
						ub.u_travel_id = map.get("oid");
						ub.u_avatar_url = map.get("avatar_url");
						ub.u_active =
								"1";
						dataHelper.insert(DbTables.USER, ub);
					}
					dataHelper.database.close();
					if (bindMode) {
						Toast.makeText(helper.activity, "登录成功", Toast.LENGTH_SHORT).show();
						((AccountManageActivity) helper.activity).reloadAccounts();
					} else {
						if (!noFlip) {
							Intent intent;
							// An account still on the default avatar is sent to upload one before
							// it reaches the index screen.
							if (map.get("avatar_url").equals(AppConfig.defaultAvatarUrl)) {
								intent = new Intent(
										helper.activity, UploadAvatarActivity.class);
							} else {
								intent = new Intent(helper.activity, IndexActivity.class);
							}
							helper.activity.startActivity(intent);
						}
						helper.activity.finish();
					}
				} else {
					switch (status) {
					case -1:
					case -2:
						Toast.makeText(helper.activity,
								"用户名或密码错误", Toast.LENGTH_SHORT).show();
						break;
					case -4:
						Toast.makeText(helper.activity,
								"尝试登录过于频繁，请15分钟以后再试", Toast.LENGTH_SHORT).show();
						break;
					case -5:
					case -6:
						final SinaWeibo weibo = SinaWeibo.getInstance();
						final SinaParameters params = new SinaParameters();
						params.add("source", AppConfig.weiboAppId);
						params.add("access_token", ub.u_access_token);
						params.add("uid", ub.u_weibo_uid);
						try {
							// This request runs on the thread that delivered the result. If it
							// fails, the error is only logged and no screen opens.
							final String response =
									weibo.request(helper.activity.getApplicationContext(),
											SinaWeibo.USER_INFO_URL, params, "GET");
							final JSONObject json =
									new JSONObject(response);
							final String nickName = json.optString("screen_name", "");
							Toast.makeText(helper.activity,
									"该帐号未绑定", Toast.LENGTH_SHORT).show();
							Intent intent = new Intent(
									helper.activity, BindToMeActivity.class);
							ub.u_weibo_name = nickName;
							intent.putExtra("ub", ub);
							helper.activity.startActivity(intent);
						} catch (final Exception e) {
							e.printStackTrace();
						}
						break;
					default:
						Toast.makeText(helper.activity,
								"登录失败", Toast.LENGTH_SHORT).show();
						break;
					}
				}
			} else {
				Toast.makeText(helper.activity,
						"登录失败", Toast.LENGTH_SHORT).show();
			}
		}
		// This also runs when the result was null or the login failed.
		if (finish) {
			helper.activity.startActivity(new Intent(helper.activity, IndexActivity.class));
			helper.activity.finish();
		}
	}
	
	LoginResponseHandler(final WeiboLoginHelper helper, final Dialog dialog,
			final boolean bindMode, final UserBean ub,
			final boolean noFlip, final boolean finish) {
		this.helper = helper;
		this.dialog = dialog;
		this.bindMode = bindMode;
		this.ub = ub;
		this.noFlip = noFlip;
		this.finish = finish;
	}
}
