/*
 * Builds per-feature makeup masks from a face photo and 71 landmark points, and lets a user drag
 * those points on screen before the masks are made. setData loads the image and landmarks, and
 * setLandMark derives the fit ratio that turns screen-sized constants into bitmap pixels.
 * drawControl, setTargetPoint and moveTargetPoint edit mLandmark in place. makeMask then draws
 * each region with the shared spline helpers onto a bitmap cropped by getRect, turns it into one
 * byte per pixel through asm, and writes a file of four bounding ints followed by mask bytes.
 * Every method shares mLandmark, mImage and mRatio, so setData and setLandMark must run first.
 */
package com.zentetor;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class MakeupMask
{
	/**
	 * Landmark groups whose bounding box, through getRect, sets each mask's crop; they are not the
	 * full set of points drawn, e.g. the cheek outline also uses 0, 4, 10 and 14, which are not in
	 * mCheekIndex.
	 */
	final int mCheekIndex[] = {1, 2, 3, 11, 12, 13, 39, 43}; 
	final int mLipIndex[] = {48, 49, 50, 51, 52, 53, 54, 56, 57, 58};
	final int mEyeUnderLineIndex[] = {27, 29, 30, 32, 34, 35};
	final int mEyeOnLineIndex[] = {27, 28, 29, 32, 33, 34};	
	final int mEyebrowIndex[] = {21, 22, 23, 24, 25, 26, 15, 16, 17, 18, 19, 20};
	final int mShadowIndex[] = {15, 18, 19, 20, 21, 24, 25, 26, 27, 29, 30, 32, 34, 35};	
	/**
	 * Points shown as draggable dots and searched by setTargetPoint; 27, 24, 21 and 18 appear
	 * twice, so they are drawn twice and, on a tie, the first entry wins.
	 */
	final int mControlIndex[] = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 68, 69, 70, 
						27, 28, 29, 30, 
						24, 25, 26, 27, 21, 22, 23, 24, 32, 33, 34, 35, 
						18, 19, 20, 21, 15, 16, 17, 18, 39, 43, 
						48, 49, 50, 51, 52, 53, 54, 56, 57, 58};
	/**
	 * Margins, kernel sizes, sigmas and line sizes below are in view units and are divided by
	 * mRatio before use, except where a method passes a constant straight to asm.
	 */
	final int CHEEK_MARGIN = 23;
	final int LIP_MARGIN = 17;
	final int EYELINE_MARGIN = 5;
	final int EYESHADOW_MARGIN = 17;
	final int EYE_BROW_MARGIN = 4;
	/**
	 * MIN_MARGIN is added to a scaled margin that falls below it, not used as a floor: a margin
	 * scaled to 4 becomes 9.
	 */
	final int MIN_MARGIN = 5;

	final int FACE_KERNEL = 35;
	final int CHEEK_KERNEL = 55;
	final int LIP1_KERNEL = 35;
	final int LIP2_KERNEL = 11;
	final int LIPLINE_KERNEL = 5;
	final int EYELINE_KERNEL = 3;
	final int EYEBROW_KERNEL = 7;
	final int BASEEYESHADOW_KERNEL = 35;
	final int POINTEYESHADOW_KERNEL = 15;

	final int FACE_SIGMA = 25;
	final int CHEEK_SIGMA = 100;
	final int LIP1_SIGMA = 35;
	final int LIP2_SIGMA = 7;
	final int LIPLINE_SIGMA = 5;
	final int EYELINE_SIGMA = 3;
	final int EYEBROW_SIGMA = 7;
	final int BASEEYESHADOW_SIGMA = 200;	
	final int POINTEYESHADOW_SIGMA = 100;

	final int LIPLINE_WIDTH = 2;
	final int CONTROL_SIZE = 3;  // 컨트롤 포인트 크기
	final int TARGET_LIMIT = 15;  // 컨트롤 포인트 조절영역 

	/**
	 * After scaling, EYELINE_WIDTH pushes a lid corner sideways and EYELINE_HEIGHT pushes the lid
	 * middle up or down to give the eye line shapes their thickness.
	 */
	final int EYELINE_HEIGHT = 2;
	final int EYELINE_WIDTH = 3;
	/**
	 * Subtracted from the lid depth when sizing the mascara template height in makeMascaraMask.
	 */
	final int MASCARA_HEIGHT = 16;

	/**
	 * Exactly 71 points, indices 0 to 70, in bitmap pixel coordinates; moveTargetPoint edits them
	 * in place, and all later drawing and mask building reads the edited values.
	 */
	Point[] mLandmark;							//  랜드마크 포인터
	Bitmap mImage;
	int mControlSize;	
	int mTargetLimit;
	/**
	 * Index into mLandmark of the point being dragged, or -1 before any point has been picked.
	 */
	int mTargetIndex = -1;
	/**
	 * Smaller of the view-to-bitmap width and height ratios from setLandMark; it starts at 0, so
	 * setLandMark must run before anything that divides by it.
	 */
	float mRatio;	// enlarge Ratio	
	
	public MakeupMask()
	{
	}
	
	/**
	 * x and y must each hold at least 71 values. decodeFile returns null when the file cannot be
	 * decoded; drawControl then draws nothing, and the other methods need a decoded image.
	 */
	public void setData(String strPath, int[] x, int[] y)
	{
		mLandmark = new Point[71];
		for (int i = 0; i < 71; i++)
			mLandmark[i] = new Point(x[i], y[i]);
		
		mImage = BitmapFactory.decodeFile(strPath);		
	}
	
	/**
	 * width and height are the display area, and the smaller ratio is the scale that fits the
	 * whole bitmap in it. Example: a 2160x3840 bitmap in a 1080x1920 view gives rw = rh = 0.5, so
	 * mRatio = 0.5; with Device.density 2 that makes mControlSize 3 * 2 / 0.5 = 12 and
	 * mTargetLimit 15 * 2 / 0.5 = 60 bitmap pixels, so dots and touch radius keep a fixed
	 * on-screen size.
	 */
	public void setLandMark(int width, int height)
	{
		int bmpW, bmpH;
		float rw, rh;

		bmpW = mImage.getWidth();
		bmpH = mImage.getHeight();
		
		rw = (float)width / bmpW;
		rh = (float)height / bmpH;
		
		if (rw < rh)
			mRatio = rw;
		else
			mRatio = rh;

		mControlSize = (int) (CONTROL_SIZE * Device.density / mRatio);
		// Truncation can give 0 when the bitmap is shown enlarged; a radius of at least 1 keeps
		// the dots visible.
		if (mControlSize == 0)
			mControlSize = 1;

		mTargetLimit = (int) (TARGET_LIMIT * Device.density / mRatio);
	}
	
	/**
	 * Writes every mask file into strPath; strMascaraPath is the folder holding the two mascara
	 * template bitmaps. Each step only reads mLandmark, mImage and mRatio, so the order affects
	 * logging and which files already exist if a step throws.
	 */
	public void makeMask(String strPath, String strMascaraPath)
	{
		makeFaceMask(strPath);
		Log.d("Mask", "Face Done");
		
		makeCheekMask(strPath);
		Log.d("Mask", "Cheek Done");
		
		makeLipMask(strPath);
		Log.d("Mask", "Lip Done");
		
		makeLipLineMask(strPath);
		Log.d("Mask", "LipLine Done");
		
		makeEyeUnderLineMask(strPath);	
		Log.d("Mask", "EyeUnderLine Done");
		
		makeEyeOnLineMask(strPath);
		Log.d("Mask", "EyeOnLine Done");
		
		makeBaseShadowMask(strPath);
		Log.d("Mask", "BaseShadow Done");		
		
		makePointShadowMask(strPath);
		Log.d("Mask", "PointShadow Done");
		
		// Index 0 uses landmarks 27 to 29 and the mascaral template; any other index uses 32 to 34
		// and mascarar.
		makeMascaraMask(strPath, strMascaraPath, 0);
		makeMascaraMask(strPath, strMascaraPath, 1);
		
		makeEyebrowMask(strPath);
	}
	
	/**
	 * Draws the photo at the origin and every overlay in bitmap pixel coordinates, so overlays
	 * line up with the photo under whatever transform the canvas already carries.
	 */
	public void drawControl(Canvas canvas, Paint basePaint)
	{
		if (mImage == null || mLandmark == null)
			return;
		
		canvas.drawBitmap(mImage, 0, 0, basePaint);

		Paint paint = new Paint();
		paint.setColor(Color.GREEN);
		paint.setAlpha(50);
		paint.setStyle(Paint.Style.FILL);
		// A translucent disk of radius mTargetLimit marks the picked point and shows roughly the
		// area where a touch selects it.
		if (mTargetIndex > -1)
			canvas.drawCircle(mLandmark[mTargetIndex].x, mLandmark[mTargetIndex].y, mTargetLimit, paint);

		// reset clears the fill style and alpha, so the outlines below are opaque blue strokes.
		paint.reset();
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.BLUE);
		
		drawCheek(canvas, paint);

		drawEyes(canvas, paint);

		// Offsets of 0, 0 draw the eyebrow and lip outlines in full-image coordinates; the mask
		// builders pass their crop origin instead.
		drawEyebrow(canvas, paint, 0, 0);

		drawLip(canvas, paint, 0, 0);

		drawFace(canvas, paint);
		
		paint.reset();
 		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.GREEN);
		// Dots are drawn last so they sit on top of the outlines.
		for (int i = 0; i < mControlIndex.length; i++)
			canvas.drawCircle(mLandmark[mControlIndex[i]].x, mLandmark[mControlIndex[i]].y, mControlSize, paint);
	}
	
	/**
	 * Picks the control point nearest to (x, y) among those whose square of half-size mTargetLimit
	 * contains it. min starts at twice the limit, above the largest in-square distance of about
	 * 1.41 times the limit, so any hit qualifies. Example with limit 60: points 30 and 50 pixels
	 * away both lie inside, and the 30-pixel one becomes the target. With no hit it returns false
	 * and mTargetIndex keeps its previous value.
	 */
	public boolean setTargetPoint(int x, int y)
	{
		boolean target = false;
		int min = mTargetLimit * 2;

		for (int i = 0; i < mControlIndex.length; i++)
		{
			int index = mControlIndex[i];
			Rect rc = new Rect(mLandmark[index].x - mTargetLimit,
							mLandmark[index].y - mTargetLimit,
							mLandmark[index].x + mTargetLimit,
							mLandmark[index].y + mTargetLimit);
			if (rc.contains(x, y))
			{
				// The distance is truncated to int, so points at 30.2 and 30.9 tie at 30 and
				// strict > keeps the earlier index.
				int dif = (int)Math.sqrt((mLandmark[index].x - x) * (mLandmark[index].x - x) + 
						(mLandmark[index].y - y) * (mLandmark[index].y - y));
				if (min > dif)
				{
					min = dif;
					mTargetIndex = index;
					target = true;
				}
			}
		}

		return target;
	}

	/**
	 * Nothing in this class sets mTargetIndex back to -1, so this stays true once any point has
	 * been picked.
	 */
	public boolean isTargetPoint()
	{
		return (mTargetIndex > -1);
	}
	
	/**
	 * Offsets are added directly to the shared Point in bitmap pixels; the point is not limited to
	 * the image bounds.
	 */
	public void moveTargetPoint(int diff_x, int diff_y)
	{
		if (mTargetIndex < 0)
			return;
		
		mLandmark[mTargetIndex].x += diff_x;
		mLandmark[mTargetIndex].y += diff_y;
	}
	
	/**
	 * Cardinal spline with tension s that passes through pk at u = 0 and pk1 at u = 1, with pk_1
	 * and pk2 only shaping the end directions. Check at u = 1: the four weights are 0, 0, 1 and 0,
	 * so the result is pk1.
	 */
	double catmul_rom_spline(float u, int pk_1, int pk, int pk1, int pk2, float s)
	{
	    return  pk_1 * (-1.0f * s * (u * u * u) + 2.0f * s * u * u - s * u)
	            + pk * ((2.0f - s) * (u * u * u) + (s - 3.0f) * u * u + 1.0f)
	            + pk1 * ((s - 2.0f) * (u * u * u) + (3.0f - 2.0f * s) * u * u + s * u)
	            + pk2 * (s * u * u * u - s * u * u);
	}
	
	/**
	 * Quadratic through p1 at t = 0, p2 at t = 0.5 and p3 at t = 1; expanded it is (1-t)(1-2t)p1 +
	 * 4t(1-t)p2 + t(2t-1)p3. Example: p1 = 0, p2 = 10, p3 = 0 gives 0, 10 and 0 at those t values
	 * and 7.5 at t = 0.25.
	 */
	double spline_liner(float t, int p1, int p2, int p3)
	{
	    return (1 - t) * ((1 - 2 * t) * p1 + 2 * t * p2) + t * ((1 - (2 * t - 1)) * p2 + (2 * t - 1) * p3);
	}
	
	/**
	 * Appends segments from p1 through p2 to p3 for t = 0, 0.1 and so on up to about 1.0; the
	 * bound 1.01 absorbs float drift so the sample near t = 1 is not lost. Because t starts at 0
	 * it also emits a segment to p1, and coordinates are truncated rather than rounded.
	 */
	void drawSpline(Path path, Point p1, Point p2, Point p3)
	{
    	final float step = 0.1f;
        for (float t = 0.0f; t <= 1.01; t += step) 
        {
            float x = (int)spline_liner(t, p1.x, p2.x, p3.x);
            float y = (int)spline_liner(t, p1.y, p2.y, p3.y);
            path.lineTo(x, y);
        }		
	}
	
	/**
	 * Appends only the stretch from p2 to p3, in 10 steps starting at t = 0.1, because the path's
	 * current point is already p2; p1 and p4 steer the end directions. Passing an end point twice,
	 * as drawEyebrow does, makes that end take its direction from one neighbour only. Adding 0.5
	 * before the cast rounds non-negative values to the nearest pixel.
	 */
	void drawSpline(Path path, Point p1, Point p2, Point p3, Point p4)
	{
    	final float s = 0.8f;
    	final float step = 0.1f;
        for (float t = step; t <= 1.01; t += step) 
        {
            float x = (int)(catmul_rom_spline(t, p1.x, p2.x, p3.x, p4.x, s) + 0.5);
            float y = (int)(catmul_rom_spline(t, p1.y, p2.y, p3.y, p4.y, s) + 0.5);
            path.lineTo(x, y);
        }		
	}

	/**
	 * Outlines the face as one closed path over landmarks 68 to 70 and contour points 0 to 14: 68
	 * through 69 to 70, a cardinal curve from 70 to 14, quadratic pieces from 14-13-12 down to
	 * 2-1-0, then a cardinal curve from 0 back to 68.
	 */
	void drawFace(Canvas canvas, Paint paint)
	{
		Path path = new Path();
		
		path.moveTo(mLandmark[68].x, mLandmark[68].y);
        drawSpline(path, mLandmark[68], mLandmark[69], mLandmark[70]);
        
        drawSpline(path,  mLandmark[69], mLandmark[70], mLandmark[14], mLandmark[13]);

        // i runs 14, 12, ..., 2, so each piece passes through the odd landmark i-1 and ends on
        // i-2, finishing at 0.
        for (int i = 14; i >= 2; i -= 2)
        	drawSpline(path, mLandmark[i], mLandmark[i - 1], mLandmark[i - 2]);

        drawSpline(path, mLandmark[1], mLandmark[0], mLandmark[68], mLandmark[69]);
        
        path.lineTo(mLandmark[68].x, mLandmark[68].y);
        
		canvas.drawPath(path, paint);
	}

	/**
	 * Draws two closed eyebrow outlines, landmarks 21 to 26 and 15 to 20, shifted by (x, y) into a
	 * crop's coordinates. Each ring of six cardinal pieces visits 0-5-4-3-2-1-0 for the first brow
	 * and 3-4-5-0-1-2-3 for the second; pt[0] and pt[3] are repeated as their own neighbours so
	 * the curves at those two ends take their direction from one side only.
	 */
	void drawEyebrow(Canvas canvas, Paint paint, int x, int y)
	{
		Path path = new Path();
		Point[] pt = new Point[6];		
		
		for (int i = 0; i < 6; i++)
			pt[i] = new Point(mLandmark[i + 21].x - x, mLandmark[i + 21].y - y);
		
		path.moveTo(pt[0].x, pt[0].y);
		
		drawSpline(path, pt[0], pt[0], pt[5], pt[4]);
		drawSpline(path, pt[0], pt[5], pt[4], pt[3]);
        
		drawSpline(path, pt[5], pt[4], pt[3], pt[3]);
        
        drawSpline(path, pt[3], pt[3], pt[2], pt[1]);
        
        drawSpline(path, pt[3], pt[2], pt[1], pt[0]);

        drawSpline(path, pt[2], pt[1], pt[0], pt[0]);

        // pt is rebuilt for the second brow; the moveTo below starts a separate closed figure in
        // the same path.
        for (int i = 0; i < 6; i++)
			pt[i] = new Point(mLandmark[i + 15].x - x, mLandmark[i + 15].y - y);
		
		path.moveTo(pt[3].x, pt[3].y);
		
		drawSpline(path, pt[3], pt[3], pt[4], pt[5]);
        
        drawSpline(path, pt[3], pt[4], pt[5], pt[0]);

        drawSpline(path, pt[4], pt[5], pt[0], pt[0]);

        drawSpline(path, pt[0], pt[0], pt[1], pt[2]);

        drawSpline(path, pt[0], pt[1], pt[2], pt[3]);
        
        drawSpline(path, pt[1], pt[2], pt[3], pt[3]);
        
		canvas.drawPath(path, paint);
	}
	
	/**
	 * Each eye is a closed figure of two quadratic pieces: 27-28-29 then 29-30-27, and 34-33-32
	 * then 32-35-34. No offset is applied, so it only fits canvases covering the whole image, as
	 * in makeFaceMask.
	 */
	void drawEyes(Canvas canvas, Paint paint)
	{
		Path path = new Path();

		path.moveTo(mLandmark[27].x, mLandmark[27].y);
		drawSpline(path, mLandmark[27], mLandmark[28], mLandmark[29]);
		drawSpline(path, mLandmark[29], mLandmark[30], mLandmark[27]);
		path.lineTo(mLandmark[27].x, mLandmark[27].y);
		
		path.moveTo(mLandmark[34].x, mLandmark[34].y);
		drawSpline(path, mLandmark[34], mLandmark[33], mLandmark[32]);
		drawSpline(path, mLandmark[32], mLandmark[35], mLandmark[34]);
		path.lineTo(mLandmark[34].x, mLandmark[34].y);
		
		canvas.drawPath(path, paint);

	}

	/**
	 * Two open arcs, 1 through 39 to 3 and 13 through 43 to 11, showing where the cheek mask
	 * shapes sit.
	 */
	void drawCheek(Canvas canvas, Paint paint)
	{
		Path path = new Path();

		path.moveTo(mLandmark[1].x, mLandmark[1].y);
		drawSpline(path, mLandmark[1], mLandmark[39], mLandmark[3]);
		path.moveTo(mLandmark[13].x, mLandmark[13].y);
		drawSpline(path, mLandmark[13], mLandmark[43], mLandmark[11]);
		
		canvas.drawPath(path, paint);
	}
	
	/**
	 * Copies ten lip landmarks, 48 to 54 and 56 to 58, so subtracting the crop origin (x, y)
	 * leaves mLandmark untouched. Five quadratic pieces join even positions through odd ones,
	 * 0-1-2, 2-3-4, 4-5-6, 6-7-8 and 8-9-0, closing the outline.
	 */
	void drawLip(Canvas canvas, Paint paint, int x, int y)
	{
		Path path = new Path();
		Point[] pt = 
		{
			new Point(mLandmark[48]), new Point(mLandmark[49]), new Point(mLandmark[50]), new Point(mLandmark[51]),
			new Point(mLandmark[52]), new Point(mLandmark[53]), new Point(mLandmark[54]), new Point(mLandmark[56]),
			new Point(mLandmark[57]), new Point(mLandmark[58])
		};
		
		for (int i = 0; i < 10; i++)
		{
			pt[i].x -= x;
			pt[i].y -= y;
		}
		
		path.moveTo(pt[0].x, pt[0].y);

		drawSpline(path, pt[0], pt[1], pt[2]);

		drawSpline(path, pt[2], pt[3], pt[4]);

		drawSpline(path, pt[4], pt[5], pt[6]);

		drawSpline(path, pt[6], pt[7], pt[8]);

		drawSpline(path, pt[8], pt[9], pt[0]);
		path.lineTo(pt[0].x, pt[0].y);
		
		canvas.drawPath(path, paint);
	}
	
	/**
	 * Returns the bounding box of the listed landmarks grown by space on every side, clipped to
	 * the image, with its width trimmed down to a multiple of 4. Example: x from 100 to 211 with
	 * space 10 gives left 90, right 221 and width 131; 131 % 4 = 3, so right becomes 218 and width
	 * 128. The clipping keeps the mImage.getPixels read in makeLipMask inside the bitmap.
	 */
	Rect getRect(int[] index, int space)
	{
		Rect rt = new Rect(mLandmark[index[0]].x, mLandmark[index[0]].y,
							mLandmark[index[0]].x, mLandmark[index[0]].y);
		
		for (int i = 1; i < index.length; i++)
		{
			// One comparison chain per axis suffices because the box starts at the first point, so
			// no coordinate can be both below the minimum and above the maximum.
			if (rt.left > mLandmark[index[i]].x)
				rt.left = mLandmark[index[i]].x;
			else if (rt.right < mLandmark[index[i]].x)
				rt.right = mLandmark[index[i]].x;
			if (rt.top > mLandmark[index[i]].y)
				rt.top = mLandmark[index[i]].y;
			else if (rt.bottom < mLandmark[index[i]].y)
				rt.bottom = mLandmark[index[i]].y;
		}
		rt.left -= space;
		rt.top -= space;
		rt.right += space;
		rt.bottom += space;

		int bmpW, bmpH;
		bmpW = mImage.getWidth();
		bmpH = mImage.getHeight();
		
		if (rt.left < 0)
			rt.left = 0;
		if (rt.right > bmpW)
			rt.right = bmpW;
		if (rt.top < 0)
			rt.top = 0;
		if (rt.bottom > bmpH)
			rt.bottom = bmpH;

		// After this every row of the width * height masks built from this box is a multiple of 4
		// bytes long.
		rt.right -= rt.width() % 4;
		
		return rt;
	}
	
	/**
	 * Covers the whole image: the face outline is filled black on white, then the eyes and lips
	 * are filled white so they read the same as the background. The 8-bit copy goes to
	 * asm.makeEGMask with a kernel scaled by 1/mRatio, and the file holds the box 0, 0, width,
	 * height followed by width * height mask bytes.
	 */
	public void makeFaceMask(String strPath)
	{
		int bmpW, bmpH, size;
		bmpW = mImage.getWidth();
		bmpH = mImage.getHeight();

		Rect rt = new Rect(0, 0, bmpW, bmpH);
		
		int width, height;
		
		width = rt.width();
		height = rt.height();

		size = width * height;

		Bitmap bmp_mask = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas cvs_mask = new Canvas(bmp_mask);

		Paint paint = new Paint();
		paint.setColor(Color.WHITE);
		Rect r = new Rect(0, 0, width, height);
		cvs_mask.drawRect(r, paint);
		
		paint.reset();
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.BLACK);
		drawFace(cvs_mask, paint);

		paint.setColor(Color.WHITE);
		drawEyes(cvs_mask, paint);
		drawLip(cvs_mask, paint, 0, 0);
		
		int[] tmp = new int[size];
		bmp_mask.getPixels(tmp, 0, width, 0, 0, width, height);
		byte[] tmp8 = new byte[size];
		asm.getImg8(tmp, width, height, tmp8);
		
		byte[] mask = new byte[size];
		
		int kernelSize = (int) (FACE_KERNEL / mRatio);
		// Kernel sizes are forced odd: FACE_KERNEL 35 at mRatio 0.5 gives 70, which becomes 71,
		// while mRatio 1 keeps 35.
		kernelSize += ((kernelSize % 2) == 0) ? 1 : 0;
		int sigma = (int) (FACE_SIGMA / mRatio);
		
		asm.makeEGMask(tmp8, width, height, kernelSize, sigma, mask);
		
		// Every mask file written here has the same layout: left, top, right and bottom through
		// Conversion.int2byte, then the mask bytes row by row.
		File file = new File(strPath + "/face_mask.dat");
		FileOutputStream out;
		
		// Write failures are only printed; the method still recycles the bitmap and returns
		// normally.
		try
		{
			out = new FileOutputStream(file);
			out.write(Conversion.int2byte(rt.left));
			out.write(Conversion.int2byte(rt.top));
			out.write(Conversion.int2byte(rt.right));
			out.write(Conversion.int2byte(rt.bottom));			
			out.write(mask);
			out.close();
		} catch (FileNotFoundException e)
		{
			e.printStackTrace();
		} catch (IOException e)
		{
			e.printStackTrace();
		}
	
		// Each make method allocates several full-size buffers, so they are dropped and a
		// collection requested before the next step runs.
		bmp_mask.recycle();
		tmp = null;
		mask = null;
		System.gc();
	}
	
	/**
	 * Builds one mask for both cheeks in a crop around mCheekIndex. path_mask holds two closed
	 * shapes, 1-2-3 back through 39 to 1 and 13-12-11 back through 43 to 13, filled white and
	 * blurred. path_cut is one figure along contour 0 to 4, straight across to 10, then up to 14
	 * and back to 0; it is drawn into bmp_cut and handed with the blurred mask to asm.setZero.
	 */
	public void makeCheekMask(String strPath)
	{
		int space = (int) (CHEEK_MARGIN / mRatio);
		// Example: mRatio 2 gives 23 / 2 = 11, which stays; mRatio 5 gives 4, below MIN_MARGIN, so
		// space becomes 9.
		space += (space < MIN_MARGIN) ? MIN_MARGIN : 0;

		Rect rt = getRect(mCheekIndex, space);
		int width, height, size;
		width = rt.width();
		height = rt.height();
		size = width * height;

		Bitmap bmp_mask = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas cvs_mask = new Canvas(bmp_mask);
		Rect r = new Rect(0, 0, bmp_mask.getWidth(), bmp_mask.getHeight());
		
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.BLACK);
		cvs_mask.drawRect(r, paint);
			
		// bmp_cut is created from the black-filled bmp_mask, so it has the same size and receives
		// only the cut figure.
		Bitmap bmp_cut = Bitmap.createBitmap(bmp_mask);
		Canvas cvs_cut = new Canvas(bmp_cut);
		
		Path path_mask = new Path();
		Path path_cut = new Path();
		
		Point[] pt = new Point[6];
		
		pt[0] = new Point(mLandmark[0]);
		pt[1] = new Point(mLandmark[1]);
		pt[2] = new Point(mLandmark[2]);
		pt[3] = new Point(mLandmark[3]);
		pt[4] = new Point(mLandmark[4]);
		pt[5] = new Point(mLandmark[39]);

		// Shifting by the crop origin puts the points in the cropped bitmap's coordinates; the
		// shifted values are copies, so mLandmark is unchanged.
		for (int i = 0; i < 6; i++)
		{
			pt[i].x -= rt.left;
			pt[i].y -= rt.top;
		}
	
		path_mask.moveTo(pt[1].x, pt[1].y);
		drawSpline(path_mask, pt[1], pt[2], pt[3]);
        drawSpline(path_mask, pt[3], pt[5], pt[1]);
		path_mask.lineTo(pt[1].x, pt[1].y);
		
		// pt_s keeps the shifted start of the cut figure, landmark 0, because pt[0] is overwritten
		// with landmark 14 below.
		Point pt_s = new Point(pt[0]);
		
		path_cut.moveTo(pt[0].x, pt[0].y);
		drawSpline(path_cut, pt[0], pt[1], pt[2]);
        drawSpline(path_cut, pt[2], pt[3], pt[4]);
        path_cut.lineTo(pt[4].x, pt[4].y);
		
		// The same six slots are refilled with landmarks 14 to 10 and 43 so the left-side drawing
		// steps can be repeated for the right cheek.
		pt[0].set(mLandmark[14].x, mLandmark[14].y);
		pt[1].set(mLandmark[13].x, mLandmark[13].y);
		pt[2].set(mLandmark[12].x, mLandmark[12].y);
		pt[3].set(mLandmark[11].x, mLandmark[11].y);
		pt[4].set(mLandmark[10].x, mLandmark[10].y);
		pt[5].set(mLandmark[43].x, mLandmark[43].y);

		for (int i = 0; i < 6; i++)
		{
			pt[i].x -= rt.left;
			pt[i].y -= rt.top;
		}
		
		path_mask.moveTo(pt[1].x, pt[1].y);
		drawSpline(path_mask, pt[1], pt[2], pt[3]);
        drawSpline(path_mask, pt[3], pt[5], pt[1]);
		path_mask.lineTo(pt[1].x, pt[1].y);
		
        // Joins the end of the left run at landmark 4 straight across to landmark 10, continuing
        // the same cut figure.
        path_cut.lineTo(pt[4].x, pt[4].y);
		drawSpline(path_cut, pt[4], pt[3], pt[2]);
		drawSpline(path_cut, pt[2], pt[1], pt[0]);
		path_cut.lineTo(pt[0].x, pt[0].y);

		path_cut.lineTo(pt_s.x, pt_s.y);
		
		paint.setColor(Color.WHITE);
		cvs_mask.drawPath(path_mask, paint);		
		cvs_cut.drawPath(path_cut, paint);
		
		int[] tmp = new int[size];
		bmp_mask.getPixels(tmp, 0, width, 0, 0, width, height);
		byte[] tmp8 = new byte[size];
		asm.getImg8(tmp, width, height, tmp8);
		
		int kernelSize = (int) (CHEEK_KERNEL / mRatio);
		kernelSize += ((kernelSize % 2) == 0) ? 1 : 0;
		int sigma = (int) (CHEEK_SIGMA / mRatio);
		
		byte[] mask = new byte[size];
		
		// mask is produced from tmp8 before tmp and tmp8 are refilled with the cut image below, so
		// the blur input is complete when it is used.
		asm.gaussianBlur(tmp8, width, height, kernelSize, sigma, mask);
		
		bmp_cut.getPixels(tmp, 0, width, 0, 0, width, height);
		asm.getImg8(tmp, width, height, tmp8);
        // The cheek mask passes 0 here, whereas both eye shadow builders pass 255 with their cut
        // images.
        asm.setZero(tmp8, width, height, (byte) 0, mask);
		
		File file = new File(strPath + "/cheek_mask.dat");
		FileOutputStream out;
		
		try
		{
			out = new FileOutputStream(file);
			out.write(Conversion.int2byte(rt.left));
			out.write(Conversion.int2byte(rt.top));
			out.write(Conversion.int2byte(rt.right));
			out.write(Conversion.int2byte(rt.bottom));			
			out.write(mask);
			out.close();
		} catch (FileNotFoundException e)
		{
			e.printStackTrace();
		} catch (IOException e)
		{
			e.printStackTrace();
		}
		
		bmp_mask.recycle();
		bmp_cut.recycle();
		tmp = null;	
		tmp8 = null;
		mask = null;
		System.gc();
	}

	/**
	 * Writes two masks of the same crop: mask from asm.makeEGMask on a white image with the lips
	 * filled black, then mask2 from asm.makeGrayEGMask, which also receives the photo's pixels for
	 * the crop. The file holds the box, then width * height bytes of mask, then width * height
	 * bytes of mask2.
	 */
	public void makeLipMask(String strPath)
	{
		int space = (int) (LIP_MARGIN / mRatio);
		space += (space < MIN_MARGIN) ? MIN_MARGIN : 0;
		Rect rt = getRect(mLipIndex, space);
		
		int width, height, size;
		width = rt.width();
		height = rt.height();
		size = width * height;

		Bitmap bmp_mask = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas cvs_mask = new Canvas(bmp_mask);

		Paint paint = new Paint();
		paint.setColor(Color.WHITE);
		Rect r = new Rect(0, 0, width, height);
		cvs_mask.drawRect(r, paint);

		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.BLACK);
		drawLip(cvs_mask, paint, rt.left, rt.top);
		
		int[] tmp = new int[size];
		bmp_mask.getPixels(tmp, 0, width, 0, 0, width, height);
		byte[] tmp8 = new byte[size];
		asm.getImg8(tmp, width, height, tmp8);
		
		byte[] mask = new byte[size];
		
		int kernelSize = (int) (LIP1_KERNEL / mRatio);
		kernelSize += ((kernelSize % 2) == 0) ? 1 : 0;
		int sigma = (int)(LIP1_SIGMA / mRatio);
		
		asm.makeEGMask(tmp8, width, height, kernelSize, sigma, mask);

		int[] src = new int[size];
		// Reads the photo's pixels for exactly the crop box with stride width; getRect's clipping
		// keeps this read inside mImage.
		mImage.getPixels(src, 0, width, rt.left, rt.top, width, height);
		
		byte[] mask2 = new byte[size];
		
		// The second pass uses the smaller LIP2 values; at mRatio 0.5, 11 / 0.5 = 22 is made odd
		// to 23 and sigma becomes 14.
		kernelSize = (int) (LIP2_KERNEL / mRatio);
		kernelSize += ((kernelSize % 2) == 0) ? 1 : 0;
		sigma = (int)(LIP2_SIGMA / mRatio);
		asm.makeGrayEGMask(src, tmp8, mask2, width, height, kernelSize, sigma);
		
		File file = new File(strPath + "/lip_mask.dat");
		FileOutputStream out;
		
		try
		{
			out = new FileOutputStream(file);
			out.write(Conversion.int2byte(rt.left));
			out.write(Conversion.int2byte(rt.top));
			out.write(Conversion.int2byte(rt.right));
			out.write(Conversion.int2byte(rt.bottom));			
			out.write(mask);
			out.write(mask2);
			out.close();
		} catch (FileNotFoundException e)
		{
			e.printStackTrace();
		} catch (IOException e)
		{
			e.printStackTrace();
		}
	
		bmp_mask.recycle();
		tmp = null;
		src = null;
		mask = null;
		mask2 = null;
		System.gc();
	}


	/**
	 * Strokes the lip outline white on black over the same crop as makeLipMask, then blurs it with
	 * the fixed LIPLINE kernel and sigma, which are not scaled by mRatio.
	 */
	public void makeLipLineMask(String strPath)
	{
		int space = (int) (LIP_MARGIN / mRatio);
		space += (space < MIN_MARGIN) ? MIN_MARGIN : 0;
		Rect rt = getRect(mLipIndex, space);
		
		int width, height, size;
		width = rt.width();
		height = rt.height();
		size = width * height;

		Bitmap bmp_mask = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas cvs_mask = new Canvas(bmp_mask);

		Paint paint = new Paint();
		paint.setColor(Color.BLACK);
		Rect r = new Rect(0, 0, width, height);
		cvs_mask.drawRect(r, paint);

		// Stroke width scales with 1/mRatio but never drops below LIPLINE_WIDTH: mRatio 0.5 gives
		// 4, and mRatio 2 gives 1, raised to 2.
		int liner_width = (int)(LIPLINE_WIDTH / mRatio);
		if(liner_width < LIPLINE_WIDTH) liner_width = LIPLINE_WIDTH;

		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.WHITE);
		paint.setStrokeWidth(liner_width);
		drawLip(cvs_mask, paint, rt.left, rt.top);
		
		int[] tmp = new int[size];
		bmp_mask.getPixels(tmp, 0, width, 0, 0, width, height);
		byte[] tmp8 = new byte[size];
		asm.getImg8(tmp, width, height, tmp8);
		
		byte[] mask = new byte[size];
		int kernelSize = LIPLINE_KERNEL;
		int sigma = LIPLINE_SIGMA;
		
		asm.gaussianBlur(tmp8, width, height, kernelSize, sigma, mask);
		
		File file = new File(strPath + "/lipline_mask.dat");
		FileOutputStream out;
		
		try
		{
			out = new FileOutputStream(file);
			out.write(Conversion.int2byte(rt.left));
			out.write(Conversion.int2byte(rt.top));
			out.write(Conversion.int2byte(rt.right));
			out.write(Conversion.int2byte(rt.bottom));			
			out.write(mask);
			out.close();
		} catch (FileNotFoundException e)
		{
			e.printStackTrace();
		} catch (IOException e)
		{
			e.printStackTrace();
		}
	
		bmp_mask.recycle();
		tmp = null;
		tmp8 = null;
		mask = null;
		System.gc();
	}
	
	/**
	 * Fills thin crescents under both eyes: the lower lid curve 27-30-29, then a return curve from
	 * 29 through 30 moved down by eh to 27 moved left by ew, so the band opens toward 27 and
	 * closes at 29. The other eye mirrors this with 34-35-32, moving 32 right by ew. At mRatio
	 * 0.5, ew = 6 and eh = 4 pixels.
	 */
	public void makeEyeUnderLineMask(String strPath)
	{
		// No MIN_MARGIN is added here, so for mRatio above 5 the margin truncates to 0 and the
		// crop hugs the six landmarks.
		int space = (int) (EYELINE_MARGIN / mRatio);
		Rect rt = getRect(mEyeUnderLineIndex, space);

		int width, height, size;
		width = rt.width();
		height = rt.height();
		size = width * height;
		
		Bitmap bmp_mask = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas cvs_mask = new Canvas(bmp_mask);
		Paint paint = new Paint();
		paint.setColor(Color.BLACK);
		Rect r = new Rect(0, 0, width, height);
		cvs_mask.drawRect(r, paint);
		
		Path path_mask = new Path();
		
		int ew, eh;
		ew = (int)(EYELINE_WIDTH / mRatio); 
		eh = (int)(EYELINE_HEIGHT / mRatio);
		
		Point LTPt = new Point(mLandmark[27]);
		LTPt.x -= rt.left;
		LTPt.y -= rt.top;

		Point MTPt = new Point(mLandmark[30]);
		MTPt.x -= rt.left;
		MTPt.y -= rt.top;

		Point RTPt = new Point(mLandmark[29]);
		RTPt.x -= rt.left;
		RTPt.y -= rt.top;
		
		Point LBPt = new Point (mLandmark[27].x - ew - rt.left, mLandmark[27].y - rt.top);
		Point MBPt = new Point (mLandmark[30].x - rt.left, mLandmark[30].y + eh - rt.top);
		Point RBPt = new Point (mLandmark[29].x - rt.left, mLandmark[29].y - rt.top);

		path_mask.moveTo(LTPt.x, LTPt.y);
		drawSpline(path_mask, LTPt, MTPt, RTPt);
	    // The return curve starts at RBPt, which here equals RTPt, so the upper and lower curves
	    // join into one closed outline.
	    drawSpline(path_mask, RBPt, MBPt, LBPt);
		path_mask.lineTo(LTPt.x, LTPt.y);
		
		// 좌안
		LTPt.x = mLandmark[34].x - rt.left;
		LTPt.y = mLandmark[34].y - rt.top;

		MTPt.x = mLandmark[35].x - rt.left;
		MTPt.y = mLandmark[35].y - rt.top;

		RTPt.x = mLandmark[32].x - rt.left;
		RTPt.y = mLandmark[32].y - rt.top;

		LBPt.x = mLandmark[34].x - rt.left;
		LBPt.y = mLandmark[34].y - rt.top;
		
		RBPt.x = mLandmark[32].x + ew - rt.left;
		RBPt.y = mLandmark[32].y - rt.top;
		
		MBPt.x = mLandmark[35].x - rt.left;
		MBPt.y = mLandmark[35].y + eh - rt.top;

		path_mask.moveTo(LTPt.x, LTPt.y);
		drawSpline(path_mask, LTPt, MTPt, RTPt);
	    drawSpline(path_mask, RBPt, MBPt, LBPt);
		path_mask.lineTo(LTPt.x, LTPt.y);
		
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.WHITE);
		cvs_mask.drawPath(path_mask, paint);
		
		int[] tmp = new int[size];
		bmp_mask.getPixels(tmp, 0, width, 0, 0, width, height);
		byte[] tmp8 = new byte[size];
		asm.getImg8(tmp, width, height, tmp8);
		
		byte[] mask = new byte[size];
		
		// Uses the fixed EYELINE kernel and sigma, not scaled by mRatio.
		asm.gaussianBlur(tmp8, width, height, EYELINE_KERNEL, EYELINE_SIGMA, mask);
		
		File file = new File(strPath + "/underline_mask.dat");
		FileOutputStream out;
		
		try
		{
			out = new FileOutputStream(file);
			out.write(Conversion.int2byte(rt.left));
			out.write(Conversion.int2byte(rt.top));
			out.write(Conversion.int2byte(rt.right));
			out.write(Conversion.int2byte(rt.bottom));			
			out.write(mask);
			out.close();
		} catch (FileNotFoundException e)
		{
			e.printStackTrace();
		} catch (IOException e)
		{
			e.printStackTrace();
		}
	
		bmp_mask.recycle();
		tmp = null;
		tmp8 = null;
		
		System.gc();
	}

	/**
	 * Same crescent scheme for the upper lid: curve 27-28-29 and a return curve through 28 moved
	 * up by eh to 27 moved left by ew. For the other eye, 32-33-34, the return ends at 32 shifted
	 * right by ew, since subtracting (rt.left - ew) adds ew.
	 */
	public void makeEyeOnLineMask(String strPath)
	{
		int space = (int) (EYELINE_MARGIN / mRatio);
		space += (space < MIN_MARGIN) ? MIN_MARGIN : 0;
		Rect rt = getRect(mEyeOnLineIndex, space);

		int width, height, size;
		width = rt.width();
		height = rt.height();
		size = width * height;

		Bitmap bmp_mask = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas cvs_mask = new Canvas(bmp_mask);

		Paint paint = new Paint();
		paint.setColor(Color.BLACK);
		Rect r = new Rect(0, 0, width, height);
		cvs_mask.drawRect(r, paint);
		
		Path path_mask = new Path();
		
		int ew, eh;
		ew = (int)(EYELINE_WIDTH / mRatio); 
		eh = (int)(EYELINE_HEIGHT / mRatio);
		
		Point LTPt = new Point(mLandmark[27].x - rt.left, mLandmark[27].y - rt.top);
		Point MTPt = new Point(mLandmark[28].x - rt.left, mLandmark[28].y - rt.top);
		Point RTPt = new Point(mLandmark[29].x - rt.left, mLandmark[29].y - rt.top);

		Point LBPt = new Point(mLandmark[27]);
		LBPt.x -= rt.left + ew;
		LBPt.y -= rt.top;
		Point MBPt = new Point(mLandmark[28]);
		MBPt.x -= rt.left;
		// Subtracting rt.top + eh both moves into crop coordinates and lifts the lid point by eh.
		MBPt.y -= rt.top + eh;
		Point RBPt = new Point(mLandmark[29]);
		RBPt.x -= rt.left;
		RBPt.y -= rt.top;	

		path_mask.moveTo(LTPt.x, LTPt.y);
		drawSpline(path_mask, LTPt, MTPt, RTPt);
		drawSpline(path_mask, RBPt, MBPt, LBPt);
		path_mask.lineTo(LTPt.x, LTPt.y);
		
		// 좌안
		LTPt.x = mLandmark[32].x - rt.left;
		LTPt.y = mLandmark[32].y - rt.top;
		MTPt.x = mLandmark[33].x - rt.left;
		MTPt.y = mLandmark[33].y - rt.top;
		RTPt.x = mLandmark[34].x - rt.left;
		RTPt.y = mLandmark[34].y - rt.top;
		
		LBPt.x = mLandmark[32].x - (rt.left - ew);
		LBPt.y = mLandmark[32].y - rt.top;
		MBPt.x = mLandmark[33].x - rt.left;
		MBPt.y = mLandmark[33].y - (rt.top + eh);
		RBPt.x = mLandmark[34].x - rt.left;
		RBPt.y = mLandmark[34].y - rt.top;
		
		path_mask.moveTo(LTPt.x, LTPt.y);
		drawSpline(path_mask, LTPt, MTPt, RTPt);
	    drawSpline(path_mask, RBPt, MBPt, LBPt);
		path_mask.lineTo(LTPt.x, LTPt.y);

		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.WHITE);
		cvs_mask.drawPath(path_mask, paint);
		
		int[] tmp = new int[size];
		bmp_mask.getPixels(tmp, 0, width, 0, 0, width, height);
		byte[] tmp8 = new byte[size];
		asm.getImg8(tmp, width, height, tmp8);
		byte[] mask = new byte[size];
		
		int kernelSize = EYELINE_KERNEL;
		int sigma = EYELINE_SIGMA;
	
		asm.gaussianBlur(tmp8, width, height, kernelSize, sigma, mask);

		File file = new File(strPath + "/online_mask.dat");
		FileOutputStream out;
		
		try
		{
			out = new FileOutputStream(file);
			out.write(Conversion.int2byte(rt.left));
			out.write(Conversion.int2byte(rt.top));
			out.write(Conversion.int2byte(rt.right));
			out.write(Conversion.int2byte(rt.bottom));			
			out.write(mask);
			out.close();
		} catch (FileNotFoundException e)
		{
			e.printStackTrace();
		} catch (IOException e)
		{
			e.printStackTrace();
		}
	
		bmp_mask.recycle();
		tmp = null;
		tmp8 = null;
		mask = null;
		System.gc();
	}
	
	/**
	 * Fills both eyebrow outlines from drawEyebrow, shifted into the crop, white on black, then
	 * blurs them with a kernel scaled by 1/mRatio and made odd.
	 */
	public void makeEyebrowMask(String strPath)
	{
		int space = (int) (EYE_BROW_MARGIN / mRatio);
		space += (space < MIN_MARGIN) ? MIN_MARGIN : 0;
		Rect rt = getRect(mEyebrowIndex, space);

		int width, height, size;
		width = rt.width();
		height = rt.height();
		size = width * height;

		Bitmap bmp_mask = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas cvs_mask = new Canvas(bmp_mask);

		Paint paint = new Paint();
		paint.setColor(Color.BLACK);
		Rect r = new Rect(0, 0, width, height);
		cvs_mask.drawRect(r, paint);

		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.WHITE);
		drawEyebrow(cvs_mask, paint, rt.left, rt.top);
		
		int[] tmp = new int[size];
		bmp_mask.getPixels(tmp, 0, width, 0, 0, width, height);
		byte[] tmp8 = new byte[size];
		asm.getImg8(tmp, width, height, tmp8);
		
		int kernelSize = (int) (EYEBROW_KERNEL / mRatio);
		kernelSize += ((kernelSize % 2) == 0) ? 1 : 0;
		int sigma = (int) (EYEBROW_SIGMA / mRatio);
		
		byte[] mask = new byte[size];
		
		asm.gaussianBlur(tmp8, width, height, kernelSize, sigma, mask);

		File file = new File(strPath + "/eyebrow_mask.dat");
		FileOutputStream out;
		
		try
		{
			out = new FileOutputStream(file);
			out.write(Conversion.int2byte(rt.left));
			out.write(Conversion.int2byte(rt.top));
			out.write(Conversion.int2byte(rt.right));
			out.write(Conversion.int2byte(rt.bottom));			
			out.write(mask);
			out.close();
		} catch (FileNotFoundException e)
		{
			e.printStackTrace();
		} catch (IOException e)
		{
			e.printStackTrace();
		}
		
		bmp_mask.recycle();
		tmp = null;
		tmp8 = null;
		mask = null;
		System.gc();
	}

	/**
	 * Builds a broad shadow between each upper lid and brow. Each top point lies a third of the
	 * way from the midpoint of two brow landmarks toward a lid landmark, and the shape runs along
	 * these top points, down to the lid corner and back along the lid. path_cut covers everything
	 * below both lids to the crop bottom and is later passed with value 255 to asm.setZero.
	 */
	public void makeBaseShadowMask(String strPath)
	{
		int space = (int) (EYESHADOW_MARGIN / mRatio);
		space += (space < MIN_MARGIN) ? MIN_MARGIN : 0;
		Rect rt = getRect(mShadowIndex, space);

		int width, height, size;
		width = rt.width();
		height = rt.height();
		size = width * height;
	
		Bitmap bmp_mask = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas cvs_mask = new Canvas(bmp_mask);
		Paint paint = new Paint();
		paint.setColor(Color.BLACK);
		Rect r = new Rect(0, 0, width, height);
		cvs_mask.drawRect(r, paint);
			
		Bitmap bmp_cut = Bitmap.createBitmap(bmp_mask);
		Canvas cvs_cut = new Canvas(bmp_cut);
		
		Path path_mask = new Path();
		Path path_cut = new Path();
		
		Point LTPt = new Point();
		// Example: brow landmarks 21 at (90, 40) and 26 at (110, 60) have midpoint (100, 50); with
		// landmark 27 at (100, 80) the result is (100, 60) before the crop shift, one third of the
		// way down.
		LTPt.x = (int) ((-(mLandmark[21].x + mLandmark[26].x) / 2.0f + mLandmark[27].x) / 3.0f + (mLandmark[21].x + mLandmark[26].x) / 2.0f) - rt.left;
		LTPt.y = (int) ((-(mLandmark[21].y + mLandmark[26].y) / 2.0f + mLandmark[27].y) / 3.0f + (mLandmark[21].y + mLandmark[26].y) / 2.0f) - rt.top;
				
		Point MTPt = new Point();
		MTPt.x = (int) ((-(mLandmark[25].x + mLandmark[26].x) / 2.0f + mLandmark[28].x) / 3.0f + (mLandmark[25].x + mLandmark[26].x) / 2.0f) - rt.left;
		MTPt.y = (int) ((-(mLandmark[25].y + mLandmark[26].y) / 2.0f + mLandmark[28].y) / 3.0f + (mLandmark[25].y + mLandmark[26].y) / 2.0f) - rt.top;

		Point RTPt = new Point();
		RTPt.x = (int) ((-(mLandmark[24].x + mLandmark[25].x) / 2.0f + mLandmark[29].x) / 3.0f + (mLandmark[24].x + mLandmark[25].x) / 2.0f) - rt.left;
		RTPt.y = (int) ((-(mLandmark[24].y + mLandmark[25].y) / 2.0f + mLandmark[29].y) / 3.0f + (mLandmark[24].y + mLandmark[25].y) / 2.0f) - rt.top;

		Point LBPt = new Point(mLandmark[27]);
		LBPt.x -= rt.left;
		LBPt.y -= rt.top;
		Point MBPt = new Point(mLandmark[28]);
		MBPt.x -= rt.left;
		MBPt.y -= rt.top;
		Point RBPt = new Point(mLandmark[29]);
		RBPt.x -= rt.left;
		RBPt.y -= rt.top;

		path_mask.moveTo(LTPt.x, LTPt.y);
		drawSpline(path_mask, LTPt, MTPt, RTPt);
	    drawSpline(path_mask, RTPt, RBPt, MBPt);
	    drawSpline(path_mask, MBPt, LBPt, LTPt);
		// This moveTo adds no edge; the figure already ends on LTPt.
		path_mask.moveTo(LTPt.x, LTPt.y);

		// The cut figure starts at the crop's bottom-left, climbs to landmark 27, follows lid
		// 27-28-29, jumps to lid 34-33-32, and returns along the right and bottom edges of the
		// crop.
		path_cut.moveTo(0, height);
		path_cut.lineTo(0, LBPt.y);
    	drawSpline(path_cut, LBPt, MBPt, RBPt);

		// The second eye pairs brow landmarks 18-19, 19-20 and 15-20 with lid points 34, 33 and
		// 32.
		LTPt.x = (int) ((-(mLandmark[18].x + mLandmark[19].x) / 2.0f + mLandmark[34].x) / 3.0f + (mLandmark[18].x + mLandmark[19].x) / 2.0f) - rt.left;
		LTPt.y = (int) ((-(mLandmark[18].y + mLandmark[19].y) / 2.0f + mLandmark[34].y) / 3.0f + (mLandmark[18].y + mLandmark[19].y) / 2) - rt.top;
				
		MTPt.x = (int) ((-(mLandmark[19].x + mLandmark[20].x) / 2.0f + mLandmark[33].x) / 3.0f + (mLandmark[19].x + mLandmark[20].x) / 2.0f) - rt.left;
		MTPt.y = (int) ((-(mLandmark[19].y + mLandmark[20].y) / 2.0f + mLandmark[33].y) / 3.0f + (mLandmark[19].y + mLandmark[20].y) / 2.0f) - rt.top;

		RTPt.x = (int) ((-(mLandmark[15].x + mLandmark[20].x) / 2.0f + mLandmark[32].x) / 3.0f + (mLandmark[15].x + mLandmark[20].x) / 2.0f) - rt.left;
		RTPt.y = (int) ((-(mLandmark[15].y + mLandmark[20].y) / 2.0f + mLandmark[32].y) / 3.0f + (mLandmark[15].y + mLandmark[20].y) / 2.0f) - rt.top;

		Point LBPt1 = new Point(mLandmark[34]);
		LBPt1.x -= rt.left;
		LBPt1.y -= rt.top;
		Point MBPt1 = new Point(mLandmark[33]);
		MBPt1.x -= rt.left;
		MBPt1.y -= rt.top;
		Point RBPt1 = new Point(mLandmark[32]);
		RBPt1.x -= rt.left;
		RBPt1.y -= rt.top;
		
		path_mask.moveTo(LTPt.x, LTPt.y);
		drawSpline(path_mask, LTPt, MTPt, RTPt);
	    drawSpline(path_mask, RTPt, RBPt1, MBPt1);
	    drawSpline(path_mask, MBPt1, LBPt1, LTPt);
		path_mask.moveTo(LTPt.x, LTPt.y);

		path_cut.lineTo(LBPt1.x, LBPt1.y);
    	drawSpline(path_cut, LBPt1, MBPt1, RBPt1);
	
		path_cut.lineTo(width, RBPt1.y);
		path_cut.lineTo(width, height);
		path_cut.lineTo(0, height);
		
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.WHITE);
		cvs_mask.drawPath(path_mask, paint);
		cvs_cut.drawPath(path_cut, paint);
		
		int[] tmp = new int[size];
		bmp_mask.getPixels(tmp, 0, width, 0, 0, width, height);
		byte[] tmp8 = new byte[size];
		asm.getImg8(tmp, width, height, tmp8);
		
		byte[] mask = new byte[size];
		
		int kernelSize = (int)(BASEEYESHADOW_KERNEL / mRatio);
		kernelSize += ((kernelSize % 2) == 0) ? 1 : 0;
		int sigma = (int)(BASEEYESHADOW_SIGMA / mRatio);

		asm.gaussianBlur(tmp8, width, height, kernelSize, sigma, mask);
	
		bmp_cut.getPixels(tmp, 0, width, 0, 0, width, height);
		asm.getImg8(tmp, width, height, tmp8);
        asm.setZero(tmp8, width, height, (byte) 255, mask);

		File file = new File(strPath + "/baseshadow_mask.dat");
		FileOutputStream out;
		
		try
		{
			out = new FileOutputStream(file);
			out.write(Conversion.int2byte(rt.left));
			out.write(Conversion.int2byte(rt.top));
			out.write(Conversion.int2byte(rt.right));
			out.write(Conversion.int2byte(rt.bottom));			
			out.write(mask);
			out.close();
		} catch (FileNotFoundException e)
		{
			e.printStackTrace();
		} catch (IOException e)
		{
			e.printStackTrace();
		}
	
		bmp_mask.recycle();
		bmp_cut.recycle();
		tmp = null;	
		mask = null;
		System.gc();
	}

	/**
	 * Like makeBaseShadowMask but with a different shape per eye. MTPt goes two thirds of the way
	 * from the brow midpoint to landmark 28; LTPt rises 1.5 times that lift above landmark 27;
	 * RTPt sits a third of the way from 29 toward 28, raised by 2.5 times the lift times the slope
	 * from 28 to 29. The cut figure and the setZero step match the base shadow.
	 */
	public void makePointShadowMask(String strPath)
	{
		int space = (int) (EYESHADOW_MARGIN / mRatio);
		space += (space < MIN_MARGIN) ? MIN_MARGIN : 0;
		Rect rt = getRect(mShadowIndex, space);

		int width, height, size;
		width = rt.width();
		height = rt.height();
		size = width * height;
		
		Bitmap bmp_mask = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas cvs_mask = new Canvas(bmp_mask);

		Paint paint = new Paint();
		paint.setColor(Color.BLACK);
		Rect r = new Rect(0, 0, width, height);
		cvs_mask.drawRect(r, paint);
			
		Bitmap bmp_cut = Bitmap.createBitmap(bmp_mask);
		Canvas cvs_cut = new Canvas(bmp_cut);
		
		Path path_mask = new Path();
		Path path_cut = new Path();
		
		Point LBPt = new Point(mLandmark[27]);
		LBPt.x -= rt.left;
		LBPt.y -= rt.top;
		Point MBPt = new Point(mLandmark[28]);
		MBPt.x -= rt.left;
		MBPt.y -= rt.top;
		// LMBPt and LMTPt keep the first eye's middle points so the same lift can be reused after
		// MTPt is recomputed for the second eye.
		Point LMBPt = new Point(MBPt);
		Point RBPt = new Point(mLandmark[29]);
		RBPt.x -= rt.left;
		RBPt.y -= rt.top;
		
		Point MTPt = new Point();
		MTPt.x = (int) ((-(mLandmark[25].x + mLandmark[26].x) / 2.0f + mLandmark[28].x) / 3.0f + (mLandmark[25].x + mLandmark[26].x) / 2.0f) - rt.left;
		// The * 2.0f makes this two thirds of the way: brow midpoint y 50 and lid y 80 give 50 +
		// 20 = 70.
		MTPt.y = (int) ((-(mLandmark[25].y + mLandmark[26].y) / 2.0f + mLandmark[28].y) / 3.0f * 2.0f + (mLandmark[25].y + mLandmark[26].y) / 2.0f) - rt.top;
		Point LMTPt = new Point(MTPt);
		
		Point LTPt = new Point();
		LTPt.x = (int) ((-(mLandmark[21].x + mLandmark[26].x) / 2 + mLandmark[27].x) / 3.0f + (mLandmark[21].x + mLandmark[26].x) / 2.0f) - rt.left;
		// Example: lid middle y 80 and MTPt y 70 give a lift of 10, so LTPt sits 15 above landmark
		// 27.
		LTPt.y = (int) (LBPt.y - (MBPt.y - MTPt.y) * 1.5f);
		
		Point RTPt = new Point();
		RTPt.x = (int) (RBPt.x - (RBPt.x - MBPt.x) / 3.0f);
		// Example: lift 10, with 29 lying 4 below 28 and 40 pixels across, gives 29's y minus 2.5
		// * 10 * 4 / 40 = 2.5, then truncated.
		RTPt.y = (int) (RBPt.y - 2.5f * (MBPt.y - MTPt.y) * (RBPt.y - MBPt.y) / (RBPt.x - MBPt.x));

		path_mask.moveTo(LTPt.x, LTPt.y);
		drawSpline(path_mask, LTPt, MTPt, RTPt);
	    drawSpline(path_mask, RTPt, RBPt, MBPt);
	    drawSpline(path_mask, MBPt, LBPt, LTPt);
		path_mask.moveTo(LTPt.x, LTPt.y);
		
		path_cut.moveTo(0, height);
		path_cut.lineTo(0, LBPt.y);
    	drawSpline(path_cut, LBPt, MBPt, RBPt);
    	
		Point LBPt1 = new Point(mLandmark[34]);
		LBPt1.x -= rt.left;
		LBPt1.y -= rt.top;
		Point MBPt1 = new Point(mLandmark[33]);
		MBPt1.x -= rt.left;
		MBPt1.y -= rt.top;
		Point RBPt1 = new Point(mLandmark[32]);
		RBPt1.x -= rt.left;
		RBPt1.y -= rt.top;
		
		MTPt.x = (int) ((-(mLandmark[19].x + mLandmark[20].x) / 2.0f + mLandmark[33].x) / 3.0f + (mLandmark[19].x + mLandmark[20].x) / 2.0f) - rt.left;
		// The second eye reuses the first eye's lift: its middle top is LMBPt.y - LMTPt.y above
		// landmark 33 rather than derived from its own brow.
		MTPt.y = (MBPt1.y - (LMBPt.y - LMTPt.y));
		
		// Mirror of the first eye: LTPt sits a third of the way from 34 toward 33 and rises by 2.5
		// times the lift times the slope between them.
		LTPt.x = (int) (LBPt1.x + (MBPt1.x - LBPt1.x) / 3.0f);
		LTPt.y = (int) (LBPt1.y - 2.5f * (LMBPt.y - LMTPt.y) * (LBPt1.y - MBPt1.y) / (MBPt1.x - LBPt1.x));
		
		RTPt.x = (int) ((-(mLandmark[15].x + mLandmark[20].x) / 2.0f + mLandmark[32].x) / 3.0f + (mLandmark[15].x + mLandmark[20].x) / 2.0f) - rt.left;
	    RTPt.y = (int) (RBPt1.y - (LMBPt.y - LMTPt.y) * 1.5);
	    
		path_mask.moveTo(LTPt.x, LTPt.y);
		drawSpline(path_mask, LTPt, MTPt, RTPt);
	    drawSpline(path_mask, RTPt, RBPt1, MBPt1);
	    drawSpline(path_mask, MBPt1, LBPt1, LTPt);
		path_mask.moveTo(LTPt.x, LTPt.y);

		path_cut.lineTo(LBPt1.x, LBPt1.y);
    	drawSpline(path_cut, LBPt1, MBPt1, RBPt1);
	
		path_cut.lineTo(width, RBPt1.y);
		path_cut.lineTo(width, height);
		path_cut.lineTo(0, height);

		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.WHITE);
		cvs_mask.drawPath(path_mask, paint);
		cvs_cut.drawPath(path_cut, paint);
			
		int[] tmp = new int[size];
		bmp_mask.getPixels(tmp, 0, width, 0, 0, width, height);
		byte[] tmp8 = new byte[size];
		asm.getImg8(tmp, width, height, tmp8);
		
		byte[] mask = new byte[size];
		
		int kernelSize = (int)(POINTEYESHADOW_KERNEL / mRatio);
		kernelSize += ((kernelSize % 2) == 0) ? 1 : 0;
		int sigma = (int)(POINTEYESHADOW_SIGMA / mRatio);

		asm.gaussianBlur(tmp8, width, height, kernelSize, sigma, mask);
		
		bmp_cut.getPixels(tmp, 0, width, 0, 0, width, height);
		asm.getImg8(tmp, width, height, tmp8);
        asm.setZero(tmp8, width, height, (byte) 255, mask);
	
		File file = new File(strPath + "/pointshadow_mask.dat");
		FileOutputStream out;

		try
		{
			out = new FileOutputStream(file);
			out.write(Conversion.int2byte(rt.left));
			out.write(Conversion.int2byte(rt.top));
			out.write(Conversion.int2byte(rt.right));
			out.write(Conversion.int2byte(rt.bottom));			
			out.write(mask);
			out.close();
		} catch (FileNotFoundException e)
		{
			e.printStackTrace();
		} catch (IOException e)
		{
			e.printStackTrace();
		}

		bmp_mask.recycle();
		bmp_cut.recycle();
		tmp = null;	
		tmp8 = null;
		mask = null;
		System.gc();
	}
	
	/**
	 * Fits a mascara template bitmap to one eye: it is scaled so its width matches the corner
	 * distance and its height grows with the lid's depth, rotated to the corner line's angle, and
	 * its red channel saved as the mask. The saved box places the template so a chosen bottom
	 * corner, after rotation, lands on the first corner landmark. Unlike getRect, the box is not
	 * clipped to the image and its width is not rounded to a multiple of 4.
	 */
	public void makeMascaraMask(String strPath, String strMaskPath, int index)
	{
		Bitmap bmp;
		int x1, y1, x2, y2, kx, ky, h, w;
		float a;
		String strFile = strPath;
		
		if (index == 0) // 좌안
		{
			bmp = BitmapFactory.decodeFile(strMaskPath + "/mascaral.bmp");
			x1 = mLandmark[27].x;
			y1 = mLandmark[27].y;
			x2 = mLandmark[29].x;
			y2 = mLandmark[29].y;
			kx = mLandmark[28].x;
			ky = mLandmark[28].y;
			strFile += "/mascaral_mask.dat";
		} else {
			bmp = BitmapFactory.decodeFile(strMaskPath + "/mascarar.bmp");
			x1 = mLandmark[32].x;
			y1 = mLandmark[32].y;	
			x2 = mLandmark[34].x;
			y2 = mLandmark[34].y;
			kx = mLandmark[33].x;
			ky = mLandmark[33].y;
			strFile += "/mascarar_mask.dat";		
		}

		Matrix m = new Matrix();
		m.reset();
		
		// a is the slope of the line through the two corner landmarks.
		a = (float)(y2 - y1) / (x2 - x1);

		float dif;
		
		// dif is the distance of the middle landmark k from the corner line. For a level line it
		// is the vertical gap; otherwise (cx, cy) is the foot of the perpendicular from k, where
		// the line through corner 2 with slope a meets the line through k with slope -1/a.
		if (a == 0)
			dif = Math.abs(ky - y1);
		else
		{
			float a2, cx, cy;			
			a2 = -1.0f / a;
			
			cx = (ky - y2 + x2 * a - kx * a2) / (a - a2);
			cy = (cx - kx) * a2 + ky;
			
			// Example: corners (0, 0) and (10, 10) give a = 1 and a2 = -1; k = (0, 10) gives cx =
			// 5, cy = 5 and dif = sqrt(50), about 7.07.
			dif =  (kx - cx) * (kx - cx) + (ky-cy) * (ky-cy);
			if (dif > 0)
				dif = (float) Math.sqrt((kx - cx) * (kx - cx) + (ky-cy) * (ky-cy));
		}		
		// Example: dif 4, MASCARA_HEIGHT 16 and a 100x40 template give h = 28; with corners 10
		// apart, sx = 0.1 and sy = 0.7.
		h = (int) (dif - MASCARA_HEIGHT + bmp.getHeight());
		w = Math.abs(x2 - x1);
		
		float sx, sy;
		sx = (float)w / bmp.getWidth();
		sy = (float)h / bmp.getHeight();
		
		m.postScale(sx, sy);
		
		float r, d;
		// atan returns an angle between -90 and 90 degrees whatever the left-right order of the
		// two corners.
		r = (float) Math.atan(a);
		d = (float) (r * 180.0f / Math.PI);
		
		if (d != 0)
			m.postRotate(d);
		
		// With a rotation the new bitmap is the bounding box of the rotated template, so w2 and h2
		// can exceed the scaled w and h.
		Bitmap bmp2 = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), m, true);
		
		int w2, h2, size;
		w2 = bmp2.getWidth();
		h2 = bmp2.getHeight();
		size = w2 * h2;

		int[] tmp = new int[size];
		byte[] mask = new byte[size];
		bmp2.getPixels(tmp, 0, w2, 0, 0, w2, h2);
		for (int i = 0; i < size; i++)
		{
			// Only the red channel is kept, one byte per pixel, row by row over the w2 by h2
			// bitmap.
			mask[i] = (byte) Color.red(tmp[i]);
		}

		int x, y, cx, cy, sx2, sy2;
		double cosr, sinr;
		
		// (x, y) is a bottom corner of the scaled content centred in the rotated bounds:
		// bottom-left for index 0, bottom-right otherwise.
		y = bmp2.getHeight() - (bmp2.getHeight() - h) / 2; 
		if (index == 0)
			x = (bmp2.getWidth() - w) / 2;
		else
			x = bmp2.getWidth() - (bmp2.getWidth() - w) / 2;

		w = bmp2.getWidth();
		h = bmp2.getHeight();
		cx = w / 2;
		cy = h / 2;

		// rotate the anchor corner around the bitmap centre
		cosr = Math.cos(r);
		sinr = Math.sin(r);
		sx2 = (int) ((x - cx) * cosr - (y - cy) * sinr) + cx;
		sy2 = (int) ((x - cx) * sinr + (y - cy) * cosr) + cy;
		// Subtracting the rotated corner from the first corner landmark gives the top-left at
		// which that corner lands on the landmark.
		x = x1 - sx2;
		y = y1 - sy2;
		
		Rect rt = new Rect(x, y, x + w, y + h);

		File file = new File(strFile);
		FileOutputStream out;
		
		try
		{
			out = new FileOutputStream(file);
			out.write(Conversion.int2byte(rt.left));
			out.write(Conversion.int2byte(rt.top));
			out.write(Conversion.int2byte(rt.right));
			out.write(Conversion.int2byte(rt.bottom));			
			out.write(mask);
			out.close();
		} catch (FileNotFoundException e)
		{
			e.printStackTrace();
		} catch (IOException e)
		{
			e.printStackTrace();
		}
		
		bmp2.recycle();
		bmp.recycle();

		mask = null;
		System.gc();
	}
	
	/**
	 * Frees the photo and drops the landmarks; drawControl then draws nothing, and the other
	 * methods need setData again.
	 */
	public void release()
	{
		mImage.recycle();
		mImage = null;
		mLandmark = null;
	}
}
