package com.quararia.travel.zxing.camera;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.google.zxing.PlanarYUVLuminanceSource;

import java.io.IOException;

/**
 * Holds the one camera used for scanning: opens it on the preview surface, hands single preview
 * frames and autofocus completions to a Handler, and maps the on-screen scan frame to frame data.
 */
public final class CameraManager implements Camera.PreviewCallback, Camera.AutoFocusCallback {

	private static CameraManager cameraManager;

	private final Context context;
	private Camera camera;
	private boolean previewing;
	private boolean rotated; // 竖屏时预览帧需转90度
	private int previewWidth, previewHeight;
	private int screenWidth, screenHeight;
	private Rect framingRect;
	private Handler previewHandler, focusHandler;
	private int previewMessage, focusMessage;

	private CameraManager(Context context) {
		this.context = context;
	}

	public static void init(Context context) {
		if (cameraManager == null) {
			cameraManager = new CameraManager(context);
		}
	}

	public static CameraManager get() {
		return cameraManager;
	}

	/**
	 * Does nothing when the camera is already open, so a rescan can reuse it.
	 */
	public void openCamera(SurfaceHolder holder) throws IOException {
		if (camera != null) {
			return;
		}
		camera = Camera.open();
		camera.setPreviewDisplay(holder);

		// 预览方向跟随屏幕方向
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(0, info);
		int degrees = 90 * ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay().getRotation();
		int orientation = (info.orientation - degrees + 360) % 360;
		camera.setDisplayOrientation(orientation);
		rotated = orientation % 180 != 0;

		Camera.Size size = camera.getParameters().getPreviewSize();
		previewWidth = size.width;
		previewHeight = size.height;

		// 屏幕中央的正方形扫描框
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		int side = Math.min(screenWidth, screenHeight) * 3 / 4;
		int left = (screenWidth - side) / 2;
		int top = (screenHeight - side) / 2;
		framingRect = new Rect(left, top, left + side, top + side);
	}

	public void closeCamera() {
		if (camera != null) {
			camera.release();
			camera = null;
			previewing = false;
		}
	}

	public void startPreview() {
		if (camera != null && !previewing) {
			camera.startPreview();
			previewing = true;
		}
	}

	public void stopPreview() {
		if (camera != null && previewing) {
			camera.stopPreview();
			previewing = false;
		}
		previewHandler = null;
		focusHandler = null;
	}

	/**
	 * The next preview frame goes to handler as message what, with the frame's width and height in
	 * arg1 and arg2.
	 */
	public void requestPreviewFrame(Handler handler, int what) {
		if (camera != null && previewing) {
			previewHandler = handler;
			previewMessage = what;
			camera.setOneShotPreviewCallback(this);
		}
	}

	public void requestAutoFocus(Handler handler, int what) {
		if (camera != null && previewing) {
			focusHandler = handler;
			focusMessage = what;
			try {
				camera.autoFocus(this);
			} catch (RuntimeException e) {
				// 不支持自动对焦
				focusHandler = null;
			}
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		if (previewHandler != null) {
			previewHandler.obtainMessage(previewMessage, previewWidth, previewHeight, data)
					.sendToTarget();
			previewHandler = null;
		}
	}

	@Override
	public void onAutoFocus(boolean success, Camera camera) {
		if (focusHandler != null) {
			// 隔一段时间再对焦
			focusHandler.sendEmptyMessageDelayed(focusMessage, 1500L);
			focusHandler = null;
		}
	}

	/**
	 * The scan frame in screen pixels; null until the camera is open.
	 */
	public Rect getFramingRect() {
		return framingRect;
	}

	/**
	 * Cuts the scan frame out of a preview frame (luminance plane first, as in NV21), turned upright
	 * first when the screen is in portrait.
	 */
	public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
		if (rotated) {
			byte[] turned = new byte[width * height];
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					turned[x * height + height - 1 - y] = data[y * width + x];
				}
			}
			data = turned;
			int temp = width;
			width = height;
			height = temp;
		}
		Rect rect = framingRect;
		return new PlanarYUVLuminanceSource(data, width, height, rect.left * width / screenWidth,
				rect.top * height / screenHeight, rect.width() * width / screenWidth,
				rect.height() * height / screenHeight, false);
	}
}
