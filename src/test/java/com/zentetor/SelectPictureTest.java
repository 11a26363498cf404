/*
 * Robolectric tests for the picture-choosing screen. The sample, album and camera routes each open
 * ActiveFace_Activity with the file path in the "Picture" extra. The size of the bitmap that
 * screen shows shows whether the picture was turned. Media.answer sets the rows the media queries
 * see, which drives the camera, album and document cases. Empty or fileless answers must give a
 * toast and start nothing, and Back, Home or a result of 1 from the analysis must finish the
 * screen.
 */
package com.zentetor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class SelectPictureTest extends AppTestBase {

	static Bitmap shown(Activity face) {
		// Reads the bitmap out of FaceView's drawable, the picture as the analysis screen shows
		// it.
		return ((BitmapDrawable) ((ImageView) face.findViewById(R.id.FaceView)).getDrawable()).getBitmap();
	}

	@Test
	public void sampleShowsTheCopiedPicture() {
		SelectPicture_Activity select = selectPicture();
		click(select, R.id.ButtonSample);
		ActiveFace_Activity face = next(select, ActiveFace_Activity.class);
		// The sample is expected as model1.jpg in the app's private "data" directory, and its
		// absolute path is passed on.
		File sample = new File(face.getDir("data", Context.MODE_PRIVATE), "model1.jpg");
		assertEquals(sample.getAbsolutePath(), face.getIntent().getStringExtra("Picture"));
		assertEquals(390, shown(face).getWidth());
		assertEquals(450, shown(face).getHeight());
	}

	@Test
	public void albumAndCameraOpenTheChosenPictureTurned() throws Exception {
		// A 40 by 20 picture, so a quarter turn shows up as swapped sides.
		String file = savePicture(Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888), "a.jpg");
		SelectPicture_Activity select = start(SelectPicture_Activity.class, new Intent());
		ActiveFace_Activity face = albumPicture(select, file, 90);
		assertEquals(file, face.getIntent().getStringExtra("Picture"));
		// Turned by 90, it shows 20 wide and 40 high.
		assertEquals(20, shown(face).getWidth());
		assertEquals(40, shown(face).getHeight());

		click(select, R.id.ButtonCamera);
		Intent camera = shadowOf(select).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// the newest picture of the media store is the one just taken, whatever order the store keeps
		Media.answer(new Object[] {file, 180, 9}, new Object[] {"/old.jpg", 0, 4});
		shadowOf(select).receiveResult(camera, Activity.RESULT_OK, null);
		face = next(select, ActiveFace_Activity.class);
		assertEquals(file, face.getIntent().getStringExtra("Picture"));
		assertEquals(180, face.getIntent().getIntExtra("Orientation", 0));
		// A half turn keeps the 40 width.
		assertEquals(40, shown(face).getWidth());
		// back from the analysis, the screen requeries the cursors it manages: none may be closed
		for (Cursor cursor : shadowOf(select).getManagedCursors())
			assertFalse(cursor.isClosed());
	}

	@Test
	public void aQueryThatFindsNothingShowsItsToast() {
		SelectPicture_Activity select = selectPicture();
		// No rows at all: the camera result must give "Please try again".
		Media.answer();
		click(select, R.id.ButtonCamera);
		shadowOf(select).receiveResult(shadowOf(select).getNextStartedActivity(), Activity.RESULT_OK, null);
		assertEquals("Please try again", ShadowToast.getTextOfLatestToast());
		click(select, R.id.ButtonAlbum);
		// The album's content URI with no rows must give the other toast.
		shadowOf(select).receiveResult(shadowOf(select).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI));
		assertEquals("Please Select another image", ShadowToast.getTextOfLatestToast());
		// a document the gallery hands on: first no provider answers it, then one answers it without a file
		Intent document = new Intent().setData(Uri.parse("content://com.android.providers.media.documents/document/image%3A7"));
		click(select, R.id.ButtonAlbum);
		shadowOf(select).receiveResult(shadowOf(select).getNextStartedActivity(), Activity.RESULT_OK, document);
		// Registering Media for the documents authority makes the second document request get an
		// answer, a row with no file path.
		Media.answer(new Object[] {null, null});
		Robolectric.setupContentProvider(Media.class, "com.android.providers.media.documents");
		click(select, R.id.ButtonAlbum);
		shadowOf(select).receiveResult(shadowOf(select).getNextStartedActivity(), Activity.RESULT_OK, document);
		// Four toasts in all: camera, album, the document nobody answered and the document without
		// a file.
		assertEquals(4, ShadowToast.shownToastCount());
		assertEquals("Please Select another image", ShadowToast.getTextOfLatestToast());
		// None of these cases started another activity.
		assertNull(shadowOf(select).getNextStartedActivity());
	}

	@Test
	public void backAndHomeFinish() {
		SelectPicture_Activity select = start(SelectPicture_Activity.class, new Intent());
		// Back and Home each finish a freshly started screen.
		click(select, R.id.ButtonBack);
		assertTrue(select.isFinishing());
		select = start(SelectPicture_Activity.class, new Intent());
		click(select, R.id.ButtonHome);
		assertTrue(select.isFinishing());
		// Home further on comes back as result 1 of the analysis screen
		select = start(SelectPicture_Activity.class, new Intent());
		click(select, R.id.ButtonSample);
		// A result code of 1 from the analysis screen finishes this one too.
		shadowOf(select).receiveResult(shadowOf(select).getNextStartedActivity(), 1, null);
		assertTrue(select.isFinishing());
	}
}
