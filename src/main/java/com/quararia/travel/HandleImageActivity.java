/*
 * Lets the user rotate a picked picture in 90-degree steps, then confirm or cancel, and reports
 * back through resultIntent. onCreate reads the requestCode, takes the Uri when it is 100, and
 * starts LoadBitmapTask. The ok button sets "ok" true and starts SaveThumbnailTask, while cancel
 * sets it false and leaves.
 */
package com.quararia.travel;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.quararia.travel.util.CommonUtils;
import com.quararia.travel.view.RotateImageView;

public class HandleImageActivity extends BaseActivity implements
        View.OnClickListener {
    private ImageButton cancelButton, turnLeftButton, turnRightButton,
            okButton;
    Uri imageUri;
    RotateImageView rotateView;
    Bitmap bitmap;
    String tempImagePath, activityName = "";
    int degrees = 0, requestCode;
    Intent resultIntent = new Intent();

    /**
     * Replaces bitmap with a rotated, filtered copy. For 90 or -90 degrees the width and height
     * swap, so 800x600 becomes 600x800.
     */
    void rotateBitmap(int angle) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Matrix matrix = new Matrix();
        matrix.setRotate(angle);
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
    }

    @Override
    public void onBackPressed() {
        // RESULT_OK is sent even on cancel or a plain back, so callers tell the cases apart by the
        // "ok" extra. That extra is absent after a plain back and reads as false.
        setResult(RESULT_OK, resultIntent);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {

        if (v == cancelButton) {
            resultIntent.putExtra("ok", false);
            onBackPressed();
        }

        if (v == turnLeftButton) {
            // Only the view is rotated here; rotateBitmap is not called on this path.
            degrees = rotateView.rotate(-90);
            CommonUtils.logInfo("degrees:" + degrees);
        }

        if (v == turnRightButton) {
            degrees = rotateView.rotate(90);
            CommonUtils.logInfo("degrees:" + degrees);
        }

        if (v == okButton) {
            resultIntent.putExtra("ok", true);
            new SaveThumbnailTask(this).execute();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.handle_image);

        tempImagePath = storageDir + "TravelDiary/temp.jpg";

        cancelButton = (ImageButton) findViewById(R.id.ib_cancel);
        turnLeftButton = (ImageButton) findViewById(R.id.btn_turn_left);
        turnRightButton = (ImageButton) findViewById(R.id.btn_turn_right);
        okButton = (ImageButton) findViewById(R.id.ib_ok);
        rotateView = (RotateImageView) findViewById(R.id.iv_content);

        cancelButton.setOnClickListener(this);
        turnLeftButton.setOnClickListener(this);
        turnRightButton.setOnClickListener(this);
        okButton.setOnClickListener(this);

        Intent intent = getIntent();
        // requestCode defaults to 0, and only 100 makes the activity read a Uri from the intent
        // data.
        requestCode = intent.getIntExtra("requestCode", 0);
        if (requestCode == 100) {
            imageUri = intent.getData();
        }
        activityName = intent.getStringExtra("activity");

        new LoadBitmapTask(this).execute();

    }

}
