/*
 * Tests the product, palette and custom colour screens by starting them directly and feeding back
 * the results their child screens would give. Each product button has to open colour selection
 * with its own product id. Colour selection answers result 3 with the chosen colour, and the
 * products screen turns that into result 4, which also carries the id. The palette must match its
 * asset text file one line per swatch. The custom screen has to show RGB and HSV readouts for
 * every colour picked from the map or the gradient. Its OK answers 5, Prev answers 2 and Product
 * colour cancels, and colour selection passes each of these on or finishes.
 */
package com.zentetor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.junit.Test;

public class ColorTest extends AppTestBase {

	/**
	 * The index in this array is the ProductID the test expects each button to send, from 0 to 9.
	 */
	static final int[] PRODUCT_BUTTONS = {R.id.ButtonFoundation, R.id.ButtonBrush, R.id.ButtonLipStick,
		R.id.ButtonLipLiner, R.id.ButtonBaseShadow, R.id.ButtonPointShadow, R.id.ButtonEyeLiner,
		R.id.ButtonUnderLiner, R.id.ButtonMascara, R.id.ButtonEyebrow};

	static Intent product(int id) {
		return new Intent().putExtra("ProductID", id);
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The screen is shown: every view draws once, as on the device between two touches. */
	static void frame(Activity activity) {
		// The bitmap only gives the draw a target of the decor's laid-out size and is then thrown
		// away.
		View decor = activity.getWindow().getDecorView();
		decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	static void touch(View view, int action, float x, float y) {
		// This is a single-pointer event at (x, y), with both times 0 and no meta state.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	@Test
	public void eachProductButtonOpensColourSelectionAndAnswersTheColour() {
		for (int i = 0; i < 10; i++) {
			SelectProducts_Activity products = start(SelectProducts_Activity.class, new Intent());
			click(products, PRODUCT_BUTTONS[i]);
			Intent select = shadowOf(products).peekNextStartedActivity();
			assertEquals(i, next(products, SelectColor_Activity.class).getIntent().getIntExtra("ProductID", -1));
			// Adding i gives every product a different colour, so mixing up the answers between
			// products would fail the checks.
			shadowOf(products).receiveResult(select, 3, new Intent().putExtra("Color", 0xFF102030 + i));
			assertEquals(4, shadowOf(products).getResultCode());
			assertEquals(i, shadowOf(products).getResultIntent().getIntExtra("ProductID", -1));
			assertEquals(0xFF102030 + i, shadowOf(products).getResultIntent().getIntExtra("Color", 0));
			assertTrue(products.isFinishing());
		}
		SelectProducts_Activity products = start(SelectProducts_Activity.class, new Intent());
		click(products, R.id.ButtonPrev);
		assertTrue(products.isFinishing());
	}

	@Test
	public void colourSelectionShowsThePaletteAndAnswersTheSwatchTapped() throws Exception {
		// Products 4 and 5 share the EyeShadow palette, and 6 and 7 share EyeLiner.
		String[] files = {"Foundation", "Brush", "LipStick", "LipLiner", "EyeShadow", "EyeShadow",
			"EyeLiner", "EyeLiner", "Mascara", "EyeBrow"};
		for (int i = 0; i < 10; i++) {
			SelectColor_Activity select = start(SelectColor_Activity.class, product(i));
			BufferedReader palette = new BufferedReader(new InputStreamReader(select.getAssets().open(files[i] + ".txt")));
			GridView grid = select.findViewById(R.id.myGrid);
			for (int k = 0; k < grid.getAdapter().getCount(); k++)
				assertEquals(Integer.parseInt(palette.readLine()), grid.getAdapter().getItem(k));
			// Once the last swatch is checked, the file must have no lines left, so the grid and
			// the file agree in length as well as in order.
			assertEquals(null, palette.readLine());
			assertEquals(Product.Name[i] + " :", text(select, R.id.TextViewProduct));
			// The first swatch is already selected when the screen opens.
			assertEquals(grid.getAdapter().getItem(0), select.sel_color_view.getBackgroundColor());
		}
		SelectColor_Activity select = start(SelectColor_Activity.class, product(2));
		GridView grid = select.findViewById(R.id.myGrid);
		// Tapping position 3 with id 3 must select that swatch without OK being pressed.
		grid.performItemClick(null, 3, 3);
		assertEquals(grid.getAdapter().getItem(3), select.sel_color_view.getBackgroundColor());
		click(select, R.id.ButtonOK);
		assertEquals(3, shadowOf(select).getResultCode());
		assertEquals(grid.getAdapter().getItem(3), shadowOf(select).getResultIntent().getIntExtra("Color", 0));
		assertTrue(select.isFinishing());
		select = start(SelectColor_Activity.class, product(2));
		click(select, R.id.ButtonPrev);
		assertTrue(select.isFinishing());
	}

	static void assertShown(CustomColor_Activity custom, int clr) {
		float[] hsv = new float[3];
		Color.colorToHSV(clr, hsv);
		assertEquals(clr, custom.sel_color_view.getBackgroundColor());
		assertEquals(String.valueOf(Color.red(clr)), text(custom, R.id.TextViewR));
		assertEquals(String.valueOf(Color.green(clr)), text(custom, R.id.TextViewG));
		assertEquals(String.valueOf(Color.blue(clr)), text(custom, R.id.TextViewB));
		// Hue is scaled from 0..360 to 0..255 and saturation and value from 0..1 to 0..255, each
		// cut to an int. Pure red 0xFFFF0000 reads R 255, G 0, B 0, H 0, S 255, V 255.
		assertEquals(String.valueOf((int) (hsv[0] * 255 / 360)), text(custom, R.id.TextViewH));
		assertEquals(String.valueOf((int) (hsv[1] * 255)), text(custom, R.id.TextViewS));
		assertEquals(String.valueOf((int) (hsv[2] * 255)), text(custom, R.id.TextViewV));
	}

	@Test
	public void customColourPicksFromTheMapAndTheGradient() {
		SelectColor_Activity select = start(SelectColor_Activity.class, product(1));
		click(select, R.id.ButtonCustomColor);
		Intent request = shadowOf(select).peekNextStartedActivity();
		CustomColor_Activity custom = next(select, CustomColor_Activity.class);
		// Product 1 is labelled "Blush", although its palette file is Brush.txt.
		assertEquals("Blush :", text(custom, R.id.TextViewProduct));
		assertShown(custom, 0xFFFF0000);
		View map = custom.findViewById(R.id.ColorMapView);
		View grad = custom.findViewById(R.id.GradientView);
		frame(custom);
		// the top of the map's middle: full cyan, shown at once
		touch(map, MotionEvent.ACTION_DOWN, map.getWidth() / 2f, 1);
		int cyan = custom.sel_color_view.getBackgroundColor();
		assertTrue(Color.red(cyan) < 20 && Color.green(cyan) > 235 && Color.blue(cyan) > 235);
		assertShown(custom, cyan);
		frame(custom);
		// Moving to the same point must leave the colour as it was.
		touch(map, MotionEvent.ACTION_MOVE, map.getWidth() / 2f, 1);
		assertShown(custom, cyan);
		// a shade of it halfway to black; outside the views nothing changes
		frame(custom);
		touch(grad, MotionEvent.ACTION_DOWN, grad.getWidth() / 2f, 5);
		int shade = custom.sel_color_view.getBackgroundColor();
		// Halfway along the gradient, green is about half of cyan's, within 12.
		assertEquals(Color.green(cyan) / 2f, Color.green(shade), 12);
		assertShown(custom, shade);
		touch(grad, MotionEvent.ACTION_MOVE, -5, 5);
		// Moves outside the gradient and outside the map must both leave the shade unchanged.
		touch(map, MotionEvent.ACTION_MOVE, map.getWidth() + 5, 1);
		assertShown(custom, shade);
		click(custom, R.id.ButtonOK);
		assertEquals(5, shadowOf(custom).getResultCode());
		// colour selection passes it on
		shadowOf(select).receiveResult(request, 5, shadowOf(custom).getResultIntent());
		assertEquals(3, shadowOf(select).getResultCode());
		assertEquals(shade, shadowOf(select).getResultIntent().getIntExtra("Color", 0));
		assertTrue(select.isFinishing());
		// Product colour goes back to the palette; Prev leaves colour selection too
		custom = start(CustomColor_Activity.class, product(1));
		click(custom, R.id.ButtonProductColor);
		assertTrue(custom.isFinishing());
		// Product colour finishes the custom screen as cancelled, returning to the palette.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(custom).getResultCode());
		select = start(SelectColor_Activity.class, product(1));
		click(select, R.id.ButtonCustomColor);
		request = shadowOf(select).getNextStartedActivity();
		custom = start(CustomColor_Activity.class, request);
		click(custom, R.id.ButtonPrev);
		assertEquals(2, shadowOf(custom).getResultCode());
		// Prev on the custom screen answers 2, and colour selection must then finish too.
		shadowOf(select).receiveResult(request, 2, shadowOf(custom).getResultIntent());
		assertTrue(select.isFinishing());
	}
}
