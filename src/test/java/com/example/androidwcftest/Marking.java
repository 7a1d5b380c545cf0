/*
 * Test harness that runs the marking server as a separate Java process on a private copy of
 * stubs/data and drives the app through Robolectric. It signs in through LoginActivity and starts
 * MainActivity with the intent that produces. It then sends touch events that write characters,
 * taken from the app's own gesture library, onto the page. await, which idles the main looper
 * between checks, watches progress by polling the server's log file and the views. Each instance
 * owns one server process and at most one activity at a time, and stop must be called to end the
 * process.
 */
package com.example.androidwcftest;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.gesture.GestureStroke;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

/** Runs the marking server stand-in on a copy of stubs/data and drives the app as a marker does. */
class Marking {

	final File data;
	final Process server;
	final File log;
	String port;
	ActivityController<MainActivity> controller;
	MainActivity activity;
	/**
	 * Filled on the first call to shownRow and reused after that.
	 */
	private int[] pageColours; // each answer page's colour at (300, 100), in file order

	/** Starts the stand-in; each edit ("Key=Value") overrides that field of the marker's role. */
	Marking(File dir, String user, String... roleEdits) throws Exception {
		data = dir;
		// Must run before the server starts, since the server reads its data directory at launch.
		edit(user, roleEdits);
		log = new File(data, "server.log");
		String java = System.getProperty("java.home") + "/bin/java";
		// Port 0 lets the server choose a free port. stdout and stderr both go to server.log,
		// which is where the port and every server action are read back from.
		server = new ProcessBuilder(java, "stubs/MarkServer.java", "0", data.getPath())
				.redirectErrorStream(true).redirectOutput(log).start();
		awaitLog("listening on");
		// (?s) lets .* span line breaks, so this keeps only the digits after the loopback address
		// and its colon. If no such line is present, port becomes the whole log text.
		port = serverLog().replaceAll("(?s).*127\\.0\\.0\\.1:(\\d+).*", "$1");
	}

