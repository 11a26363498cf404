/*
 * Robolectric tests for the makeup screen. They drive it from the product and colour pickers, then
 * compare the painted image pixel by pixel. apply walks makeup, products and colour screens and
 * feeds each screen's result back to the one that opened it by hand. pixels, masks, weight and
 * distance turn bitmaps and MakeupMaskData into numbers, so painting can be checked region by
 * region against the mask weights. Other tests cover the strength slider, gallery selection, the
 * before/after toggle, the panel and saving on Home.
 */
package com.zentetor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.SeekBar;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class MakeupTest extends AppTestBase {

	/** Products, the product's button, the palette's swatch; answers the colour chosen. */
	static int apply(Makeup_Activity makeup, int product, int swatch) {
		click(makeup, R.id.ButtonProducts);
		// The intent is peeked, not taken, so it can be passed to receiveResult later and match
		// the result to this request.
		Intent toProducts = shadowOf(makeup).peekNextStartedActivity();
		SelectProducts_Activity products = next(makeup, SelectProducts_Activity.class);
		click(products, ColorTest.PRODUCT_BUTTONS[product]);
		Intent toColor = shadowOf(products).peekNextStartedActivity();
		SelectColor_Activity color = next(products, SelectColor_Activity.class);
		((GridView) color.findViewById(R.id.myGrid)).performItemClick(null, swatch, swatch);
		click(color, R.id.ButtonOK);
		// Results go back innermost first: colour into products, then products into makeup.
		// Products' result intent is read only after it has received the colour's result.
		shadowOf(products).receiveResult(toColor, shadowOf(color).getResultCode(), shadowOf(color).getResultIntent());
		shadowOf(makeup).receiveResult(toProducts, shadowOf(products).getResultCode(), shadowOf(products).getResultIntent());
		// Idling the main looper runs any work posted while the results were handled, so the
		// caller reads the image and views after the product was applied.
		shadowOf(Looper.getMainLooper()).idle();
		return color.sel_color_view.getBackgroundColor();
	}

	/**
	 * The copy is row-major with the bitmap width as stride, so pixel (x, y) sits at index y *
	 * width + x.
	 */
	static int[] pixels(Bitmap bmp) {
		int[] pix = new int[bmp.getWidth() * bmp.getHeight()];
		bmp.getPixels(pix, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());
		return pix;
	}

	/** A product's masks as {rectangle, weights}. */
	static Object[][] masks(MakeupMaskData d, int product) {
		// Indexed by product number. Slot 2 stays null because lips take mLipMask below, and slot
		// 8 holds only the first mascara mask.
		Mask1Data[] m = {d.mFaceMask, d.mCheekMask, null, d.mLipLineMask, d.mBaseShadowMask, d.mPointShadowMask,
			d.mEyeOnLineMask, d.mEyeUnderLineMask, d.mMascaraMask[0], d.mEyebrowMask};
		if (product == 2)
			return new Object[][] {{d.mLipMask.mRt, d.mLipMask.mMask}};
		// Mascara covers two regions, so both of its masks are returned.
		if (product == 8)
			return new Object[][] {{m[8].mRt, m[8].mMask}, {d.mMascaraMask[1].mRt, d.mMascaraMask[1].mMask}};
		return new Object[][] {{m[product].mRt, m[product].mMask}};
	}

	/**
	 * Returns the highest weight of any mask whose rectangle holds (x, y), or 0 outside all of
	 * them. Bytes are read unsigned, so a stored -1 counts as 255, and the offset is taken
	 * relative to the rectangle, row by row.
	 */
	static int weight(Object[][] masks, int x, int y) {
		int w = 0;
		for (Object[] m : masks) {
			Rect rt = (Rect) m[0];
			if (rt.contains(x, y))
				w = Math.max(w, ((byte[]) m[1])[(y - rt.top) * rt.width() + x - rt.left] & 0xFF);
		}
		return w;
	}

	/**
	 * Euclidean distance over red, green and blue only, with alpha ignored. It ranges from 0 to
	 * about 441.7 for black against white.
	 */
	static double distance(int a, int b) {
		int r = Color.red(a) - Color.red(b), g = Color.green(a) - Color.green(b), bl = Color.blue(a) - Color.blue(b);
		return Math.sqrt(r * r + g * g + bl * bl);
	}

	/** How far each product moved the pixel of its mask's highest weight toward its colour. */
	@Test
	public void eachProductIsPaintedInItsOwnRegion() {
		Makeup_Activity makeup = makeup();
		Makeup painted = makeup.makeup_view.makeup;
		int width = painted.bmp_origin.getWidth();
		// All ten products go onto the same activity in turn, so each "before" is the image left
		// by the previous product.
		for (int p = 0; p < 10; p++) {
			int[] before = pixels(painted.getMakeupImage());
			int clr = apply(makeup, p, 0);
			int[] after = pixels(painted.getMakeupImage());
			Object[][] masks = masks(painted.mMaskData, p);
			int changed = 0, best = 0, bestWeight = 0;
			for (int i = 0; i < after.length; i++) {
				// Index i maps back to x = i % width and y = i / width, the layout pixels
				// produced.
				int w = weight(masks, i % width, i / width);
				// The strict comparison keeps the first pixel that reaches the highest weight.
				if (w > bestWeight) {
					bestWeight = w;
					best = i;
				}
				if (after[i] != before[i]) {
					changed++;
					assertTrue(Product.Name[p] + " painted outside its region", w > 0);
				}
			}
			assertTrue(Product.Name[p] + " painted nothing", changed > 0);
			// The fraction of the gap to the colour closed at that pixel. If it was 100 away
			// before and 70 after, moved is 0.3.
			double moved = 1 - distance(after[best], clr) / distance(before[best], clr);
			// Default strength 0.3 scaled by the mask weight: weight 255 expects 0.3, weight 128
			// about 0.15.
			double expected = 0.3 * bestWeight / 255;
			if (p == 2)	// lipstick keeps the lips' highlights
				assertTrue(Product.Name[p] + " " + moved, moved > 0 && moved < expected * 0.9);
			else if (p != 7 && p != 8)	// under-eyeliner and mascara lie under later products
				assertEquals(Product.Name[p], expected, moved, 0.03);
			// listed in the gallery, the panel in its colour at 30%
			Gallery gallery = makeup.findViewById(R.id.gallery1);
			// The gallery gains one entry per product, and entry p holds product number p.
			assertEquals(p + 1, gallery.getAdapter().getCount());
			assertEquals(p, gallery.getAdapter().getItem(p));
			// Alpha 76 is 30% of 255 (76.5) rounded down, over the colour's own RGB in the low 24
			// bits.
			assertEquals((76 << 24) | (clr & 0xFFFFFF), ((ColorDrawable) makeup.white_back.getBackground()).getColor());
			assertEquals(30, makeup.sbAlpha.getProgress());
			assertTrue(visible(makeup, R.id.WhiteBack) && visible(makeup, R.id.ButtonUpDown));
		}
	}

	static void slide(SeekBar bar, int percent) {
		// x lies on the track between the paddings. With width 200, paddings of 10 and 80%, x = 10
		// + 180 * 0.8 = 154.
		float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * percent / 100f;
		float y = bar.getHeight() / 2f;
		// A press and release at one point, 10 ms apart, move the thumb straight to x.
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
	}

	@Test
	public void strengthAndGallerySelection() {
		Makeup_Activity makeup = makeup();
		Makeup painted = makeup.makeup_view.makeup;
		// Product 9 is applied at the default 30% before the slider is moved.
		int clr = apply(makeup, 9, 0);
		Rect rt = painted.mMaskData.mEyebrowMask.mRt;
		int[] origin = pixels(painted.bmp_origin);
		int[] at30 = pixels(painted.getMakeupImage());
		slide(makeup.sbAlpha, 80);
		assertEquals(80, makeup.sbAlpha.getProgress());
		// makeup_alpha keeps each product's strength as a fraction, here 80% for product 9.
		assertEquals(0.8f, Makeup_Activity.makeup_alpha[9], 0.001);
		// 204 is 80% of 255, the new panel alpha.
		assertEquals((204 << 24) | (clr & 0xFFFFFF), ((ColorDrawable) makeup.white_back.getBackground()).getColor());
		int[] at80 = pixels(painted.getMakeupImage());
		double d30 = 0, d80 = 0;
		// Only the eyebrow rectangle is summed, where product 9 paints.
		for (int y = rt.top; y < rt.bottom; y++)
			for (int x = rt.left; x < rt.right; x++) {
				int i = y * painted.bmp_origin.getWidth() + x;
				d30 += distance(at30[i], origin[i]);
				d80 += distance(at80[i], origin[i]);
			}
		// The test asks for more than double rather than the full 80/30 ratio, which leaves room
		// for clamping and blending.
		assertTrue("stronger is further from the original", d80 > d30 * 2);
		// a tap on an applied product selects it and sets the slider to its strength
		int lip = apply(makeup, 2, 1);
		Gallery gallery = makeup.findViewById(R.id.gallery1);
		assertEquals(30, makeup.sbAlpha.getProgress());
		// Position 0 is the eyebrow, applied first. Tapping it restores its 80% and makes it the
		// current product again.
		gallery.performItemClick(null, 0, 0);
		assertEquals(80, makeup.sbAlpha.getProgress());
		assertEquals(9, makeup.product);
		gallery.performItemClick(null, 1, 1);
		// Position 1 is the lips, still at 30%, and the panel takes their colour.
		assertEquals(30, makeup.sbAlpha.getProgress());
		assertEquals((76 << 24) | (lip & 0xFFFFFF), ((ColorDrawable) makeup.white_back.getBackground()).getColor());
	}

	/** What the makeup view shows, and a picture drawn the way it draws. */
	static Bitmap[] shown(MakeupView view, Bitmap picture) throws Exception {
		// The view draws itself into a bitmap of its own size.
		Bitmap screen = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(screen));
		float[] m = matrix(view);
		Bitmap expected = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(expected);
		// Translate then scale: the picture is scaled by m[0] and then placed at (m[1], m[2]),
		// with filtering on resampling.
		canvas.translate(m[1], m[2]);
		canvas.scale(m[0], m[0]);
		canvas.drawBitmap(picture, 0, 0, new Paint(Paint.FILTER_BITMAP_FLAG));
		return new Bitmap[] {screen, expected};
	}

	static void assertShows(MakeupView view, Bitmap picture) throws Exception {
		Bitmap[] b = shown(view, picture);
		// sameAs needs identical size, config and pixels, so any other scale, offset or filter
		// fails.
		assertTrue(b[0].sameAs(b[1]));
	}

	@Test
	public void beforeAndAfterAndThePanel() throws Exception {
		Makeup_Activity makeup = makeup();
		Makeup painted = makeup.makeup_view.makeup;
		// Product 0 in swatch 3 makes the painted image differ from the original.
		apply(makeup, 0, 3);
		assertFalse(painted.bmp_origin.sameAs(painted.getMakeupImage()));
		assertShows(makeup.makeup_view, painted.getMakeupImage());
		// The first tap shows the original and hides the panel and its up/down button. A second
		// tap brings both back.
		click(makeup, R.id.ButtonBA);
		assertShows(makeup.makeup_view, painted.bmp_origin);
		assertFalse(visible(makeup, R.id.WhiteBack) || visible(makeup, R.id.ButtonUpDown));
		click(makeup, R.id.ButtonBA);
		assertShows(makeup.makeup_view, painted.getMakeupImage());
		assertTrue(visible(makeup, R.id.WhiteBack) && visible(makeup, R.id.ButtonUpDown));
		// Up/down toggles only the panel.
		click(makeup, R.id.ButtonUpDown);
		assertFalse(visible(makeup, R.id.WhiteBack));
		click(makeup, R.id.ButtonUpDown);
		assertTrue(visible(makeup, R.id.WhiteBack));
		click(makeup, R.id.ButtonBack);
		assertTrue(makeup.isFinishing());
	}

	static File[] saved() {
		// listFiles gives null when the folder is missing or is not a directory. That becomes an
		// empty array.
		File[] files = new File(Environment.getExternalStorageDirectory(), "makeup").listFiles();
		return files == null ? new File[0] : files;
	}

	@Test
	public void homeAsksToSaveThePaintedPicture() throws Exception {
		Makeup_Activity makeup = makeup();
		apply(makeup, 2, 0);
		click(makeup, R.id.ButtonHome);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		// The negative button only closes the dialog, and the screen stays open.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertFalse(makeup.isFinishing());
		// No: result 1, nothing saved
		click(makeup, R.id.ButtonHome);
		// The neutral button finishes with result 1 and writes nothing.
		dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, shadowOf(makeup).getResultCode());
		assertTrue(makeup.isFinishing());
		assertEquals(0, saved().length);
		// Yes where the makeup folder can't be made: the toast, and the picture stays to be saved
		Makeup_Activity again = start(Makeup_Activity.class, new Intent());
		File folder = new File(Environment.getExternalStorageDirectory(), "makeup");
		// A plain file at the folder's path keeps the folder from being made.
		assertTrue(folder.createNewFile());
		click(again, R.id.ButtonHome);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Saving runs off the test's call, so the test waits until the toast appears.
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("Could not save the image", ShadowToast.getTextOfLatestToast());
		// After the failure the screen neither finishes nor leaves its progress dialog up.
		assertFalse(again.isFinishing() || again.mProDlg.isShowing());
		assertTrue(folder.delete());
		// Yes again: the painted picture as a JPEG in the makeup folder, then result 1
		Bitmap painted = again.makeup_view.makeup.getMakeupImage();
		click(again, R.id.ButtonHome);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// With the folder free, saving finishes the activity, and the test waits for that.
		waitFor(again::isFinishing);
		assertEquals(1, shadowOf(again).getResultCode());
		assertEquals(1, saved().length);
		assertTrue(saved()[0].getName().endsWith(".jpg"));
		Bitmap jpeg = BitmapFactory.decodeFile(saved()[0].getPath());
		Point lips = new Point(again.makeup_view.makeup.mMaskData.mLipMask.mRt.centerX(),
				again.makeup_view.makeup.mMaskData.mLipMask.mRt.centerY());
		assertEquals(painted.getWidth(), jpeg.getWidth());
		// JPEG is lossy, so the lip centre only has to come within 12 in RGB distance of the
		// painted pixel.
		assertTrue(distance(jpeg.getPixel(lips.x, lips.y), painted.getPixel(lips.x, lips.y)) < 12);
	}
}
