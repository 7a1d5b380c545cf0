package com.example.androidwcftest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MarkingTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Marking m;

	@After
	public void stopServer() {
		if (m != null)
			m.stop();
	}

	@Test
	public void loadsTheSessionAndShowsTheFirstPaper() throws Exception {
		m = new Marking(tmp.getRoot(), "t01");
		m.session("t01", "123456");
		assertEquals("|", m.boxes());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(m.serverLog().contains("event: user t01 lesson 101 question 5 device 0 kind 2"));
		android.graphics.Bitmap shown = ((BitmapDrawable) m.page().getDrawable()).getBitmap();
		assertEquals(Color.RED, shown.getPixel(15, 200));
		System.out.println(m.serverLog());
		System.out.println(m.text(R.id.tvMarkCnt) + "/" + m.text(R.id.tvBufferCnt) + " " + m.activity.getResources().getDisplayMetrics());
		m.write('3', 300, 100);
		m.write('2', 300, 300);
		m.write('.', 315, 330);
		m.write('5', 330, 300);
		System.out.println("boxes " + m.boxes() + " red " + m.redPixels());
	}
}
