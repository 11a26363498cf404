package com.zentetor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Helpers that walk the app's screens the way a user does. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	static <T extends Activity> T start(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** The activity that from started last, checked to be cls, brought up with its intent. */
	static <T extends Activity> T next(Activity from, Class<T> cls) {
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
		long end = System.currentTimeMillis() + 120000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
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
		Robolectric.buildActivity(Intro_Activity.class).setup().destroy();
		return start(SelectPicture_Activity.class, new Intent());
	}

	/** Sample, then Analysis: the face shape screen. */
	static FaceShape_Activity faceShape() {
		SelectPicture_Activity select = selectPicture();
		click(select, R.id.ButtonSample);
		ActiveFace_Activity face = next(select, ActiveFace_Activity.class);
		click(face, R.id.ButtonAnalysis);
		waitFor(() -> shadowOf(face).peekNextStartedActivity() != null);
		return next(face, FaceShape_Activity.class);
	}

	static boolean visible(Activity activity, int id) {
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}
}
