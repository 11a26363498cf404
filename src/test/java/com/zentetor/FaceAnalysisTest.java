/*
 * Tests face analysis from start to end: the sample picture, a gallery picture stored sideways,
 * and a picture with no face. Each successful run is checked through the 71 landmarks the face
 * shape screen receives. assertFaceShape checks that the points lie in their order the way a
 * face's features do. The sideways picture has to give the upright picture's points within 6
 * pixels. A failed analysis has to leave the screen open with a toast and the dialog gone.
 */
package com.zentetor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class FaceAnalysisTest extends AppTestBase {

	/** The landmarks in the app's order lie as a face's do. */
	static void assertFaceShape(int[] x, int[] y) {
		assertEquals(71, x.length);
		// The jaw's span is taken from points 0, 7 and 14, with 2 pixels of slack on each side.
		int left = Math.min(x[0], x[7]), right = Math.max(x[14], x[7]);
		for (int i = 0; i < 71; i++)
			assertTrue("inside the jaw's span: " + i, x[i] >= left - 2 && x[i] <= right + 2);
		for (int i : new int[] {27, 28, 29, 30, 32, 33, 34, 35}) {
			assertTrue("eye above the nose wings: " + i, y[i] < y[39] && y[i] < y[43]);
			// The two sides of == are booleans: points 27 to 30 must lie left of the chin's x, and
			// points 32 to 35 right of it.
			assertTrue("image-left eye left of the other", x[i] < x[7] == i < 32);
		}
		for (int i = 48; i <= 58; i++)
			assertTrue("wings above the lips: " + i, y[i] > y[39] && y[i] > y[43]);
		for (int i = 15; i <= 26; i++)
			assertTrue("69 above the brows: " + i, y[69] < y[i]);
		assertTrue("68 and 70 above the ends of the jaw", y[68] < y[0] && y[70] < y[14]);
		assertTrue("chin below the lips", y[7] > y[57]);
	}

	@Test
	public void sampleThenAnalysisOpensTheFaceShapeScreen() {
		SelectPicture_Activity select = selectPicture();
		click(select, R.id.ButtonSample);
		ActiveFace_Activity face = next(select, ActiveFace_Activity.class);
		FaceShape_Activity shape = analyse(face);
		int[][] lm = landmarks(shape);
		assertFaceShape(lm[0], lm[1]);
		// on the sample's face: it spans about x 110..290, y 80..290
		for (int i = 0; i < 71; i++)
			assertTrue(lm[0][i] > 100 && lm[0][i] < 300 && lm[1][i] > 70 && lm[1][i] < 300);
		File image = new File(shape.getDir("temp", Context.MODE_PRIVATE), "image.jpg");
		// The picture saved for the next screen has to decode at the sample's 390-pixel width.
		assertEquals(390, BitmapFactory.decodeFile(image.getPath()).getWidth());
		// Home on the face shape screen comes back as its result 1
		shadowOf(face).receiveResult(shape.getIntent(), 1, null);
		assertEquals(1, shadowOf(face).getResultCode());
		assertTrue(face.isFinishing());
	}

	@Test
	public void albumPictureIsAnalysedAsTurned() throws Exception {
		int[][] upright = landmarks(faceShape());
		// the sample as a camera held sideways stores it, turned back by the orientation
		Bitmap sample = BitmapFactory.decodeFile(sampleFile());
		Matrix m = new Matrix();
		// A turn of 270 here and an orientation of 90 add up to 360, so the app should see the
		// picture upright again.
		m.postRotate(270);
		Bitmap sideways = Bitmap.createBitmap(sample, 0, 0, sample.getWidth(), sample.getHeight(), m, true);
		int[][] lm = landmarks(analyse(albumPicture(savePicture(sideways, "side.jpg"), 90)));
		assertFaceShape(lm[0], lm[1]);
		for (int i = 0; i < 71; i++) {
			assertEquals("x" + i, upright[0][i], lm[0][i], 6);
			assertEquals("y" + i, upright[1][i], lm[1][i], 6);
		}
	}

	@Test
	public void aPictureWithNoFaceShowsTheToastAndStays() throws Exception {
		Bitmap plain = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		// One plain colour over 300 by 300 has no face for the detector to find.
		plain.eraseColor(Color.rgb(200, 170, 150));
		ActiveFace_Activity face = albumPicture(savePicture(plain, "plain.jpg"), 0);
		click(face, R.id.ButtonAnalysis);
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("No face found", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(face).getNextStartedActivity());
		assertFalse(face.isFinishing());
		// The dialog has to be dismissed on the no-face path as well.
		assertFalse(face.mProDlg.isShowing());
	}

	@Test
	public void backFinishesAndHomeAnswersOne() {
		ActiveFace_Activity face = albumPicture(sampleFile(), 0);
		click(face, R.id.ButtonBack);
		assertTrue(face.isFinishing());
		face = albumPicture(sampleFile(), 0);
		click(face, R.id.ButtonHome);
		assertEquals(1, shadowOf(face).getResultCode());
		assertTrue(face.isFinishing());
	}
}
