/*
 * Turns the server's registration reply into feedback on RegisterActivity. The progress dialog is
 * dismissed, then the numeric status picks a toast: codes 0 to -8 each map to one error message,
 * and every other value counts as success. A null reply only closes the dialog, and unparsable
 * JSON shows the generic failure toast.
 */
package com.quararia.travel;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

import com.quararia.travel.util.ResultCallback;

final class RegisterResultCallback implements ResultCallback {
    private final Dialog dialog;

    final RegisterActivity activity;

    RegisterResultCallback(RegisterActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    public final void onResult(String result) {
        dialog.dismiss();
        try {
            if (result != null) {
                JSONObject jsonObj = new JSONObject(result);
                // optInt returns 0 when status is missing or not numeric, so such a reply gets the
                // username-length message.
                int status = jsonObj.optInt("status");
                if (status == 0) {
                    activity.showToast("用户名须4-15个字符");
                } else if (status == -1) {
                    activity.showToast("用户名不正确");
                } else if (status == -2) {
                    activity.showToast("用户名已经存在");
                } else if (status == -3) {
                    activity.showToast("此用户名不可使用");
                } else if (status == -4) {
                    activity.showToast("email地址不符合规范");
                } else if (status == -5) {
                    activity.showToast("email地址非法");
                } else if (status == -6) {
                    activity.showToast("email地址重复");
                } else if (status == -7) {
                    activity.showToast("注册失败");
                } else if (status == -8) {
                    activity.showToast("密码过短");
                } else {
                    // Reached for any status above 0 or below -8, e.g. 1, and also -9.
                    activity.showToast("注册成功!点击登录按钮进行登录");
                    // On success, the entered username and password go back to the caller as
                    // extras with result code RESULT_OK, and this screen closes.
                    Intent intent = new Intent(activity.activity, LoginActivity.class);
                    intent.putExtra("username", activity.username);
                    intent.putExtra("password", activity.password);
                    activity.setResult(Activity.RESULT_OK, intent);
                    activity.finish();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            activity.showToast("注册失败");
        }
    }
}
