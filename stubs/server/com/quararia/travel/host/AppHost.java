// Stand-in for the device/host: starts the stand-in API server and launches the app under Robolectric from its launcher.
package com.quararia.travel.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quararia.travel.LoadingActivity;
import com.quararia.travel.server.ApiServer;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

public final class AppHost {
	static final String SCREENSHOT = "target/screen.png";

	public static void main(String[] args) throws Exception {
		ApiServer server = new ApiServer(Files.createTempDirectory("server-data").toFile());
		System.setProperty("travel.server", "http://127.0.0.1:" + server.start(0) + "/");
		System.setProperty("robolectric.usePreinstrumentedJars", "false");
		Result result = new JUnitCore().run(Device.class);
		for (Failure failure : result.getFailures()) {
			System.err.println(failure.getTrace());
		}
		server.stop();
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@RunWith(RobolectricTestRunner.class)
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public static class Device {
		@Test
		public void start() throws Exception {
			Activity activity = Robolectric.buildActivity(LoadingActivity.class).setup().get();
			Intent next;
			while ((next = settle(activity)) != null) {
				Class<?> cls = Class.forName(next.getComponent().getClassName());
				// A device would start this activity itself and pause the previous one; here the
				// host builds it, and the previous activity stays resumed.
				activity = Robolectric.buildActivity(cls.asSubclass(Activity.class), next).setup().get();
			}
			System.out.println("Screen: " + activity.getClass().getName());
			View decor = activity.getWindow().getDecorView();
			printTexts(decor);
			Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
			decor.draw(new Canvas(bitmap));
			FileOutputStream out = new FileOutputStream(new File(SCREENSHOT));
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			System.out.println("Screenshot: " + SCREENSHOT);
		}

		/** Runs the main looper and background tasks for a while; returns the activity started meanwhile, if any. */
		private static Intent settle(Activity activity) throws InterruptedException {
			// Main-looper work runs here only when idled, not continuously as on a device; about
			// one second of idles and sleeps lets background replies arrive.
			for (int i = 0; i < 10; i++) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(100);
			}
			shadowOf(Looper.getMainLooper()).idle();
			return shadowOf(activity).getNextStartedActivity();
		}

		private static void printTexts(View view) {
			if (!view.isShown()) return;
			if (view instanceof TextView) {
				CharSequence text = ((TextView) view).getText();
				if (text != null && text.length() > 0) System.out.println("  " + view.getClass().getSimpleName() + ": " + text);
			}
			if (view instanceof ViewGroup) {
				ViewGroup group = (ViewGroup) view;
				for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
			}
		}
	}
}
