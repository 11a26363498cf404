package com.zentetor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;

import org.junit.Test;

public class FaceShapeTest extends AppTestBase {

	/** A touch with one pointer, or two for xy of four values. */
	static void touch(View view, int action, float... xy) {
		// Two values make one pointer, four make two pointers with ids 0 and 1.
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		// The arguments are down and event time, action, count, properties, coords, meta and
		// button state, x and y precision, device, edge flags, source and flags.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	@Test
	public void adjustMovesTheControlPointPressed() throws Exception {
		FaceShape_Activity shape = faceShape();
		MarkControlView view = shape.mMaskView;
		click(shape, R.id.ButtonScroll);
		Point[] lm = view.makeupMask.mLandmark;
		float[] m = matrix(view);
		// a press far from every point moves none
		Point[] before = new Point[71];
		for (int i = 0; i < 71; i++)
			before[i] = new Point(lm[i]);
		touch(view, MotionEvent.ACTION_DOWN, 2, 2);
		touch(view, MotionEvent.ACTION_MOVE, 40, 40);
		for (int i = 0; i < 71; i++)
			assertEquals(before[i], lm[i]);
		// a press on the lower lip's middle takes it, a drag moves it
		float sx = lm[57].x * m[0] + m[1] + 1, sy = lm[57].y * m[0] + m[2] + 1;
		touch(view, MotionEvent.ACTION_DOWN, sx, sy);
		touch(view, MotionEvent.ACTION_MOVE, sx + 30, sy + 15);
		touch(view, MotionEvent.ACTION_UP, sx + 30, sy + 15);
		// A 30 px drag on screen is 30 / scale picture pixels. The 1.5 covers integer rounding.
		assertEquals(before[57].x + 30 / m[0], lm[57].x, 1.5);
		assertEquals(before[57].y + 15 / m[0], lm[57].y, 1.5);
		for (int i = 0; i < 71; i++)
			if (i != 57)
				assertEquals(before[i], lm[i]);
	}

	@Test
	public void scrollPansAndPinchZoomsWithinBounds() throws Exception {
		MarkControlView view = faceShape().mMaskView;
		float[] fit = matrix(view);
		// the fitted picture can't be dragged off its place
		touch(view, MotionEvent.ACTION_DOWN, 100, 200);
		touch(view, MotionEvent.ACTION_MOVE, 60, 200);
		touch(view, MotionEvent.ACTION_UP, 60, 200);
		// While the picture only fits, a 40 px drag leaves it where it is.
		assertEquals(fit[1], matrix(view)[1], 0.01);
		// two fingers moving apart zoom by the ratio of their distances
		touch(view, MotionEvent.ACTION_DOWN, 120, 200);
		// The action is shifted by pointer index 1, so the second finger comes down.
		touch(view, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 120, 200, 200, 200);
		// The fingers move from 80 apart to 120 apart, a ratio of 1.5.
		touch(view, MotionEvent.ACTION_MOVE, 100, 200, 220, 200);
		touch(view, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 200, 220, 200);
		touch(view, MotionEvent.ACTION_UP, 100, 200);
		float[] zoomed = matrix(view);
		assertEquals(fit[0] * 1.5f, zoomed[0], 0.01);
		// now wider than the view, a drag pans it ...
		touch(view, MotionEvent.ACTION_DOWN, 200, 200);
		touch(view, MotionEvent.ACTION_MOVE, 180, 200);
		// The translation follows the 20 px drag exactly.
		assertEquals(zoomed[1] - 20, matrix(view)[1], 0.01);
		// ... but not past its edge
		touch(view, MotionEvent.ACTION_MOVE, 2000, 200);
		touch(view, MotionEvent.ACTION_UP, 2000, 200);
		// Dragging far right stops the picture's left edge at the view's left edge.
		assertEquals(0, matrix(view)[1], 0.01);
	}

	/** A mask file's highest weight near a point of the picture (0 outside its rectangle), and overall. */
	static int[] weight(File dir, String name, Point p) {
		Mask1Data mask = new Mask1Data();
		mask.load(new File(dir, name + "_mask.dat").getPath());
		int near = 0, max = 0;
		for (int i = 0; i < mask.mMask.length; i++) {
			// The mask is row-major over mRt: index i gives x = left + i % width and y = top + i /
			// width.
			int x = mask.mRt.left + i % mask.mRt.width(), y = mask.mRt.top + i / mask.mRt.width();
			// Bytes are signed, so the mask keeps its weights in 0..255 by masking.
			int w = mask.mMask[i] & 0xFF;
			max = Math.max(max, w);
			// Near means within a 5 x 5 box around the point.
			if (Math.abs(x - p.x) <= 2 && Math.abs(y - p.y) <= 2)
				near = Math.max(near, w);
		}
		return new int[] {near, max};
	}

	static Point mid(Point a, Point b) {
		return new Point((a.x + b.x) / 2, (a.y + b.y) / 2);
	}

	@Test
	public void doneWritesTheMasksAndOpensMakeup() {
		FaceShape_Activity shape = faceShape();
		Point[] lm = shape.mMaskView.makeupMask.mLandmark;
		click(shape, R.id.ButtonDone);
		assertTrue(shape.mProDlg.isShowing());
		waitFor(() -> shadowOf(shape).peekNextStartedActivity() != null);
		Intent makeup = shadowOf(shape).peekNextStartedActivity();
		next(shape, Makeup_Activity.class);
		File dir = shape.getDir("temp", Context.MODE_PRIVATE);
		Point chin = lm[7], brow = mid(lm[23], lm[25]), eye = lm[28], lips = mid(lm[51], lm[57]);
		// {mask, a point inside its region, a point far from it}
		Object[][] regions = {
			{"face", lm[38], new Point(2, 2)},
			{"cheek", mid(mid(lm[1], lm[3]), lm[39]), brow},
			{"lip", lips, eye},
			{"lipline", lm[48], eye},
			{"online", new Point(eye.x, eye.y - 1), chin},
			{"underline", new Point(lm[30].x, lm[30].y + 1), chin},
			{"baseshadow", mid(eye, mid(lm[25], lm[26])), chin},
			{"pointshadow", new Point(eye.x, eye.y - 2), chin},
			{"mascaral", eye, chin},
			{"mascarar", lm[33], chin},
			{"eyebrow", brow, chin},
		};
		for (Object[] r : regions) {
			int[] inside = weight(dir, (String) r[0], (Point) r[1]);
			// Inside, the weight must be at least half of the mask's highest.
			assertTrue(r[0] + " inside: " + inside[0] + " of " + inside[1], inside[1] > 0 && inside[0] * 2 >= inside[1]);
			assertEquals(r[0] + " far", 0, weight(dir, (String) r[0], (Point) r[2])[0]);
		}
		// the eyeshadows stop at the upper lid, the blush at the face's outline
		assertEquals(0, weight(dir, "baseshadow", lm[30])[0]);
		assertEquals(0, weight(dir, "pointshadow", lm[30])[0]);
		assertEquals(0, weight(dir, "cheek", new Point(lm[2].x - 8, lm[2].y))[0]);
		// the lips' highlight weight: their brightness inside them, none at the rectangle's corner
		Mask2Data lip = new Mask2Data();
		lip.load(new File(dir, "lip_mask.dat").getPath());
		int w = lip.mRt.width();
		// Same row-major indexing as above, taken relative to the rectangle's top-left.
		assertTrue((lip.mMask2[(lips.y - lip.mRt.top) * w + lips.x - lip.mRt.left] & 0xFF) > 40);
		// Index 0 is the rectangle's top-left corner.
		assertEquals(0, lip.mMask2[0]);
		// Home further on comes back as result 1
		shadowOf(shape).receiveResult(makeup, 1, null);
		assertEquals(1, shadowOf(shape).getResultCode());
		assertTrue(shape.isFinishing());
	}

	@Test
	public void levelEyeCornersKeepTheLidHeightOfTheMascara() {
		Intent intent = faceShape().getIntent();
		int[] y = intent.getIntArrayExtra("LandmarkY");
		// This puts points 27 and 29 at the same height.
		y[29] = y[27];
		FaceShape_Activity shape = start(FaceShape_Activity.class, intent.putExtra("LandmarkY", y));
		click(shape, R.id.ButtonDone);
		waitFor(() -> shadowOf(shape).peekNextStartedActivity() != null);
		Mask1Data mascara = new Mask1Data();
		mascara.load(new File(shape.getDir("temp", Context.MODE_PRIVATE), "mascaral_mask.dat").getPath());
		int lashes = BitmapFactory.decodeFile(new File(shape.getDir("data", Context.MODE_PRIVATE), "mascaral.bmp").getPath()).getHeight();
		// the lid's height over the corners, less the lashes' own overlap
		assertEquals(Math.abs(y[28] - y[27]) - 16 + lashes, mascara.mRt.height());
	}

	@Test
	public void backFinishesAndHomeAnswersOne() {
		FaceShape_Activity shape = faceShape();
		click(shape, R.id.ButtonBack);
		assertTrue(shape.isFinishing());
		// The first screen has finished, so Home is tried on a fresh one with the same intent.
		shape = start(FaceShape_Activity.class, shape.getIntent());
		click(shape, R.id.ButtonHome);
		assertEquals(1, shadowOf(shape).getResultCode());
		assertTrue(shape.isFinishing());
	}
}
