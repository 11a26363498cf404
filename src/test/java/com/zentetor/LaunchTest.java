/*
 * Tests how the app starts. The launcher intent must open the intro, which copies the sample and
 * mascara files into the private "data" folder and then hands over to the main screen after a
 * delay. Back during the intro must end the app without starting anything. On the main screen, the
 * start text has to blink on a timer, and Ready opens picture selection.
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
import android.os.Looper;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;

import org.junit.Test;

public class LaunchTest extends AppTestBase {

	static Activity launch() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// The class comes from the launcher intent, so this test follows whatever activity the app
		// declares as its entry.
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		@SuppressWarnings("unchecked")
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		return start(cls, intent);
	}

	@Test
	public void launcherEntryShowsIntroThenMain() throws Exception {
		Activity intro = launch();
		assertTrue(intro instanceof Intro_Activity);
		File data = intro.getDir("data", Context.MODE_PRIVATE);
		for (String name : new String[] {"model1.jpg", "mascaral.bmp", "mascarar.bmp"})
			assertTrue(name, new File(data, name).length() > 0);
		// Still showing at 500 ms and finished by 1600 ms means the intro hands over somewhere in
		// between.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertFalse(intro.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		assertTrue(intro.isFinishing());
		next(intro, Main_Activity.class);
	}

	@Test
	public void backDuringIntroEndsTheApp() throws Exception {
		Activity intro = launch();
		intro.onBackPressed();
		assertTrue(intro.isFinishing());
		// Three seconds is longer than the intro's delay, so any late start would be caught here.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertNull(shadowOf(intro).getNextStartedActivity());
	}

	@Test
	public void startTextBlinksAndReadyOpensPictureSelection() {
		Main_Activity main = start(Main_Activity.class, new Intent());
		View text = main.findViewById(R.id.TextStart);
		assertEquals(View.VISIBLE, text.getVisibility());
		// The text has to be hidden by 800 ms and shown again by 1300 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
		assertEquals(View.GONE, text.getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(View.VISIBLE, text.getVisibility());
		click(main, R.id.ImageViewReady);
		next(main, SelectPicture_Activity.class);
	}
}
