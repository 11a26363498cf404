/*
 * Shows a Makeup picture through a transform matrix that the user pans with one finger and zooms
 * with a two-finger pinch. drawOriginImage and drawMakeupImage set nDrawMode, and onDraw uses it
 * to choose which picture to paint. The first layout fits and centers the picture. After that,
 * every touch event rebuilds matrix from a snapshot taken at gesture start, and matrixTuning then
 * clamps the result and records it in savedMatrix2.
 */
package com.zentetor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.View;

public class MakeupView extends View implements View.OnTouchListener {

	public Makeup makeup = new Makeup();
	
	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;
	
	/**
	 * 0 paints the original picture and 1 the made-up one; any other value, including the initial
	 * -1, paints nothing.
	 */
	int nDrawMode = -1;
	private Matrix matrix = new Matrix();
	/**
	 * Copy of matrix taken when a gesture starts, so each move applies the whole offset or scale
	 * since then instead of adding up small steps.
	 */
	private Matrix savedMatrix = new Matrix();
	/**
	 * Last matrix accepted by matrixTuning; a zoom past the upper limit falls back to its scale
	 * and offset.
	 */
	private Matrix savedMatrix2 = new Matrix();
	private int mode = NONE;

    private PointF start = new PointF();
    private PointF mid = new PointF();
    private float oldDist = 1f;

    private float min_ratio = 1.0f;
    /**
     * Added to min_ratio to give the largest allowed scale, so a fit scale of 0.5 caps zoom at
     * 2.5.
     */
    private float max_ratio = 2.0f;
	
	boolean first = true;

	Paint paint;

