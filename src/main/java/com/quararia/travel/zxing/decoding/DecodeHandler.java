/*
 * Each message carries one preview frame from CameraManager, with its width and height in arg1 and
 * arg2. The frame is cropped and turned through buildLuminanceSource, binarized, and tried against
 * the formats the hints allow. Each handled frame ends in a reply, success or failure, and the
 * DECODE_FAILED reply is what makes ScanHandler ask for the next frame.
 */
package com.quararia.travel.zxing.decoding;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.quararia.travel.zxing.camera.CameraManager;

import java.util.Map;

/**
 * Runs on the decode thread: decodes the scan frame of one preview frame and answers the
 * ScanHandler with the result and a thumbnail, or with a failure.
 */
final class DecodeHandler extends Handler {
	private final ScanHandler scanHandler;
	private final MultiFormatReader reader = new MultiFormatReader();

	DecodeHandler(Looper looper, ScanHandler scanHandler, Map<DecodeHintType, Object> hints) {
		super(looper);
		this.scanHandler = scanHandler;
		reader.setHints(hints);
	}

	@Override
	public void handleMessage(Message message) {
		PlanarYUVLuminanceSource source = CameraManager.get().buildLuminanceSource(
				(byte[]) message.obj, message.arg1, message.arg2);
		Result result = null;
		try {
			result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (ReaderException re) {
			// 本帧没有可识别的条码
		} finally {
			// The reader is reset after every attempt, whether it found a code or not, so state
			// from one frame does not carry into the next.
			reader.reset();
		}
		if (result != null) {
			// The thumbnail is rendered from the cropped source, so it shows only the scan frame
			// and not the whole preview.
			Bitmap barcode = Bitmap.createBitmap(source.renderThumbnail(),
					source.getThumbnailWidth(), source.getThumbnailHeight(),
					Bitmap.Config.ARGB_8888);
			Message.obtain(scanHandler, ScanHandler.DECODE_SUCCEEDED,
					new Object[] { result, barcode }).sendToTarget();
		} else {
			Message.obtain(scanHandler, ScanHandler.DECODE_FAILED).sendToTarget();
		}
	}
}
