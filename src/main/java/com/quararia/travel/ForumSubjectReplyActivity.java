/*
 * Writes a reply to the thread named by the "tid" extra, with body text and one optional picture,
 * sent by ReplyPublishTask. Non-300 results go to HandleImageActivity, and code 300 with "ok" true
 * shows the bitmap and sets imageFile to temp.jpg. Nothing is saved as a draft on leaving, and
 * clearImageFile can reset the picture reference from outside the class.
 */
package com.quararia.travel;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.quararia.travel.util.CommonUtils;
import com.quararia.travel.util.DialogUtils;

import java.io.File;

public class ForumSubjectReplyActivity extends BaseActivity implements
        View.OnClickListener {
    private ImageButton backButton, faceButton, addImageButton, clearButton;
    private Button publishButton;
    EditText subjectEdit, contentEdit;
    ImageView imageView;
    String replyResult, threadId, pendingText;
    File imageFile;
    private String tempImagePath;
    private ReplyPublishTask replyTask;
    private Uri imageUri;
    String content = "";
    private boolean publishing = false;

    /**
     * Only forgets the file reference; the image view and the file on disk are left as they are.
     */
    void clearImageFile() {
        imageFile = null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        // The "ok" extra defaults to false, so a HandleImageActivity closed by back without
        // pressing ok leaves imageFile unchanged.
        if (requestCode == 300) {
            boolean isOk = data.getBooleanExtra("ok", false);
            if (isOk) {
                Bitmap bitmap = data.getParcelableExtra("bitmap");
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageBitmap(bitmap);
                imageFile = new File(tempImagePath);
            }
        } else {
            Intent intent = new Intent(activity, HandleImageActivity.class);
            // Only code 100 reads a Uri from data; other codes forward just the requestCode, with
            // "DiaryPublishActivity" as the activity extra.
            if (requestCode == 100) {
                imageUri = data.getData();
                intent.setData(imageUri);
            }
            intent.putExtra("activity", "DiaryPublishActivity");
            intent.putExtra("requestCode", requestCode);
            startActivityForResult(intent, 300);
        }
    }

    @Override
    public void onBackPressed() {
        // Plain back: the typed text and picture are dropped, and no draft row is written.
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {

        if (v == backButton) {
            onBackPressed();
        }

        if (v == publishButton) {
            content = contentEdit.getText().toString().trim();
            // A reply needs only body text; the subject field is not read here. Without a network
            // (type -1) or while publishing is true, a click does nothing and shows nothing.
            if (!content.equals("")) {
                if (CommonUtils.getNetworkType(this) != -1) {
                    if (!publishing) {
                        // An AsyncTask runs only once, so a null or FINISHED task is replaced by a
                        // fresh ReplyPublishTask; a RUNNING one only shows a toast.
                        if (replyTask == null) {
                            replyTask = new ReplyPublishTask(this);
                            replyTask.execute();
                        } else {
                            if (replyTask.getStatus().equals(
                                    AsyncTask.Status.FINISHED)) {
                                replyTask = new ReplyPublishTask(this);
                                replyTask.execute();
                            } else if (replyTask.getStatus().equals(
                                    AsyncTask.Status.RUNNING)) {
                                Toast.makeText(activity, "正在为您发送", Toast.LENGTH_SHORT)
                                        .show();
                            }
                        }
                    }
                }
            } else {
                Toast.makeText(activity, "内容不能为空", Toast.LENGTH_SHORT).show();
            }
        }

        if (v == faceButton) {
            DialogUtils.showFaceDialog(activity, contentEdit, 2);
        }

        if (v == addImageButton) {
            Dialog itemDialog = DialogUtils.showListDialog(activity, "添加图片",
                    new String[] { "手机相册", "手机拍照" });
            ListView itemListView = (ListView) itemDialog
                    .findViewById(R.id.lv_content);
            itemListView
                    .setOnItemClickListener(new ImagePickListener(this,
                            itemDialog));
        }

        if (v == clearButton) {
            // Clear is offered when body text or a picture exists. Button bt1 of the confirm
            // dialog gets ReplyCancelListener, which receives the dialog too.
            if (contentEdit.getText().toString().trim().equals("")
                    && imageFile == null) {
                Toast.makeText(activity, "没有可清除的内容", Toast.LENGTH_SHORT)
                        .show();
            } else {
                Dialog dialog = DialogUtils
                        .showConfirmDialog(
                                activity,
                                "清除内容",
                                "此操作将会清除您已经输入的评论内容(文字和图片)。确定要清除吗？",
                                "清除", "取消");
                View button1 = dialog.findViewById(R.id.bt1);
                button1.setOnClickListener(new ReplyCancelListener(this, dialog));
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forum_subject_reply);

        // tid identifies the thread; tempImagePath is the same path HandleImageActivity builds.
        threadId = getIntent().getStringExtra("tid");
        tempImagePath = storageDir + "TravelDiary/temp.jpg";

        backButton = (ImageButton) findViewById(R.id.ib_back);
        publishButton = (Button) findViewById(R.id.bt_publish);
        subjectEdit = (EditText) findViewById(R.id.et_subject);
        contentEdit = (EditText) findViewById(R.id.et_content);
        faceButton = (ImageButton) findViewById(R.id.ib_face);
        addImageButton = (ImageButton) findViewById(R.id.ib_add_image);
        clearButton = (ImageButton) findViewById(R.id.ib_clear);
        imageView = (ImageView) findViewById(R.id.iv_content_image);

        faceButton.setOnClickListener(this);
        addImageButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        publishButton.setOnClickListener(this);

    }

}
