/*
 * End-to-end tests in which each test starts its own server on a temporary copy of the data, signs
 * a marker in through Marking, and checks the screen, the toasts shown and the lines the server
 * logs. Role fields are changed per test with "Key=Value" edits to reach rules such as decimal
 * scores, quotas or malformed question rules. Waiting uses await and idleFor. Thread.sleep is used
 * only where real elapsed time must pass between submits. NATIVE graphics mode is needed because
 * the tests read real pixels from rendered bitmaps.
 */
package com.example.androidwcftest;

import static com.example.androidwcftest.Marking.await;
import static com.example.androidwcftest.Marking.idleFor;
import static com.example.androidwcftest.Marking.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

import java.util.ArrayList;
import java.util.List;

/** The client as a marker uses it, each test from the sign-in against the marking server stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MarkingTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Marking m;

	/**
	 * Destroys the server process after every test. m stays null in tests that never start a
	 * server.
	 */
	@After
	public void stopServer() {
		if (m != null)
			m.stop();
	}

	@Test
	public void signInStartsMarkingWithTheServerAddress() {
		// Needs no server, because only the intent LoginActivity builds is inspected.
		Intent intent = Marking.signInIntent("127.0.0.1", "8080", "t01", "123456");
		assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("t01", intent.getStringExtra("userId"));
		assertEquals("123456", intent.getStringExtra("userPw"));
		assertEquals("http://127.0.0.1:8080", intent.getStringExtra("baseUrl"));
	}

	@Test
	public void loadsTheRoleAndShowsTheFirstPaper() throws Exception {
		// MarkedSum 20 over MarkedCnt 4 gives the average 5.00 shown below, and MarkedSpeed 60
		// over 4 marks gives 15.00.
		m = new Marking(tmp.getRoot(), "t01", "MarkedCnt=4", "MarkedSum=20", "MarkedSpeed=60");
		m.session("t01", "123456");
		assertEquals(1, m.shownRow());
		assertEquals("|", m.boxes());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(m.serverLog().contains("event: user t01 lesson 101 question 5 device 0 kind 2"));
		// The server holds four pages for the marker. One of them is on screen, so the buffer
		// count settles at 3.
		m.awaitLog("holds [1, 2, 3, 4]");
		await(() -> m.text(R.id.tvBufferCnt).equals("3\t"));
		assertEquals("4\t", m.text(R.id.tvMarkCnt));
		assertEquals("15.00\t", m.text(R.id.tvMarkSpeed));
		assertEquals("5.00\t", m.text(R.id.tvMarkAverageScore));
		Bitmap page = ((BitmapDrawable) m.page().getDrawable()).getBitmap();
		// Reads the page bitmap itself, not the screen. Red must appear at the second
		// sub-question's YStart of 200 and not at y 100.
		assertEquals("dash at the second sub-question's YStart", Color.RED, page.getPixel(15, 200));
		assertTrue(page.getPixel(15, 100) != Color.RED);
	}

	@Test
	public void malformedQuestionRulesAreReported() throws Exception {
		m = new Marking(tmp.getRoot(), "t01", "QuesRule=1?2;6,4;0,200");
		// Each of the two malformed rule strings makes sign-in show the structure-error toast and
		// leaves no score boxes.
		m.signIn("t01", "123456");
		await(() -> shown("试题结构数据有误！"));
		assertEquals("", m.boxes());
		m.edit("t01", "QuesRule=1?2;6;0|1,0|1;0,200");
		m.signIn("t01", "123456");
		await(() -> shown("试题结构数据有误！"));
		assertEquals("", m.boxes());
		m.edit("t03", "password=333333");
		// After this role edit, signing in as t03 ends with the network-error toast.
		m.signIn("t03", "333333");
		await(() -> shown("网络连接错误\n1.请检查您网络连接.\n2.请联系我们.!"));
	}

	@Test
	public void withoutPapersTheBackgroundShowsAndSubmitSaysSo() throws Exception {
		m = new Marking(tmp.getRoot(), "t01", "QuesId=6");
		m.signIn("t01", "123456");
		await(() -> shown("该题块没有需要评阅的试卷，请稍后登陆!"));
		// A width of 64 identifies the background shown when there is no paper, as opposed to the
		// 600-wide pages.
		assertEquals(64, m.page().getDrawable().getIntrinsicWidth());
		m.submit();
		assertTrue(shown("该题块没有需要评阅的试卷！"));
	}

	@Test
	public void handwrittenDigitsGoToTheBoxUnderThem() throws Exception {
		m = new Marking(tmp.getRoot(), "t01");
		m.session("t01", "123456");
		int red = m.redPixels();
		// Each score lands in the box for the area it was written over. The red count grows
		// because the strokes stay drawn on the page.
		m.writeScores("3", "2.5");
		assertEquals("3|2.5", m.boxes());
		assertTrue(m.redPixels() > red);
		// A five-point stroke that no saved gesture should match. It must produce the
		// not-recognised toast and leave the boxes unchanged.
		m.writeStroke(new float[] {0, 60, 30, 0, 60, 60, 0, 25, 60, 25}, 60, 300, 300);
		assertTrue(shown("手写字符未被识别，请重新书写！"));
		assertEquals("3|2.5", m.boxes());
	}

	@Test
	public void scoresAreCheckedAsTheyAreWritten() throws Exception {
		m = new Marking(tmp.getRoot(), "t01");
		m.session("t01", "123456");
		// Writing nothing in the first area and a lone '.' in the second leaves both boxes empty.
		m.writeScores("", ".");
		assertEquals("|", m.boxes());
		m.writeScores("7");
		assertTrue(shown("所给分数超出范围！"));
		// The 3 is accepted, but the '.' after it is refused with the not-a-possible-score toast,
		// so the first box keeps "3".
		m.writeScores("3.");
		assertTrue(shown("所给分数不在可能分值范围内!"));
		assertEquals("3|", m.boxes());
		m.writeScores("", "1.");
		// "1." is accepted into the second box, but submitting it is refused with the same
		// not-a-possible-score toast.
		m.submit();
		assertTrue(shown("所给分数不在可能分值范围内!"));
		assertEquals("3|1.", m.boxes());
		m.exit();
		// Waits until the server has released all four held pages, so the next session can take
		// them again.
		m.awaitLog("released [1, 2, 3, 4]");
		// With LockMark=0 and NotHasDecimal=1, writing a decimal point must raise the no-decimals
		// toast.
		m.edit("t01", "LockMark=0", "NotHasDecimal=1");
		m.session("t01", "123456");
		m.writeScores("", "2.");
		assertTrue(shown("分数不能为小数！"));
		m.exit();
		m.edit("t01", "NotHasDecimal=0");
		m.session("t01", "123456");
		// With decimals allowed again, the second decimal digit is refused, so the box keeps
		// "2.5".
		m.writeScores("", "2.55");
		assertTrue(shown("所给分数不能有两位以上小数！"));
		assertEquals("|2.5", m.boxes());
	}

	@Test
	public void doubleTapUndoesTheLastCharacterAndStroke() throws Exception {
		m = new Marking(tmp.getRoot(), "t01");
		m.session("t01", "123456");
		m.writeScores("3");
		// Measured after the first score only. Writing 2 and then double-tapping must restore
		// exactly this count, which shows the stroke is removed along with the character.
		int red = m.redPixels();
		m.writeScores("", "2");
		m.doubleTap();
		assertEquals("3|", m.boxes());
		assertEquals(red, m.redPixels());
	}

	@Test
	public void submitPostsTheResultAndShowsTheNextPaper() throws Exception {
		m = new Marking(tmp.getRoot(), "t01");
		m.session("t01", "123456");
		m.writeScores("3", "2.5");
		m.submit();
		// The log line names the row, the total and the parts. fields is the server's
		// '!'-separated record, matched with the date and one number left as wildcards.
		m.awaitLog("mark: user t01 row 1 total 5.5 parts 3,2.5");
		String fields = m.serverLog().replaceAll("(?s).* fields (\\S+)\n.*", "$1");
		assertTrue(fields, fields.matches("101!5!P0001!0!5.5!3,2.5!t01!\\d{4}-\\d\\d-\\d\\d!1!2.0!1!1!1!1!\\d+!0.0!noAnns"));
		await(() -> m.shownRow() == 2);
		assertEquals("|", m.boxes());
		await(() -> m.activity.retrieveCnt == 0);
		assertEquals("2\t", m.text(R.id.tvBufferCnt));
		assertEquals("1\t", m.text(R.id.tvMarkCnt));
		// Index 14 of the record is that wildcard number, shown as seconds with two decimals after
		// one mark; for example, 4200 becomes "4.20".
		assertEquals(String.format("%.2f\t", Long.parseLong(fields.split("!")[14]) / 1000F), m.text(R.id.tvMarkSpeed));
		assertEquals("5.50\t", m.text(R.id.tvMarkAverageScore));
	}

	@Test
	public void submitIsRefusedUntilMarkedInTimeAndOnlineAndStopsAtTheQuota() throws Exception {
		m = new Marking(tmp.getRoot(), "t02");
		m.session("t02", "654321");
		// As t02, submitting without scores is refused first. Then a submit soon after writing is
		// refused as too quick.
		m.submit();
		assertTrue(shown("该题未评分！"));
		m.writeScores("3", "2");
		m.submit();
		assertTrue(shown("当前试题评阅时间太短，请认真评阅！"));
		ConnectivityManager cm = (ConnectivityManager) m.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A disconnected mobile network makes submit show the network-error toast. A connected
		// Wi-Fi network then lets it through.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, false, false));
		Thread.sleep(3000);
		m.submit();
		assertTrue(shown("网络连接错误\n1.请检查您网络连接.\n2.请联系我们.!"));
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
		m.submit();
		m.awaitLog("mark: user t02 row 1 total 5.0");
		await(() -> m.shownRow() == 2);
		m.writeScores("1", "1");
		Thread.sleep(3000);
		m.submit();
		m.awaitLog("mark: user t02 row 2 total 2.0");
		// The second mark reaches t02's quota, so the quota toast and the 64-wide background
		// follow.
		assertTrue(shown("已完成分配的该题块阅卷量!"));
		assertEquals(64, m.page().getDrawable().getIntrinsicWidth());
	}

	@Test
	public void papersAreFetchedWhileTheBufferIsLowUntilNoneAreLeft() throws Exception {
		m = new Marking(tmp.getRoot(), "t01");
		m.session("t01", "123456");
		for (int row = 1; row <= 4; row++) {
			String buffer = (4 - row) + "\t";
			await(() -> m.text(R.id.tvBufferCnt).equals(buffer));
			// Splitting the log on "papers:" gives one more piece than there are fetches. So when
			// row 1 shows a buffer of 3, two fetches must already have been made.
			assertEquals(row + 1, m.serverLog().split("papers:").length - 1);
			m.writeScores("1", "1");
			m.submit();
			m.awaitLog("mark: user t01 row " + row);
		}
		// Once the fourth page is marked none are left: the no-papers-for-now toast and the
		// background are shown.
		assertTrue(shown("该题块暂时没有需要评阅的试卷，请稍后登陆!"));
		assertEquals(64, m.page().getDrawable().getIntrinsicWidth());
	}

	@Test
	public void goingBackShowsTheMarkedPaperForReMarking() throws Exception {
		m = new Marking(tmp.getRoot(), "t01");
		m.session("t01", "123456");
		m.writeScores("3", "2");
		m.submit();
		await(() -> m.shownRow() == 2);
		// A tap at the bottom-left returns to page 1 with its earlier scores. A second tap there
		// stays on page 1 and shows the first-paper toast.
		m.goBack();
		assertEquals(1, m.shownRow());
		assertEquals("3|2", m.boxes());
		m.goBack();
		assertTrue(shown("这已是您最近有记录的第一份试卷了!"));
		assertEquals(1, m.shownRow());
		// The double tap removes the 2 before the 4 is written. The server records the new parts
		// as replacing the old ones, so the mark count stays 1 and the average becomes 7.00.
		m.doubleTap();
		m.writeScores("", "4");
		m.submit();
		m.awaitLog("mark: user t01 row 1 total 7.0 parts 3,4 (replaces 3,2)");
		await(() -> m.shownRow() == 2);
		assertEquals("|", m.boxes());
		assertEquals("1\t", m.text(R.id.tvMarkCnt));
		assertEquals("7.00\t", m.text(R.id.tvMarkAverageScore));
	}

	@Test
	public void longPressLetsThePageBeDraggedAndZoomed() throws Exception {
		m = new Marking(tmp.getRoot(), "t01");
		m.session("t01", "123456");
		m.writeScores("3", "2");
		m.submit();
		await(() -> m.shownRow() == 2);
		long t = SystemClock.uptimeMillis();
		// The finger stays down for 1 s of looper time, which counts as a long press. After
		// release, the page is in browse mode: gesture overlay and boxes hidden, status bar gone
		// and btnMain shown.
		m.touch(t, t, MotionEvent.ACTION_DOWN, 160, 235);
		idleFor(1000);
		m.touch(t, t + 1000, MotionEvent.ACTION_UP, 160, 235);
		assertEquals(View.INVISIBLE, m.view(R.id.gestureview).getVisibility());
		assertEquals(View.INVISIBLE, m.view(R.id.mylinearlayout).getVisibility());
		assertEquals(View.GONE, m.view(R.id.mystatusbar).getVisibility());
		assertEquals(View.VISIBLE, m.view(R.id.btnMain).getVisibility());
		float[] before = values(m.page().getImageMatrix());
		t = SystemClock.uptimeMillis();
		m.touch(t, t, MotionEvent.ACTION_DOWN, 160, 235);
		// A drag of 30×20 px must move the translation by exactly that amount.
		m.touch(t, t + 10, MotionEvent.ACTION_MOVE, 190, 255);
		m.touch(t, t + 20, MotionEvent.ACTION_UP, 190, 255);
		float[] dragged = values(m.page().getImageMatrix());
		assertEquals(before[Matrix.MTRANS_X] + 30, dragged[Matrix.MTRANS_X], 0.01);
		assertEquals(before[Matrix.MTRANS_Y] + 20, dragged[Matrix.MTRANS_Y], 0.01);
		// The first finger stays at x 100 while the second moves from 220 to 340, so the spacing
		// goes from 120 to 240 and the scale doubles.
		pinch(100, 220, 340);
		assertEquals(before[Matrix.MSCALE_X] * 2, values(m.page().getImageMatrix())[Matrix.MSCALE_X], 0.01);
		m.view(R.id.btnMain).performClick();
		assertEquals(View.VISIBLE, m.view(R.id.gestureview).getVisibility());
		assertEquals(View.GONE, m.view(R.id.btnMain).getVisibility());
		// After btnMain is clicked, note_img_pre must have the same matrix as the page.
		assertEquals(m.page().getImageMatrix(), ((ImageView) m.view(R.id.note_img_pre)).getImageMatrix());
	}

	private static float[] values(Matrix matrix) {
		float[] values = new float[9];
		matrix.getValues(values);
		return values;
	}

	/** Two fingers on the middle line: the first at x0, the second moving from x1 to x2. */
	private void pinch(float x0, float x1, float x2) {
		long t = SystemClock.uptimeMillis();
		m.touch(t, t, MotionEvent.ACTION_DOWN, x0, 235);
		// Putting pointer index 1 into the action marks the second finger as the one going down or
		// up.
		twoFingers(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x0, x1);
		twoFingers(t, MotionEvent.ACTION_MOVE, x0, x2);
		twoFingers(t, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x0, x2);
		m.touch(t, t + 10, MotionEvent.ACTION_UP, x0, 235);
	}

	private void twoFingers(long t, int action, float x0, float x1) {
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
		for (int i = 0; i < 2; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = i == 0 ? x0 : x1;
			coords[i].y = 235;
		}
		// Only pointer positions matter to the page, so all three two-finger events share one
		// event time.
		MotionEvent event = MotionEvent.obtain(t, t + 5, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
		m.activity.getWindow().getDecorView().dispatchTouchEvent(event);
	}

	@Test
	public void menuShowsAboutAndExitReleasesWhatWasNotMarked() throws Exception {
		m = new Marking(tmp.getRoot(), "t01");
		m.session("t01", "123456");
		m.writeScores("3", "2");
		m.submit();
		await(() -> m.shownRow() == 2);
		// Menu item 1 shows the about text. A back-key press and release then asks for
		// confirmation, and the negative button keeps the activity open.
		shadowOf(m.activity).clickMenuItem(1);
		assertEquals(m.activity.getString(R.string.aboutInfo),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		m.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		m.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确认退出吗？", shadowOf(confirm).getTitle().toString());
		confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		await(() -> !confirm.isShowing());
		assertFalse(m.activity.isFinishing());
		shadowOf(m.activity).clickMenuItem(0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		await(() -> m.activity.isFinishing());
		m.exit();
		// The marked row 1 stays with the marker, and the unmarked rows 2 to 4 go back to the
		// server.
		m.awaitLog("release: user t01 kept 1 released [2, 3, 4] still holds [1]");
	}

	@Test
	public void rotationSetsTheOrientationAndTheButtonFollowsTheConfiguration() throws Exception {
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		// The accelerometer is registered before sign-in, so the activity can find one and listen
		// to it.
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		m = new Marking(tmp.getRoot(), "t01");
		m.session("t01", "123456");
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, m.activity.getRequestedOrientation());
		// Each tilt sends one reading. Gravity along +y gives portrait, along -x reverse
		// landscape, and along +x landscape.
		tilt(sensors, 0, 10);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, m.activity.getRequestedOrientation());
		tilt(sensors, -10, 0);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE, m.activity.getRequestedOrientation());
		tilt(sensors, 10, 0);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, m.activity.getRequestedOrientation());
		tilt(sensors, 0, 10);
		// After pause and resume the orientation is landscape again, despite the last tilt toward
		// portrait.
		m.controller.pause().resume();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, m.activity.getRequestedOrientation());
		Configuration config = new Configuration(m.activity.getResources().getConfiguration());
		config.orientation = Configuration.ORIENTATION_PORTRAIT;
		// Portrait must set btnMain's minimum height to 200, and landscape must set it to 10.
		m.controller.configurationChange(config);
		assertEquals(200, ((android.widget.Button) m.view(R.id.btnMain)).getMinHeight());
		config.orientation = Configuration.ORIENTATION_LANDSCAPE;
		m.controller.configurationChange(config);
		assertEquals(10, ((android.widget.Button) m.view(R.id.btnMain)).getMinHeight());
	}

	private static void tilt(SensorManager sensors, float x, float y) {
		Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// Stamped with the current elapsed time, so the reading counts as a fresh event.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {x, y, 0})
				.setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
	}

	@Test
	public void serviceLogsEventsAndReportsAnUnreachableServer() throws Exception {
		m = new Marking(tmp.getRoot(), "t01");
		Context app = RuntimeEnvironment.getApplication();
		List<MyService> bound = new ArrayList<>();
		// Binds MyService directly with the same extras the sign-in intent carries, then calls it
		// without any activity.
		Intent intent = new Intent(app, MyService.class).putExtra("userId", "t01").putExtra("userPw", "123456")
				.putExtra("baseUrl", "http://127.0.0.1:" + m.port);
		app.bindService(intent, new ServiceConnection() {
			public void onServiceConnected(ComponentName name, IBinder binder) {
				bound.add(((MyService.MyBinder) binder).getService());
			}

			public void onServiceDisconnected(ComponentName name) {
			}
		}, Context.BIND_AUTO_CREATE);
		await(() -> !bound.isEmpty());
		bound.get(0).retrieveUserRoles();
		await(() -> broadcast(MyService.INTENAL_USERROLES_ACTION));
		bound.get(0).WriteLogEvent2DB();
		m.awaitLog("event: user t01 lesson 101 question 5 device 1.1.1.1 kind 2");
		m.stop();
		m.server.waitFor();
		// The server process has fully exited, so this call cannot connect and must end in the
		// network-error broadcast.
		bound.get(0).WriteLogEvent2DB();
		await(() -> broadcast(MyService.INTENAL_NETERROR_ACTION));
	}

	/**
	 * Looks through every intent broadcast so far in the test.
	 */
	private static boolean broadcast(String action) {
		for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
			if (action.equals(intent.getAction()))
				return true;
		return false;
	}
}
