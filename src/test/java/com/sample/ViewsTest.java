/*
 * Robolectric tests for three custom views in com.sample: NView's touch matrix, DrawViewTwo's
 * visible index window over chart data, and BackView's drawn marker. NATIVE graphics mode makes
 * draw() produce real pixels, so BackView is checked by reading colours from a bitmap.
 */
package com.sample;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewsTest {

	/**
	 * Builds one ACTION_MOVE with a pointer per x, ids counting up from 0, all at y 50.
	 */
	private static MotionEvent move(float... xs) {
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xs.length];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
		for (int i = 0; i < xs.length; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xs[i];
			coords[i].y = 50;
		}
		return MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, xs.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void dragsTranslateAndPinchesScaleTheMatrix() {
		NView view = new NView(RuntimeEnvironment.getApplication());
		// The view is registered as its own eventor, so its touches change its own matrix.
		view.getEventors().add(view);
		view.layout(0, 0, 400, 300);
		// Down at x 100, then a move to 150, translates by 50; matrix value 2 is the x
		// translation. A further 1-pixel move leaves getTransHorizon at 0, so it is not a running
		// total.
		view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 50, 0));
		view.onTouchEvent(move(150));
		assertEquals(50, view.getValues()[2], 0.01);
		assertEquals(50, view.getTransHorizon(), 0.01);
		view.onTouchEvent(move(151));
		assertEquals(0, view.getTransHorizon(), 0.01);

		view.reset();
		// Two pointers 100 apart spreading to 200 apart scale by 2; matrix value 0 is the x scale.
		view.onTouchEvent(move(100, 200));
		view.onTouchEvent(move(50, 250));
		assertEquals(2, view.getValues()[0], 0.01);
		assertEquals(2, view.getScaleDelta(), 0.01);
		// sign gives 1 for -5 and 0 for 5. center is the pointers' mean x, (100 + 200) / 2 = 150.
		assertEquals(1, Distance.sign(-5));
		assertEquals(0, Distance.sign(5));
		assertEquals(150, Distance.center(move(100, 200)).x, 0.01);
	}

	@Test
	public void theChartWindowShrinksAroundItsCentreAndPansWithinTheData() {
		DrawViewTwo chart = new DrawViewTwo(RuntimeEnvironment.getApplication(), null);
		DisplayMetrics metrics = new DisplayMetrics();
		metrics.density = 1;
		chart.setOutMetrics(metrics);
		chart.layout(0, 0, 420, 300);
		chart.setData(new int[1000]);
		chart.setAvaiLength(1000);

		// reset() shows 400 of the 1000 items centred on 500, indices 300 to 700, at scale 1. A
		// shift of 100 moves the window to start at 200. Larger shifts are clamped: -10000 stops
		// at the right end (600 to 1000), and +10000 stops at the left end (0 to 400).
		chart.reset();
		assertEquals(300, chart.leftIndex);
		assertEquals(700, chart.rightIndex);
		assertEquals(1, chart.getScale(), 0.001);
		chart.transIndex(100);
		assertEquals(200, chart.leftIndex);
		chart.transIndex(-10000);
		assertEquals(600, chart.leftIndex);
		assertEquals(1000, chart.rightIndex);
		chart.transIndex(10000);
		assertEquals(0, chart.leftIndex);
		assertEquals(400, chart.rightIndex);

		// A 0.1 scale delta widens the window beyond the data, so it is clamped to all items, 0 to
		// 1000.
		chart.setScaleDelta(0.1f);
		chart.shrinkIndex();
		assertEquals(0, chart.leftIndex);
		assertEquals(1000, chart.rightIndex);
	}

	@Test
	public void theMarkerFollowsThePercent() {
		BackView back = new BackView(RuntimeEnvironment.getApplication(), null);
		back.layout(0, 0, 600, 100);
		Bitmap bitmap = Bitmap.createBitmap(600, 100, Bitmap.Config.ARGB_8888);
		// The marker sits at percent times width. At 0.5 * 600 = 300, the pixel at y 50 is clearly
		// greener than at x 100; at 0.1 the marker moves to x 60.
		back.setPercent(0.5f);
		back.draw(new Canvas(bitmap));
		// The strips only fade in red: leftwards more red, and less of the dark grey's green.
		for (int x = 50; x < 500; x += 100) {
			int strip = bitmap.getPixel(x, 95);
			int right = bitmap.getPixel(x + 100, 95);
			assertTrue(Color.red(strip) >= Color.red(right));
			assertTrue(Color.green(strip) <= Color.green(right));
		}
		assertTrue(Color.green(bitmap.getPixel(300, 50)) > Color.green(bitmap.getPixel(100, 50)) + 40);
		back.setPercent(0.1f);
		back.draw(new Canvas(bitmap));
		assertTrue(Color.green(bitmap.getPixel(60, 50)) > Color.green(bitmap.getPixel(300, 50)) + 40);
	}
}
