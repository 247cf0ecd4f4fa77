/*
 * Links a third-party account, passed in as the "ub" extra, to a site account whose name and
 * password the user enters. The name box starts with the account's display name. bind sends
 * username and password with the account's uid, access token and type 1 through
 * BindResponseCallback. It reads the String fields of this class, not the text boxes, so those
 * fields must be filled before it runs.
 */
package com.quararia.travel;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.quararia.travel.bean.UserBean;
import com.quararia.travel.util.DialogUtils;

import java.util.HashMap;

public class BindToMeActivity extends BaseActivity {
	UserBean weiboUser;
	/**
	 * bind sends these fields as they stand, and they start empty.
	 */
	String username = "", password = "", confirmPassword = "";
	EditText usernameEdit, passwordEdit, confirmPasswordEdit;
	Dialog progressDialog;
	private Button bindButton;

	private View.OnClickListener bindClickListener = new BindSubmitClickListener(this);

	// sends the bind request for the entered account
	static void bind(BindToMeActivity activity) {
		// The dialog is kept in a field on the activity rather than passed to the callback.
		activity.progressDialog = DialogUtils.showMessageDialog(activity.activity, "正在绑定...");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("method_name", "bindinfo");
		params.put("username", activity.username);
		params.put("password", activity.password);
		params.put("type", "1");
		// site_id and token both come from the passed account, so it must carry a uid and an
		// access token.
		params.put("site_id", activity.weiboUser.u_weibo_uid);
		params.put("token", activity.weiboUser.u_access_token);
		activity.apiClient.request(params, new BindResponseCallback(activity));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bind_to_me);
		usernameEdit = (EditText) findViewById(R.id.et_username);
		passwordEdit = (EditText) findViewById(R.id.et_password);
		confirmPasswordEdit = (EditText) findViewById(R.id.et_password2);
		bindButton = (Button) findViewById(R.id.bt_bind);
		// The extra must be present, because its name is read on the next line.
		weiboUser = getIntent().getParcelableExtra("ub");
		usernameEdit.setText(weiboUser.u_weibo_name);
		bindButton.setOnClickListener(bindClickListener);
	}

}
