/*
 * Takes feedback text and sends it with a background task, one task at a time. Empty input gets a
 * toast. When getNetworkType returns -1, the click does nothing.
 */
package com.quararia.travel;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.quararia.travel.util.CommonUtils;

public class SuggestionsActivity extends BaseActivity implements
		View.OnClickListener {

	private ImageButton backButton;
	private Button publishButton;
	EditText adviceInput;

	private SendMessageTask publishTask;

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		if (v == backButton) {
			onBackPressed();
		}
		if (v == publishButton) {
			if (adviceInput.getText().toString().trim().equals("")) {
				Toast.makeText(activity, "您还没有输入内容", Toast.LENGTH_SHORT).show();
			} else {
				int connectedType = CommonUtils.getNetworkType(this);
				if (connectedType != -1) {
					// A task can execute only once, so a new one is made when none exists or the
					// last one has finished. While one is running the user is told it is sending,
					// and a pending one is left alone.
					if (publishTask == null) {
						publishTask = new SendMessageTask(this);
						publishTask.execute();
					} else if (publishTask.getStatus().equals(AsyncTask.Status.FINISHED)) {
						publishTask = new SendMessageTask(this);
						publishTask.execute();
					} else if (publishTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
						Toast.makeText(activity, "正在为您发送",
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.suggestions_activity);

		backButton = (ImageButton) findViewById(R.id.ib_back);
		publishButton = (Button) findViewById(R.id.bt_publish);
		adviceInput = (EditText) findViewById(R.id.et_advice_content);

		backButton.setOnClickListener(this);
		publishButton.setOnClickListener(this);
	}
}
