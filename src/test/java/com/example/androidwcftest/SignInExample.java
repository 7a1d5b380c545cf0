/*
 * Builds the sign-in intent from system properties and launches MainActivity through Robolectric.
 * It then pumps the main looper until the latest dialog closes or the deadline passes, and only
 * after that reads the status-bar views and renders the decor view to a PNG. The test asserts
 * nothing, so a timeout or an empty screen still passes.
 */
package com.example.androidwcftest;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

/**
 * Example, outside the default test run: signs in as a marker, starts the marking activity that the
 * sign-in asks for (Robolectric, the host, binds MyService), runs the main looper until the first
 * paper shows or 20 s pass, prints the status bar and saves the screen to target/marking-screen.png.
 * The server is given by -Dserver, -Dport, -Duser and -Dpassword (the stand-in's sample marker on
 * 127.0.0.1:8080 by default).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SignInExample {

	@Test
	public void signInAndShowTheFirstPaper() throws Exception {
		Intent intent = Marking.signInIntent(System.getProperty("server", "127.0.0.1"), System.getProperty("port", "8080"),
				System.getProperty("user", "t01"), System.getProperty("password", "123456"));
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		// The deadline is wall-clock time, so the loop ends after at most about 20 seconds even if
		// the dialog never closes.
		long end = System.currentTimeMillis() + 20000;
		while (ShadowDialog.getLatestDialog().isShowing() && System.currentTimeMillis() < end) {
			// idle() runs only the tasks already queued on the main thread.
			shadowOf(Looper.getMainLooper()).idle();
			// The sleep gives work off the main thread time to post its results before the next
			// idle().
			Thread.sleep(20);
		}
		// A last idle() runs anything posted after the loop ended, so the views read below are
		// current.
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("status bar: marked " + text(activity, R.id.tvMarkCnt) + "seconds each " + text(activity, R.id.tvMarkSpeed)
				+ "average " + text(activity, R.id.tvMarkAverageScore) + "buffered " + text(activity, R.id.tvBufferCnt)
				+ "download " + text(activity, R.id.tvRetrieveState));
		View root = activity.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size, and the NATIVE graphics mode makes
		// draw() produce real pixels.
		Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(screen));
		// FileOutputStream does not create the target folder, so it must already exist.
		try (FileOutputStream out = new FileOutputStream("target/marking-screen.png")) {
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen saved to target/marking-screen.png");
	}

	private static String text(MainActivity activity, int id) {
		// The cast requires the id to name a TextView, and a view of another type throws
		// ClassCastException.
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