	public MakeupView(Context context, AttributeSet attr) {
		super(context, attr);

		setOnTouchListener(this);

		paint = new Paint(Paint.FILTER_BITMAP_FLAG);
		paint.setDither(false);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Fits only on the first layout, so later layouts do not undo the user's zoom and pan.
		if (first) {
			first = false;
			setImageFit();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		switch (nDrawMode) {
		case 0:
			canvas.save();
			canvas.setMatrix(matrix);
			makeup.drawPicture(canvas, paint);
			canvas.restore();
			break;
		case 1:
			canvas.save();
			canvas.setMatrix(matrix);
			makeup.drawMakeup(canvas, paint);
			canvas.restore();
			break;
		default:
			break;
		}
	}

	public void drawOriginImage() {
		nDrawMode = 0;
		postInvalidate();
	}

	public void drawMakeupImage() {
		nDrawMode = 1;
		postInvalidate();
	}

	/**
	 * Uses the smaller of the two view-to-bitmap ratios so the whole bitmap fits, then centers any
	 * axis shorter than the view. For a 480x800 view and a 960x1280 bitmap, the ratios are 0.5 and
	 * 0.625, so the scale is 0.5, the picture is 480x640, and it shifts down by 400 - 320 = 80.
	 */
	public void setImageFit() {
		float[] value = new float[9];

		matrix.getValues(value);
		int nBitmapWidth = makeup.bmp_origin.getWidth();
		int nBitmapHeight = makeup.bmp_origin.getHeight();
		int nWidth = getWidth();
		int nHeight = getHeight();

		float ratio_w = (float) nWidth / nBitmapWidth;
		float ratio_h = (float) nHeight / nBitmapHeight;
		if (ratio_w < ratio_h) {
			min_ratio = ratio_w;
		} else {
			min_ratio = ratio_h;
		}
		value[Matrix.MTRANS_X] = 0;
		value[Matrix.MTRANS_Y] = 0;
		value[Matrix.MSCALE_X] = value[Matrix.MSCALE_Y] = min_ratio;

		int nActW = (int) (nBitmapWidth * value[Matrix.MSCALE_X] + 0.5f);
		int nActH = (int) (nBitmapHeight * value[Matrix.MSCALE_Y] + 0.5f);
		if (nActW < nWidth) {
			value[Matrix.MTRANS_X] = nWidth / 2.0f - nActW / 2.0f;
		}
		if (nActH < nHeight) {
			value[Matrix.MTRANS_Y] = nHeight / 2.0f - nActH / 2.0f;
		}
		matrix.setValues(value);
	}

	private void matrixTuning(Matrix matrix, View view) {
		float[] value = new float[9];
		matrix.getValues(value);

		float[] prev_value = new float[9];
		savedMatrix2.getValues(prev_value);

		int nWidth = view.getWidth();
		int nHeight = view.getHeight();
		int nLeft = getLeft();
		int nTop = getTop();

		int nBitmapWidth = makeup.bmp_origin.getWidth();
		int nBitmapHeight = makeup.bmp_origin.getHeight();

		int nActW = (int) (nBitmapWidth * value[Matrix.MSCALE_X] + 0.5f);
		int nActH = (int) (nBitmapHeight * value[Matrix.MSCALE_Y] + 0.5f);

		// Keeps the right and bottom edges of the picture from moving inside the view, and the
		// left and top edges from moving past the origin.
		if (value[Matrix.MTRANS_X] < nWidth - nActW) {
			value[Matrix.MTRANS_X] = nWidth - nActW + nLeft;
		}

		if (value[Matrix.MTRANS_Y] < nHeight - nActH) {
			value[Matrix.MTRANS_Y] = nHeight - nActH + nTop;
		}

		if (value[Matrix.MTRANS_X] > 0) {
			value[Matrix.MTRANS_X] = nLeft;
		}

		if (value[Matrix.MTRANS_Y] > 0) {
			value[Matrix.MTRANS_Y] = nTop;
		}

		// A scale above min_ratio + max_ratio restores the last accepted scale and offset; a scale
		// below the fit scale resets to the fitted size.
		if (value[Matrix.MSCALE_X] > min_ratio + max_ratio
				|| value[Matrix.MSCALE_Y] > min_ratio + max_ratio) {
			value[Matrix.MSCALE_X] = prev_value[Matrix.MSCALE_X];
			value[Matrix.MSCALE_Y] = prev_value[Matrix.MSCALE_Y];
			value[Matrix.MTRANS_X] = prev_value[Matrix.MTRANS_X];
			value[Matrix.MTRANS_Y] = prev_value[Matrix.MTRANS_Y];
		}

		if (value[Matrix.MSCALE_X] < min_ratio
				|| value[Matrix.MSCALE_Y] < min_ratio) {
			value[Matrix.MSCALE_X] = value[Matrix.MSCALE_Y] = min_ratio;
			value[Matrix.MTRANS_X] = nLeft;
			value[Matrix.MTRANS_Y] = nTop;
		}

		// Recomputes the shown size from the final scale and centers any axis that is now smaller
		// than the view.
		nActW = (int) (nBitmapWidth * value[Matrix.MSCALE_X] + 0.5f);
		nActH = (int) (nBitmapHeight * value[Matrix.MSCALE_Y] + 0.5f);
		if (nActW < nWidth) {
			value[Matrix.MTRANS_X] = nWidth / 2.0f - nActW / 2.0f;
		}
		if (nActH < nHeight) {
			value[Matrix.MTRANS_Y] = nHeight / 2.0f - nActH / 2.0f;
		}
		matrix.setValues(value);

		savedMatrix2.set(matrix);
	}

	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}

	private void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		float x = event.getX();
		float y = event.getY();

		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			savedMatrix.set(matrix);
			start.set(x, y);
			mode = DRAG;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
			mode = NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mode == DRAG) {
				matrix.set(savedMatrix);
				matrix.postTranslate(x - start.x, y - start.y);
			} else if (mode == ZOOM) {
				float newDist = spacing(event);
				if (newDist > 10f) {
					matrix.set(savedMatrix);
					// The ratio is measured against the starting distance, so fingers spread from
					// 100 to 150 pixels give a scale of 1.5 around the starting midpoint.
					float scale = newDist / oldDist;
					matrix.postScale(scale, scale, mid.x, mid.y);
				}
			}
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			oldDist = spacing(event);
			// A pinch starts only when the fingers are more than 10 pixels apart; otherwise the
			// current mode is kept.
			if (oldDist > 10f) {
				savedMatrix.set(matrix);
				midPoint(mid, event);
				mode = ZOOM;
			}
			break;
		}

		// Clamping runs on every event, including down and up, before the redraw is requested.
		matrixTuning(matrix, v);

		postInvalidate();
		return true;
	}

}
