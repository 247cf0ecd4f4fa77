/*
 * Collects a username, password, repeated password and email, checks them in a fixed order that
 * stops at the first broken rule with one toast, and sends a registration request through the
 * shared API client. checkInput stores the trimmed values in fields that register then sends, so a
 * successful check has to come before register. The click listener is built with this activity,
 * and the result callback also receives the progress dialog.
 */
package com.quararia.travel;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.quararia.travel.util.DialogUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class RegisterActivity extends BaseActivity {
	
	TextView usernameView;
	TextView passwordView;
	TextView rePasswordView;
	TextView emailView;
	private Button registerButton;
	
	String username;
	String password;
	String rePassword;
	String email;
	
	/**
	 * 校验输入内容，不合法时提示原因
	 * 
	 * @return 全部合法时返回true
	 */
	boolean checkInput() {
		// Each field is read only after every earlier rule passes. For example, "ab" stops at the
		// length rule, "9abc" at the digit rule, and "_abcd" at the pattern, which allows letters,
		// digits, underscores and CJK characters but no leading or trailing underscore.
		boolean valid = false;
		username = usernameView.getText().toString().trim();
		if (username != null && !username.equals("")) {
			if (username.length() < 4) {
				showToast("用户名太短");
			} else if (Character.isDigit(username.charAt(0))) {
				showToast("用户名不能以数字开头");
			} else if (!Pattern.compile("^(?!_)(?!.*?_$)[a-zA-Z0-9_\u4e00-\u9fa5]+$").matcher(username).find()) {
				showToast("用户名格式错误");
			} else {
				password = passwordView.getText().toString().trim();
				if (password != null && !password.equals("")) {
					if (password.length() < 6) {
						showToast("密码太短");
					} else {
						rePassword = rePasswordView.getText().toString().trim();
						if (rePassword != null && !rePassword.equals("")) {
							if (!password.equals(rePassword)) {
								showToast("两次输入的密码不一致");
							} else {
								email = emailView.getText().toString().trim();
								if (email != null && !email.equals("")) {
									if (!Pattern.compile("^\\s*\\w+(?:\\.{0,1}[\\w-]+)*@[a-zA-Z0-9]+(?:[-.][a-zA-Z0-9]+)*\\.[a-zA-Z]+\\s*$")
											.matcher(email).find()) {
										showToast("邮箱格式错误");
									} else {
										valid = true;
									}
								} else {
									showToast("请输入邮箱地址");
								}
							}
						} else {
							showToast("请确认密码");
						}
					}
				} else {
					showToast("密码不能为空");
				}
			}
		} else {
			showToast("用户名不能为空");
		}
		return valid;
	}
	
	/**
	 * Sends whatever checkInput last left in the fields; the progress dialog is handed on to the
	 * callback.
	 */
	void register() {
		Dialog dialog = DialogUtils.showMessageDialog(activity, "正在注册...");
		Map map = new HashMap();
		map.put("method_name", "register");
		map.put("user_name", username);
		map.put("password", password);
		map.put("email", email);
		apiClient.request(map, new RegisterResultCallback(this, dialog));
	}
	
	@Override
	public void onBackPressed() {
		finish();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		
		// The username is read from the view with id phone.
		usernameView = (TextView) findViewById(R.id.phone);
		passwordView = (TextView) findViewById(R.id.password);
		rePasswordView = (TextView) findViewById(R.id.rePassword);
		emailView = (TextView) findViewById(R.id.email);
		
		registerButton = (Button) findViewById(R.id.register);
		registerButton.setOnClickListener(new RegisterClickListener(this));
	}
}
