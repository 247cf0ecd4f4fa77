/*
 * Runs a camera barcode scanner. The preview surface lets CameraManager open the camera, and a
 * ScanHandler built in initCamera drives decoding and reports each result to handleDecode. The
 * camera can only open once the surface exists, so onResume either opens it at once or waits for
 * surfaceCreated, with hasSurface tracking which case applies. A decode shows the text, may play a
 * beep, and labels the web button by whether the text holds a web URL. onPause stops the handler
 * and closes the camera, and onBackPressed calls onResume again to restart scanning after a
 * result.
 */
package com.quararia.travel;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Patterns;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.Result;
import com.quararia.travel.zxing.camera.CameraManager;
import com.quararia.travel.zxing.decoding.InactivityTimer;
import com.quararia.travel.zxing.decoding.ScanHandler;
import com.quararia.travel.zxing.view.ViewfinderView;

import java.io.IOException;
import java.util.Vector;

public class BarcodeScannerActivity extends Activity implements
		SurfaceHolder.Callback {
	/**
	 * True between surfaceCreated and surfaceDestroyed. It lets onResume open the camera straight
	 * away when the surface still exists.
	 */
	private boolean hasSurface;
	private Vector decodeFormats;
	private TextView statusView, resultView;
	private LinearLayout resultContainer;
	private ScanHandler captureHandler;
	private ViewfinderView viewfinderView;
	private boolean playBeep;
	private InactivityTimer inactivityTimer;
	private MediaPlayer beepPlayer;
	Button webButton;
	String resultText;
	private String characterSet;

	private View.OnClickListener webClickListener = new OpenResultClickListener(this);

	/**
	 * If the camera fails to open the method returns quietly, leaving captureHandler null so no
	 * decoding starts.
	 */
	private void initCamera(SurfaceHolder surfaceHolder) {
		try {
			CameraManager.get().openCamera(surfaceHolder);
		} catch (IOException ioe) {
			return;
		} catch (RuntimeException e) {
			return;
		}
		// One handler per camera session. onPause and onBackPressed null it, so the next open
		// builds a fresh one.
		if (captureHandler == null) {
			captureHandler = new ScanHandler(this, decodeFormats, characterSet);
		}
	}

	public final ViewfinderView getViewfinderView() {
		return viewfinderView;
	}

	public final void handleDecode(Result rawResult, Bitmap barcode) {
		// Resets the inactivity timer on each decode.
		inactivityTimer.onActivity();
		viewfinderView.drawResultBitmap(barcode);
		if (playBeep && beepPlayer != null) {
			beepPlayer.start();
		}
		resultText = rawResult.getText();
		resultView.setText(resultText);
		// find() matches a URL anywhere in the text, not only the whole text. Otherwise the button
		// offers a web search instead.
		if (Patterns.WEB_URL.matcher(resultText).find()) {
			webButton.setText("网页打开");
		} else {
			webButton.setText("网页搜索");
		}
		resultContainer.setVisibility(View.VISIBLE);
		statusView.setVisibility(View.GONE);
	}

	public final Handler getHandler() {
		return captureHandler;
	}

	public final void drawViewfinder() {
		viewfinderView.drawViewfinder();
	}

	@Override
	public void onBackPressed() {
		// With no result shown, Back leaves the screen. With a result shown, it stops the handler
		// and calls onResume directly, which clears the result and reopens the camera on the
		// still-existing surface.
		if (resultView.getText().toString().trim().equals("")) {
			finish();
		} else {
			if (captureHandler != null) {
				captureHandler.quit();
				captureHandler = null;
				onResume();
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.barcode_scanner);
		CameraManager.init(getApplication());
		viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
		statusView = (TextView) findViewById(R.id.tv_note);
		resultContainer = (LinearLayout) findViewById(R.id.ll);
		webButton = (Button) findViewById(R.id.bt_web);
		resultView = (TextView) findViewById(R.id.tv_result);
		webButton.setOnClickListener(webClickListener);
		hasSurface = false;
		inactivityTimer = new InactivityTimer(this);
	}

	@Override
	protected void onDestroy() {
		inactivityTimer.cancel();
		// The timer's executor is shut down as well as cancelled, so its thread ends with the
		// activity.
		inactivityTimer.executor.shutdown();
		if (beepPlayer != null) {
			beepPlayer.release();
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (captureHandler != null) {
			captureHandler.quit();
			captureHandler = null;
		}
		// The camera is released on every pause, so onResume has to reopen it.
		CameraManager.get().closeCamera();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Clearing the result here is what onBackPressed relies on to tell whether a result is
		// shown.
		resultView.setText("");
		resultContainer.setVisibility(View.GONE);
		statusView.setVisibility(View.VISIBLE);
		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		if (hasSurface) {
			initCamera(surfaceHolder);
		} else {
			surfaceHolder.addCallback(this);
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
		decodeFormats = null;
		characterSet = null;
		playBeep = true;
		AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
		// Beep only in normal ringer mode. Silent or vibrate turns it off for this resume.
		if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
			playBeep = false;
		}
		// The player is built once and reused. An IOException while loading the raw beep leaves it
		// null, and handleDecode then skips the beep.
		if (playBeep && beepPlayer == null) {
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			beepPlayer = new MediaPlayer();
			beepPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			beepPlayer.setOnCompletionListener(beepListener);
			AssetFileDescriptor fileDescriptor = getResources()
					.openRawResourceFd(R.raw.beep);
			try {
				beepPlayer.setDataSource(fileDescriptor.getFileDescriptor(),
						fileDescriptor.getStartOffset(),
						fileDescriptor.getLength());
				fileDescriptor.close();
				beepPlayer.setVolume(0.1F, 0.1F);
				beepPlayer.prepare();
			} catch (IOException ioe) {
				beepPlayer = null;
			}
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The guard keeps a repeated callback from opening the camera twice.
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	/**
	 * Initialised at construction along with the other fields, so it is set before onResume hands
	 * it to the player.
	 */
	private final MediaPlayer.OnCompletionListener beepListener = new RewindOnCompletionListener(this);
}
