/*
 * Composes a new forum subject with a title, body text and one picture, and publishes it through
 * SubjectPublishTask. Pictures come from a two-choice dialog handled by ImagePickListener. Results
 * with any code other than 300 are forwarded to HandleImageActivity, and its result under code 300
 * shows the bitmap and points imageFile at temp.jpg. Leaving with non-empty body text stores a
 * draft row in the NO_PUBLISHED_SUBJECT table, and onCreate starts SubjectDraftLoadTask once the
 * views are bound.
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

import com.quararia.travel.bean.NoPublishedSubjectBean;
import com.quararia.travel.db.DatabaseHelper;
import com.quararia.travel.db.DbTables;
import com.quararia.travel.util.CommonUtils;
import com.quararia.travel.util.DialogUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ForumSubjectPublishActivity extends BaseActivity implements
        View.OnClickListener {
    private ImageButton backButton, faceButton, addImageButton, clearButton;
    private Button publishButton;
    EditText subjectEdit, contentEdit;
    ImageView imageView;
    /**
     * tempImagePath is built from storageDir + "TravelDiary/temp.jpg", the same path
     * HandleImageActivity computes in its onCreate.
     */
    String tempImagePath, forumId, publishTime, subject = "", content = "";
    File imageFile;
    private SubjectPublishTask publishTask;
    private Uri imageUri;
    private boolean publishing = false;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }

        // HandleImageActivity sets RESULT_OK when leaving by back, so the "ok" extra, which
        // defaults to false, decides whether a picture is accepted.
        if (requestCode == 300) {
            boolean isOk = data.getBooleanExtra("ok", false);
            if (isOk) {
                Bitmap bitmap = data.getParcelableExtra("bitmap");
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageBitmap(bitmap);
                imageFile = new File(tempImagePath);
            }
        } else {
            // Any other code is forwarded for rotating. Only code 100 carries a content Uri in
            // data, and the original requestCode travels as an extra, which HandleImageActivity
            // checks for 100 before reading that Uri.
            Intent intent = new Intent(activity, HandleImageActivity.class);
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
        // These locals shadow the subject and content fields, so the draft uses the text on screen
        // at this moment.
        String subject = subjectEdit.getText().toString().trim();
        String content = contentEdit.getText().toString().trim();
        // Only the body decides whether a draft is kept; an empty subject is saved as an empty
        // title.
        if (!content.equals("")) {
            DatabaseHelper dbHelper = new DatabaseHelper(activity);
            NoPublishedSubjectBean bean = new NoPublishedSubjectBean();
            bean.nps_user_id = userId + "";
            bean.nps_forum_id = forumId;
            bean.nps_subject_title = subject;
            bean.nps_subject_content = content;
            bean.nps_flag = "1";
            SimpleDateFormat dateFormat = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss");
            publishTime = dateFormat.format(new Date());
            bean.nps_datetime = publishTime;
            if (imageFile != null) {
                // The cached picture is named after the hash code of the formatted timestamp
                // string and moved out of temp.jpg with renameTo rather than copied.
                String fileName = publishTime.hashCode() + "";
                String cacheDirString = storageDir + "TravelDiary/image_cache";
                File cacheDir = new File(cacheDirString);
                if (!cacheDir.exists()) {
                    cacheDir.mkdirs();
                }
                File cacheFile = new File(cacheDir, fileName);
                imageFile.renameTo(cacheFile);
                String imagePath = cacheDirString + "/" + fileName;
                bean.nps_image_path = imagePath;
            }
            dbHelper.insert(DbTables.NO_PUBLISHED_SUBJECT, bean);
            dbHelper.database.close();
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {

        if (v == backButton) {
            onBackPressed();
        }

        if (v == publishButton) {
            subject = subjectEdit.getText().toString().trim();
            content = contentEdit.getText().toString().trim();
            // The checks run in this order: non-empty title, network type other than -1,
            // publishing false, then non-empty body. Without a network, a click shows no message.
            if (!subject.equals("")) {
                if (CommonUtils.getNetworkType(this) != -1) {
                    if (!publishing) {
                        if (!content.equals("")) {
                            // A finished AsyncTask cannot run again, so a new SubjectPublishTask
                            // is made; a running one only brings a toast.
                            if (publishTask == null) {
                                publishTask = new SubjectPublishTask(this);
                                publishTask.execute();
                            } else {
                                if (publishTask.getStatus().equals(
                                        AsyncTask.Status.FINISHED)) {
                                    publishTask = new SubjectPublishTask(this);
                                    publishTask.execute();
                                } else if (publishTask.getStatus().equals(
                                        AsyncTask.Status.RUNNING)) {
                                    Toast.makeText(activity, "正在为您发送",
                                            Toast.LENGTH_SHORT).show();
                                }
                            }
                        } else {
                            Toast.makeText(activity, "内容不能为空",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            } else {
                Toast.makeText(activity, "标题不能为空", Toast.LENGTH_SHORT).show();
            }
        }

        if (v == faceButton) {
            DialogUtils.showFaceDialog(activity, contentEdit, 2);
        }

        // The two-item list dialog hands the tapped row to ImagePickListener, which also receives
        // the dialog itself.
        if (v == addImageButton) {
            Dialog itemDialog = DialogUtils.showListDialog(activity, "添加图片",
                    new String[] { "手机相册", "手机拍照" });
            ListView itemListView = (ListView) itemDialog
                    .findViewById(R.id.lv_content);
            itemListView
                    .setOnItemClickListener(new ImagePickListener(this, itemDialog));
        }

        if (v == clearButton) {
            // Clearing is offered when there is body text or a picture; the title alone does not
            // count. Only the first dialog button, bt1, is wired here, to SubjectCancelListener.
            if (contentEdit.getText().toString().trim().equals("")
                    && imageFile == null) {
                Toast.makeText(activity, "没有可清除的内容", Toast.LENGTH_SHORT)
                        .show();
            } else {
                Dialog dialog = DialogUtils
                        .showConfirmDialog(
                                activity,
                                "清除内容",
                                "此操作将会清除您已经输入的帖子内容(文字和图片)。确定要清除吗？",
                                "清除", "取消");
                View button1 = dialog.findViewById(R.id.bt1);
                button1.setOnClickListener(new SubjectCancelListener(this,
                        dialog));
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forum_subject_publish);

        // fid is the extra the list screens set before opening this one.
        forumId = getIntent().getStringExtra("fid");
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

        // Started last, after every view is bound and forumId is set.
        new SubjectDraftLoadTask(this).execute();
    }

}