	/** Overrides fields of the marker's role; the stand-in reads them at the next sign-in. */
	void edit(String user, String... roleEdits) throws IOException {
		Path from = new File("stubs/data").toPath();
		// Copies stubs/data only when markers is absent, so the copy happens once per directory.
		// Files.walk lists each directory before its contents, so target directories exist before
		// files are copied into them.
		if (!new File(data, "markers").exists()) {
			try (Stream<Path> files = Files.walk(from)) {
				for (Path p : (Iterable<Path>) files::iterator)
					Files.copy(p, data.toPath().resolve(from.relativize(p).toString()), StandardCopyOption.REPLACE_EXISTING);
			}
		}
		// The leading newline keeps the new lines from joining an unterminated last line. In a
		// properties file a later key replaces an earlier one, so these edits override the copied
		// values and override earlier edits too.
		Files.write(new File(data, "markers/" + user + ".properties").toPath(),
				("\n" + String.join("\n", roleEdits) + "\n").getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
	}

	void stop() {
		server.destroy();
	}

	String serverLog() {
		return new String(readAll(log), StandardCharsets.UTF_8);
	}

	void awaitLog(String fragment) {
		await(() -> serverLog().contains(fragment));
	}

	/** Fills in the launcher activity and clicks sign in; returns the intent it starts. */
	static Intent signInIntent(String address, String port, String user, String password) {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		((EditText) login.findViewById(R.id.txtServerIP)).setText(address);
		((EditText) login.findViewById(R.id.txtServerPort)).setText(port);
		((EditText) login.findViewById(R.id.txtUser)).setText(user);
		((EditText) login.findViewById(R.id.txtPass)).setText(password);
		login.findViewById(R.id.btnLogin).performClick();
		return shadowOf(login).getNextStartedActivity();
	}

	/** Signs in (after leaving an earlier session) and starts the MainActivity asked for. */
	void signIn(String user, String password) {
		// Ends any earlier session first, so only one MainActivity is alive at a time.
		exit();
		controller = Robolectric.buildActivity(MainActivity.class, signInIntent("127.0.0.1", port, user, password)).setup();
		activity = controller.get();
	}

	/** Signs in and waits for the first paper. */
	void session(String user, String password) {
		signIn(user, password);
		// Waits until a 600-wide paper page is displayed and retrieveCnt is back to 0.
		await(() -> shownRow() > 0 && activity.retrieveCnt == 0);
	}

	/** Ends the session as the host does once the activity finishes. */
	void exit() {
		if (controller != null) {
			await(() -> activity.retrieveCnt == 0);
			// Runs the lifecycle down to destroy. Tests then look for the server's release lines
			// in the log.
			controller.pause().stop().destroy();
		}
		controller = null;
	}

	/**
	 * Polls for up to 20 s, running all due main-looper tasks before each check so that work
	 * posted from background threads is delivered. Fails the test on timeout.
	 */
	static void await(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				fail("timed out");
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	static void idleFor(long millis) {
		// Moves the looper's clock forward by millis and runs whatever becomes due, so delayed
		// tasks such as a long-press timeout fire without real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	HandWriteView page() {
		return (HandWriteView) activity.findViewById(R.id.paperview);
	}

	View view(int id) {
		return activity.findViewById(id);
	}

	String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The score boxes' texts, joined by '|'. */
	String boxes() {
		ViewGroup row = (ViewGroup) view(R.id.mylinearlayout);
		String texts = "";
		for (int i = 0; i < row.getChildCount(); i++)
			texts += (i > 0 ? "|" : "") + ((TextView) row.getChildAt(i)).getText();
		return texts;
	}

	/** The RowID of the answer page shown (pages are numbered in file order), 0 for none. */
	int shownRow() {
		Drawable d = page().getDrawable();
		// Answer pages are recognised by their width of 600. The background image, which is 64
		// wide in the tests, or any other drawable gives 0.
		if (!(d instanceof BitmapDrawable) || d.getIntrinsicWidth() != 600)
			return 0;
		if (pageColours == null) {
			// Identifies pages by the colour of one pixel, so each file in papers/101_5 must
			// differ at (300, 100). Sorting by file name gives the RowID order: if the third file
			// matches, the result is 3.
			File[] pages = new File(data, "papers/101_5").listFiles();
			Arrays.sort(pages);
			pageColours = new int[pages.length];
			for (int i = 0; i < pages.length; i++) {
				byte[] png = readAll(pages[i]);
				pageColours[i] = BitmapFactory.decodeByteArray(png, 0, png.length).getPixel(300, 100);
			}
		}
		int pixel = ((BitmapDrawable) d).getBitmap().getPixel(300, 100);
		for (int i = 0; i < pageColours.length; i++)
			if (pageColours[i] == pixel)
				return i + 1;
		return 0;
	}

	static byte[] readAll(File file) {
		try {
			return Files.readAllBytes(file.toPath());
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	/** Red pixels of the paper view as drawn: the dashed lines and the strokes. */
	int redPixels() {
		View v = page();
		// Renders the whole view, so the count covers both the page bitmap's own red lines and the
		// stroke overlay.
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		int count = 0;
		for (int y = 0; y < b.getHeight(); y++)
			for (int x = 0; x < b.getWidth(); x++)
				if (Color.red(b.getPixel(x, y)) > 180 && Color.green(b.getPixel(x, y)) < 80)
					count++;
		return count;
	}

	/** Whether the message was shown since the last call. */
	static boolean shown(String message) {
		// Checks plain toasts and also custom-view toasts whose TextView has the id R.id.text. It
		// then clears the record, so the next call sees only newer toasts.
		boolean shown = ShadowToast.showedToast(message);
		for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts())
			shown |= toast.getView() != null && message.equals(((TextView) toast.getView().findViewById(R.id.text)).getText().toString());
		ShadowToast.reset();
		return shown;
	}

	/** Writes the character, as its gesture in res/raw/gestures, centred on that point of the page. */
	void write(char c, float pageX, float pageY) {
		// Takes the first stroke of the first gesture saved under the character. '.' is drawn 16
		// px across so it stays dot-sized, and every other character 60 px across.
		GestureStroke stroke = activity.mGestureLib.getGestures(String.valueOf(c)).get(0).getStrokes().get(0);
		writeStroke(stroke.points, c == '.' ? 16 : 60, pageX, pageY);
	}

	/** Writes each score on its sub-question's area (YStart 0 and 200), a character every 35 px. */
	void writeScores(String... scores) {
		for (int i = 0; i < scores.length; i++) {
			for (int k = 0; k < scores[i].length(); k++) {
				char c = scores[i].charAt(k);
				// Characters step 35 px to the right from x 300. Row i is centred at y 100 + 200
				// i, inside the area that starts at YStart 200 i, and '.' is lowered by 30 px.
				// Example: "2.5" in the second row puts 2 at (300, 300), '.' at (335, 330) and 5
				// at (370, 300).
				write(c, 300 + 35 * k, 100 + 200 * i + (c == '.' ? 30 : 0));
			}
		}
	}

	void writeStroke(float[] points, float size, float pageX, float pageY) {
		// The bounds start from the first point, so the origin of an empty RectF never enters the
		// union.
		RectF b = new RectF(points[0], points[1], points[0], points[1]);
		for (int i = 0; i < points.length; i += 2)
			b.union(points[i], points[i + 1]);
		// Scales the stroke so its longer side equals size, then centres its bounding box on the
		// page point. For example, a 120×60 stroke with size 60 is halved.
		float scale = size / Math.max(b.width(), b.height());
		float[] screen = new float[points.length];
		for (int i = 0; i < points.length; i += 2) {
			screen[i] = pageX + (points[i] - b.centerX()) * scale;
			screen[i + 1] = pageY + (points[i + 1] - b.centerY()) * scale;
		}
		// The points are in page bitmap coordinates; the image matrix maps them to where the page
		// is drawn on screen.
		page().getImageMatrix().mapPoints(screen);
		long down = SystemClock.uptimeMillis();
		for (int i = 0; i < screen.length; i += 2) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
			// i counts coordinates, two per point, so event times step by 8 ms per point.
			// ACTION_UP then repeats the last point.
			touch(down, down + i * 4, action, screen[i], screen[i + 1]);
		}
		touch(down, down + screen.length * 4, MotionEvent.ACTION_UP, screen[screen.length - 2], screen[screen.length - 1]);
		// Lets a full second of looper time pass, so work the app delays after a stroke has run
		// before the caller looks at the result.
		idleFor(1000);
	}

	void touch(long downTime, long time, int action, float x, float y) {
		MotionEvent event = MotionEvent.obtain(downTime, time, action, x, y, 0);
		// Dispatching at the decor view sends the event through the normal view hierarchy,
		// including any views layered above the page.
		activity.getWindow().getDecorView().dispatchTouchEvent(event);
		event.recycle();
	}

	/** A tap at a fraction of the screen's width and height. */
	void tap(float fx, float fy) {
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		long now = SystemClock.uptimeMillis();
		// Coordinates are fractions of the display. (0.9, 0.9) lands in the bottom-right quarter,
		// and (0.1, 0.9) in the bottom-left.
		touch(now, now, MotionEvent.ACTION_DOWN, dm.widthPixels * fx, dm.heightPixels * fy);
		touch(now, now + 50, MotionEvent.ACTION_UP, dm.widthPixels * fx, dm.heightPixels * fy);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A single tap in the bottom-right quarter. */
	void submit() {
		tap(0.9f, 0.9f);
	}

	void goBack() {
		tap(0.1f, 0.9f);
	}

	void doubleTap() {
		tap(0.5f, 0.5f);
		// The two taps are 100 ms apart, inside the platform's double-tap timeout. The final 400
		// ms lets that timeout expire before the test goes on.
		idleFor(100);
		tap(0.5f, 0.5f);
		idleFor(400);
	}
}
