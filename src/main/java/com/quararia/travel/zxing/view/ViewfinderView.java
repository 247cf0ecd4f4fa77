/*
 * Reads the scan frame from the CameraManager singleton on every draw, so nothing is drawn until a
 * camera has been opened. drawViewfinder and drawResultBitmap switch between the live look and the
 * frozen look, and each asks for a redraw.
 */
package com.quararia.travel.zxing.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.quararia.travel.zxing.camera.CameraManager;

/**
 * Drawn over the camera preview: darkens everything outside the scan frame and outlines it, or
 * shows the decoded frame once a scan succeeds.
 */
public final class ViewfinderView extends View {
	private final Paint maskPaint = new Paint();
	private final Paint framePaint = new Paint();
	private Bitmap resultBitmap;

	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		framePaint.setColor(0xFF43A047);
		framePaint.setStyle(Paint.Style.STROKE);
		framePaint.setStrokeWidth(4);
	}

	@Override
	public void onDraw(Canvas canvas) {
		Rect frame = CameraManager.get().getFramingRect();
		if (frame == null) {
			return;
		}
		int width = getWidth();
		int height = getHeight();
		// The mask is darker over a frozen result than over the live preview.
		maskPaint.setColor(resultBitmap != null ? 0xB0000000 : 0x60000000);
		// Four bands cover the areas above, left of, right of and below the frame, leaving the
		// frame itself clear.
		canvas.drawRect(0, 0, width, frame.top, maskPaint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom, maskPaint);
		canvas.drawRect(frame.right, frame.top, width, frame.bottom, maskPaint);
		canvas.drawRect(0, frame.bottom, width, height, maskPaint);
		if (resultBitmap != null) {
			// The thumbnail is scaled to fill the frame rectangle, whatever its own size is.
			canvas.drawBitmap(resultBitmap, null, frame, null);
		}
		canvas.drawRect(frame, framePaint);
	}

	public void drawViewfinder() {
		resultBitmap = null;
		invalidate();
	}

	/**
	 * Freezes the scan frame on the decoded image.
	 */
	public void drawResultBitmap(Bitmap barcode) {
		resultBitmap = barcode;
		invalidate();
	}
}
