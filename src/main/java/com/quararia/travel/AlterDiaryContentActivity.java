/*
 * Edits the text of one diary. The id and current text arrive as "did" and "content" extras, and
 * the text is shown through faceSpanner. Send posts a moddiary request whose reply
 * AlterDiaryCallback handles. Clear first asks for confirmation, and ClearTextClickListener then
 * acts on it.
 */
package com.quararia.travel;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.quararia.travel.util.CommonUtils;
import com.quararia.travel.util.DialogUtils;

import java.util.HashMap;

/**
 * 编辑笔记的文字内容
 */
public class AlterDiaryContentActivity extends BaseActivity implements View.OnClickListener {
	private ImageButton backButton, clearButton;
	private Button sendButton;
	EditText contentInput;
	String originalContent;// 修改前的内容
	String updatedContent;// 发送的内容
	private String did;

	@Override
	public void onBackPressed() {
		// AlterDiaryCallback has set the text DiaryContentActivity's RefreshDiaryTask waits for.
		if (DiaryContentActivity.sharedText != null) {
			// Result code 200 reports the edit to the opening screen; when no edit was saved, the
			// default result stands.
			setResult(200, new Intent());
		}
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		if (v == backButton) {
			onBackPressed();
		} else if (v == sendButton) {
			// Whitespace is trimmed before both the empty check and the send, so text made only of
			// spaces is refused with a toast.
			updatedContent = contentInput.getText().toString().trim();
			if (updatedContent.equals("")) {
				showToast("内容不能为空");
				return;
			}
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("method_name", "moddiary");
			params.put("uid", userId);
			params.put("did", did);
			params.put("content", updatedContent);
			// The request carries the user id from BaseActivity, the diary id from the intent and
			// the trimmed text.
			apiClient.request(params, new AlterDiaryCallback(this));
		} else if (v == clearButton) {
			Dialog dialog = DialogUtils.showConfirmDialog(activity, "清除内容", "确定要清除笔记内容吗？", "清除", "取消");
			dialog.findViewById(R.id.bt1).setOnClickListener(new ClearTextClickListener(this, dialog));
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alter_diary_content);
		did = getIntent().getStringExtra("did");
		originalContent = getIntent().getStringExtra("content");
		backButton = (ImageButton) findViewById(R.id.ib_back);
		clearButton = (ImageButton) findViewById(R.id.ib_clear);
		sendButton = (Button) findViewById(R.id.bt_send);
		contentInput = (EditText) findViewById(R.id.et_content);
		// The stored content is HTML-escaped, so it is unescaped before it goes into the editor.
		faceSpanner.setText(contentInput, CommonUtils.unescapeHtml(originalContent), 1);
		backButton.setOnClickListener(this);
		clearButton.setOnClickListener(this);
		sendButton.setOnClickListener(this);
	}
}
