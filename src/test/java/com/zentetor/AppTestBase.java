package com.zentetor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;
import java.util.Comparator;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Helpers that walk the app's screens the way a user does. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	/** Each test starts as a new process of the app would: no product applied yet. */
	@Before
	public void newProcess() {
		// makeup_alpha is static and outlives a test within the same JVM, so every test clears it.
		java.util.Arrays.fill(Makeup_Activity.makeup_alpha, 0);
	}

	static <T extends Activity> T start(Class<T> cls, Intent intent) {
		// setup() takes the activity through create, start and resume.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** The activity that from started last, checked to be cls, brought up with its intent. */
	static <T extends Activity> T next(Activity from, Class<T> cls) {
		// getNextStartedActivity consumes the intent, so the next call sees the one after it.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started from " + from.getClass().getSimpleName(), intent);
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return start(cls, intent);
	}

	static void click(Activity activity, int id) {
		assertTrue(activity.findViewById(id).performClick());
	}

	/** Lets the main looper and the clock run until done holds. */
	static void waitFor(BooleanSupplier done) {
		// The deadline is 120 s because face detection with the real model files is slow.
		long end = System.currentTimeMillis() + 120000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			// idleFor runs messages posted to the main looper, such as the detection handler's.
			// The sleep gives the worker thread time to run.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Launch (copying the data files), then picture selection. */
	static SelectPicture_Activity selectPicture() {
		// Only the files it copies are wanted, so the intro is destroyed at once.
		Robolectric.buildActivity(Intro_Activity.class).setup().destroy();
		return start(SelectPicture_Activity.class, new Intent());
	}

	/** Sample, then Analysis: the face shape screen. */
	static FaceShape_Activity faceShape() {
		SelectPicture_Activity select = selectPicture();
		click(select, R.id.ButtonSample);
		ActiveFace_Activity face = next(select, ActiveFace_Activity.class);
		return analyse(face);
	}

	static FaceShape_Activity analyse(ActiveFace_Activity face) {
		click(face, R.id.ButtonAnalysis);
		// peek leaves the intent in place for next() to consume.
		waitFor(() -> shadowOf(face).peekNextStartedActivity() != null);
		return next(face, FaceShape_Activity.class);
	}

	/** Done on the face shape screen: the masks, then the makeup screen. */
	static Makeup_Activity makeup() {
		FaceShape_Activity shape = faceShape();
		click(shape, R.id.ButtonDone);
		waitFor(() -> shadowOf(shape).peekNextStartedActivity() != null);
		return next(shape, Makeup_Activity.class);
	}

	/** A view's picture-to-screen values: scale, trans x, trans y. */
	static float[] matrix(View view) throws Exception {
		// getDeclaredField only sees fields declared on the view's own class, not on its
		// superclasses.
		java.lang.reflect.Field f = view.getClass().getDeclaredField("matrix");
		f.setAccessible(true);
		float[] v = new float[9];
		((android.graphics.Matrix) f.get(view)).getValues(v);
		return new float[] {v[android.graphics.Matrix.MSCALE_X], v[android.graphics.Matrix.MTRANS_X],
			v[android.graphics.Matrix.MTRANS_Y]};
	}

	static boolean visible(Activity activity, int id) {
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** The media store as the camera and gallery apps leave it: rows of (file, orientation[, _id]), kept in no order. */
	public static class Media extends ContentProvider {
		/**
		 * The rows are static, so every instance of the provider answers with the same rows.
		 */
		static Object[][] rows = {};

		static void answer(Object[]... answer) {
			rows = answer;
			Robolectric.setupContentProvider(Media.class, "media");
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(projection);
			Object[][] sorted = rows.clone();
			// Rows are sorted by _id (column 2) only when that order is asked for. Rows without an
			// _id would fail here.
			if (MediaStore.Images.Media._ID.equals(order))
				Arrays.sort(sorted, Comparator.comparing(row -> (Integer) row[2]));
			for (Object[] row : sorted)
				cursor.addRow(Arrays.copyOf(row, projection.length));
			return cursor;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** Saves a picture as a JPEG file, as a camera would. */
	static String savePicture(Bitmap bmp, String name) throws IOException {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bmp.compress(Bitmap.CompressFormat.JPEG, 95, out);
		}
		return file.getAbsolutePath();
	}

	/** Album: the gallery answers a picture that the media store knows with this orientation. */
	static ActiveFace_Activity albumPicture(String file, int orientation) {
		return albumPicture(selectPicture(), file, orientation);
	}

	static ActiveFace_Activity albumPicture(SelectPicture_Activity select, String file, int orientation) {
		click(select, R.id.ButtonAlbum);
		Intent gallery = shadowOf(select).getNextStartedActivity();
		Media.answer(new Object[] {file, orientation});
		shadowOf(select).receiveResult(gallery, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		return next(select, ActiveFace_Activity.class);
	}

	static String sampleFile() {
		// Mode 0 is MODE_PRIVATE, the same folder the app copies its data into.
		return new File(RuntimeEnvironment.getApplication().getDir("data", 0), "model1.jpg").getPath();
	}

	static int[][] landmarks(Activity faceShape) {
		Intent intent = faceShape.getIntent();
		return new int[][] {intent.getIntArrayExtra("LandmarkX"), intent.getIntArrayExtra("LandmarkY")};
	}
}
