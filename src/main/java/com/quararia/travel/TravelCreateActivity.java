/*
 * Form for creating a travel plan from a name, a password typed twice, a public checkbox and a
 * date range. A single onClick serves four buttons: back, the button that opens the date dialog,
 * that dialog's OK button, and create. The OK branch fills startDate and endDate, and the create
 * branch needs them before it sends a "cOrg" request through apiClient. netHelper holds the last
 * request, so a new one is sent only when there is none or its status is FINISHED.
 */
package com.quararia.travel;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.quararia.travel.util.DateUtils;
import com.quararia.travel.util.DialogUtils;
import com.quararia.travel.util.Md5Util;
import com.quararia.travel.util.PublicDismissListener;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/***
 * 创建游动计划
 */
public class TravelCreateActivity extends BaseActivity implements
		View.OnClickListener {

	private ImageButton backButton;// 返回按钮
	String newTravelName = "";// 游动计划名称
	private String password = ""; // 添加游动计划密码
	private String startDate = "";// 开始时间
	private String endDate = "";// 结束时间
	private EditText passwordConfirmEdit;// 确认密码输入框
	private EditText travelNameEdit;// 游动计划名称
	private EditText passwordEdit;// 创建游动计划的密码
	private CheckBox publicCheckBox;// 是否发布的选择框
	private Button createButton;// 创建游动计划的按钮
	private Button setDateRangeButton;// 设置时间范围
	private TextView dateRangeView;// 显示时间范围
	private String status;// 游动计划状态
	private DatePicker startDatePicker;// 设置起始日期
	private DatePicker endDatePicker;// 设置结束日期
	/**
	 * Replaced each time the date dialog opens, and okButton and both pickers are taken from the
	 * newest one.
	 */
	private Dialog dateDialog;// 时间设置对话框
	private Button okButton; // 结束添加时间

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	@Override
	public void onClick(View v) {
		if (v == backButton) {
			onBackPressed();
		}
		if (v == setDateRangeButton) {
			// A new dialog with fresh pickers is built on every press, so earlier picks are not
			// carried over.
			Activity activity = this.activity;
            Dialog picInfoDialog = new Dialog(activity);
            picInfoDialog.setCanceledOnTouchOutside(true);
            Window picDialogWindow = picInfoDialog.getWindow();
            picDialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Window features must be requested before content is added, which is why
            // requestFeature runs before show and setContentView.
            picDialogWindow.requestFeature(Window.FEATURE_NO_TITLE);
            View contentView = LayoutInflater.from(activity).inflate(R.layout.content_view7, null);
            picInfoDialog.show();
			// 取消按钮绑定事件
			Button setDateCancelButton = (Button) contentView.findViewById(R.id.bt_cancel);
			setDateCancelButton.setOnClickListener(new PublicDismissListener(
					picInfoDialog));
			picInfoDialog.setContentView(contentView);
			dateDialog = picInfoDialog;
			startDatePicker = (DatePicker) dateDialog
					.findViewById(R.id.dp_date_start);
			endDatePicker = (DatePicker) dateDialog
					.findViewById(R.id.dp_date_end);
			okButton = (Button) dateDialog.findViewById(R.id.bt_ok);
			okButton.setOnClickListener(this);
		}
		if (v == okButton) {
			// Clearing focus commits a value still being edited in a picker before it is read.
			startDatePicker.clearFocus();
			endDatePicker.clearFocus();
			// DatePicker months count from 0, so a picked month of 0 is passed as 1. The start
			// gets the first second after midnight and the end the last second of its day.
			String startDateStr = DateUtils.formatDate(
					startDatePicker.getYear(), startDatePicker.getMonth() + 1,
					startDatePicker.getDayOfMonth());
			String endDateStr = DateUtils.formatDate(endDatePicker.getYear(),
					endDatePicker.getMonth() + 1,
					endDatePicker.getDayOfMonth());
			startDate = startDateStr + " 00:00:01";
			endDate = endDateStr + " 23:59:59";
			SimpleDateFormat currentDateFormat = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			String currentDate = currentDateFormat.format(new Date());
			// The checks run in order. The start may first be moved to the current time; then the
			// end is compared with the current time; last, the possibly moved start is compared
			// with the end. A failing check returns and leaves the dialog open.
			if (DateUtils.compareDates(currentDate, startDate) == 1) { // 如果当前时间大于开始时间，开始时间为当前时间
				startDate = currentDate;
			}
			if (DateUtils.compareDates(currentDate, endDate) == 1) { // 如果当前时间大于结束时间，提示不能小于当前时间
				Toast.makeText(this.activity, "结束时间不能小于当前时间",
						Toast.LENGTH_SHORT).show();
				return;
			}
			if (DateUtils.compareDates(startDate, endDate) == 1) {
				Toast.makeText(this.activity, "结束时间不能小于开始时间",
						Toast.LENGTH_SHORT).show();
				return;
			}
			dateDialog.dismiss();
			dateRangeView.setVisibility(View.VISIBLE);
			dateRangeView.setText(startDate + " - " + endDate);
		}
		if (v == createButton) {
			if (publicCheckBox.isChecked()) {
				status = "0";// 设置为公布模式
			} else {
				status = "1";
			}
			newTravelName = travelNameEdit.getText().toString();// 游动计划名称
			password = passwordEdit.getText().toString();// 游动计划密码
			String passwordConfirm = passwordConfirmEdit.getText().toString();// 再次输入的密码
			// 校验名称和密码
			int resultInt;
			// Validation sets a code that is tested below. 1 means every check passed. -1 means
			// the name is blank or longer than 15 characters, -3 an empty password, -4 an empty
			// confirmation, and -5 different passwords. Blank is tested after trim, but the length
			// limit counts the untrimmed text. The mismatch is tested before the name pattern, so
			// a name and password failing together report -5.
			if (newTravelName != null && !newTravelName.trim().equals("")
					&& newTravelName.length() <= 15) {
				if (password != null && !password.trim().equals("")) {
					if (passwordConfirm != null
							&& !passwordConfirm.trim().equals("")) {
						if (!password.equals(passwordConfirm)) {
							resultInt = -5;
						} else if (!Pattern.compile(
								"^(?!_)(?!.*?_$)[a-zA-Z0-9_\u4e00-\u9fa5]+$")
								.matcher(newTravelName).matches()) {
							resultInt = -2;
						} else {
							resultInt = 1;
						}
					} else {
						resultInt = -4;
					}
				} else {
					resultInt = -3;
				}
			} else {
				resultInt = -1;
			}
			if (resultInt == 1) {
				// Both strings stay empty until the OK branch has run once.
				if (startDate.equals("") && endDate.equals("")) {
					Toast.makeText(this.activity, "您还未设置旅行时间",
							Toast.LENGTH_SHORT).show();
				} else if ((netHelper == null)
						|| (netHelper.getStatus() == AsyncTask.Status.FINISHED)) {
					// This branch runs only when no request exists or the last one has FINISHED;
					// otherwise the press is ignored without a message.
					Dialog loadingDialog = DialogUtils.showMessageDialog(
							activity, "正在创建...");
					// Creator name and phone both take userName. A non-blank password is sent as
					// Md5Util.md5 of its text, and status carries "0" or "1" from the checkbox.
					Map map = new HashMap();
					map.put("method_name", "cOrg");
					map.put("orgName", newTravelName); // 游动计划名称
					map.put("cName", userName); // 创建者名称
					map.put("phone", userName); // 创建者电话
					if ((password != null) && (!password.equals(""))
							&& (!password.trim().equals(""))) {
						map.put("password", Md5Util.md5(password));
					} else {
						map.put("password", "");
					}
					map.put("uid", String.valueOf(userId));
					map.put("start_date", startDate);// 开始日期
					map.put("end_date", endDate);// 结束日期
					map.put("status", status);// 是否公布
					// The loading dialog goes to CreateTravelCallback along with this activity.
					// The returned task is kept, so its status decides whether the next press may
					// send.
					netHelper = apiClient.request(map,
							new CreateTravelCallback(this, loadingDialog));
				}
			} else if (resultInt == -1) {
				Toast.makeText(this.activity, "名称长度不符合要求",
						Toast.LENGTH_SHORT).show();
			} else if (resultInt == -2) {
				Toast.makeText(this.activity, "名称不合法", Toast.LENGTH_SHORT)
						.show();
			} else if (resultInt == -3) {
				Toast.makeText(this.activity, "密码不能为空", Toast.LENGTH_SHORT)
						.show();
			} else if (resultInt == -4) {
				Toast.makeText(this.activity, "请重复密码", Toast.LENGTH_SHORT)
						.show();
			} else if (resultInt == -5) {
				Toast.makeText(this.activity, "两次输入密码不一致",
						Toast.LENGTH_SHORT).show();
			}
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.travel_create);
		backButton = (ImageButton) findViewById(R.id.ib_back);
		travelNameEdit = (EditText) findViewById(R.id.et_travel_name);
		passwordEdit = (EditText) findViewById(R.id.et_password);
		passwordConfirmEdit = (EditText) findViewById(R.id.et_password2);
		setDateRangeButton = (Button) findViewById(R.id.bt_set_date_range);
		dateRangeView = (TextView) findViewById(R.id.tv_date_range);
		createButton = (Button) findViewById(R.id.bt_create_travel);
		publicCheckBox = (CheckBox) findViewById(R.id.cb_is_public);
		backButton.setOnClickListener(this);
		setDateRangeButton.setOnClickListener(this);
		createButton.setOnClickListener(this);
		Calendar calendar = Calendar.getInstance();
		Date d = new Date();
		calendar.setTime(d);

	}
}
