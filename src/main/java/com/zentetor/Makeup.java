package com.zentetor;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Layers makeup onto a photo using three bitmaps: bmp_origin stays untouched, bmp_base is the
 * origin plus foundation and cheek, and bmp_makeup is the full result that gets drawn. Each
 * makeupX method stores its setting, then repaints every layer its change overwrote.
 */
public class Makeup
{
	// original picture
	Bitmap bmp_origin;
	// product makeup picture
	Bitmap bmp_base;
	Bitmap bmp_makeup;
	// mask data
	MakeupMaskData mMaskData = new MakeupMaskData();
	// eye region
	Rect rt_eye;
	// makeup color and alpha
	int[] makeup_clr = new int[10];
	/**
	 * Index of makeup_clr and makeup_alpha: 0 foundation, 1 cheek, 2 lipstick, 3 lip liner, 4
	 * large shadow, 5 small shadow, 6 eyeliner, 7 under eyeliner, 8 mascara, 9 eyebrow. Alpha
	 * above 0 marks a layer as active, and Java starts the arrays at zero, so no layer is active
	 * until it is set.
	 */
	float[] makeup_alpha = new float[10];
	
	int mask = 0;
	
	public Bitmap getMakeupImage()
	{
		return bmp_makeup;
	}
	
	/**
	 * Expects image.jpg and every .dat file in dirPath, and must run before any apply or makeup
	 * call.
	 */
	public void loadMasks(String dirPath)
	{
		// load picture
		bmp_origin = BitmapFactory.decodeFile(dirPath + "/image.jpg");
		// decodeFile returns null when image.jpg is missing or can't be decoded, and this line
		// then throws.
		Bitmap.Config config = bmp_origin.getConfig();
		// create buffer bitmap
		Bitmap bmp_buffer = bmp_origin.copy(config, true);
		bmp_makeup = Bitmap.createBitmap(bmp_buffer);
		bmp_base = Bitmap.createBitmap(bmp_buffer);
				
		// foundation mask
		mMaskData.mFaceMask.load(dirPath + "/face_mask.dat");
		// cheek mask
		mMaskData.mCheekMask.load(dirPath + "/cheek_mask.dat");
		// large shadow mask
		mMaskData.mBaseShadowMask.load(dirPath + "/baseshadow_mask.dat");
		// small shadow mask
		mMaskData.mPointShadowMask.load(dirPath + "/pointshadow_mask.dat");
		// lipstick mask
		mMaskData.mLipMask.load(dirPath + "/lip_mask.dat");
		// liplineer mask
		mMaskData.mLipLineMask.load(dirPath + "/lipline_mask.dat");
		// eyeliner mask
		mMaskData.mEyeOnLineMask.load(dirPath + "/online_mask.dat");
		// undereyeliner mask
		mMaskData.mEyeUnderLineMask.load(dirPath + "/underline_mask.dat");
		// mascara mask
		mMaskData.mMascaraMask[0].load(dirPath + "/mascaral_mask.dat");
		mMaskData.mMascaraMask[1].load(dirPath + "/mascarar_mask.dat");
		// eyebrow mask
		mMaskData.mEyebrowMask.load(dirPath + "/eyebrow_mask.dat");
		// eye region: from eyebrow top down to under eyeliner bottom
        rt_eye = new Rect(mMaskData.mEyebrowMask.mRt);
        // Must follow loading both the eyebrow and under eyeliner masks: rt_eye takes left, top
        // and right from the eyebrow rect and its bottom from the under eyeliner rect.
        rt_eye.bottom = mMaskData.mEyeUnderLineMask.mRt.bottom;
        // release buffer bitmap
		if(bmp_buffer != null)
		{
			bmp_buffer.recycle();
		}
	}
	
	/**
	 * Starts from bmp_origin, so it discards every other layer in bmp_makeup, and callers must
	 * redraw them afterwards.
	 */
	void applyFoundation(int color, float alpha)
	{
		int width = bmp_origin.getWidth();
		int height = bmp_origin.getHeight();
		int[] pix_base = new int[width*height];
		// get original image pix
		bmp_origin.getPixels(pix_base, 0, width, 0, 0, width, height);
		// add makeup
		imagepro.alphaBlendingEX(pix_base, null, mMaskData.mFaceMask.mMask, width, height, alpha, color);
		// set to makeup bitmap
		bmp_makeup.setPixels(pix_base, 0, width, 0, 0, width, height);
		pix_base = null;
		System.gc();
	}
	void applyEyebrow(int color, float alpha)
	{
		Rect rt = mMaskData.mEyebrowMask.mRt;
		byte[] mask = mMaskData.mEyebrowMask.mMask;
		int width = rt.width();
		int height = rt.height();
		// Only the mask rect is read and written, packed row by row with stride width, so a 100x40
		// rect gives 4000 ints. The rect must lie inside the bitmap or getPixels throws.
		int[] pix_base = new int[width*height];
		// get makeup image pix
		bmp_makeup.getPixels(pix_base, 0, width, rt.left, rt.top, width, height);
		// add makeup
		imagepro.alphaBlendingGD(pix_base, null, mask, width, height, alpha, color);
		// set to makeup bitmap
		bmp_makeup.setPixels(pix_base, 0, width, rt.left, rt.top, width, height);
		pix_base = null;
	}
	void applyCheek(int color, float alpha)
	{
		Rect rt = mMaskData.mCheekMask.mRt;
		byte[] mask = mMaskData.mCheekMask.mMask;
		int width = rt.width();
		int height = rt.height();
		int[] pix_base = new int[width*height];
		// get makeup image pix
		bmp_makeup.getPixels(pix_base, 0, width, rt.left, rt.top, width, height);
		// add makeup
		imagepro.alphaBlendingGD(pix_base, null, mask, width, height, alpha, color);
		// set to makeup bitmap
		bmp_makeup.setPixels(pix_base, 0, width, rt.left, rt.top, width, height);
		pix_base = null;
	}
	/**
	 * Reads from bmp_base, not bmp_makeup, so a second call replaces the earlier lipstick instead
	 * of stacking on it. bmp_base must already hold foundation and cheek.
	 */
	void applyLipStick(int color, float alpha)
	{
		Rect rt = mMaskData.mLipMask.mRt;
		byte[] mask1 = mMaskData.mLipMask.mMask;
		byte[] mask2 = mMaskData.mLipMask.mMask2;
		int width = rt.width();
		int height = rt.height();
		int[] pix_base = new int[width*height];
		// get base image pix
		bmp_base.getPixels(pix_base, 0, width, rt.left, rt.top, width, height);
		// add makeup
		imagepro.alphaBlendingEXRF(pix_base, null, mask1, mask2, width, height, alpha, color);
		// set to makeup bitmap
		bmp_makeup.setPixels(pix_base, 0, width, rt.left, rt.top, width, height);
		pix_base = null;
	}
	void applyLipLiner(int color, float alpha)
	{
		Rect rt = mMaskData.mLipLineMask.mRt;
		byte[] mask = mMaskData.mLipLineMask.mMask;
		int width = rt.width();
		int height = rt.height();
		int[] pix_base = new int[width*height];
		// get makeup image pix
		bmp_makeup.getPixels(pix_base, 0, width, rt.left, rt.top, width, height);
		// add makeup
		imagepro.alphaBlendingGD(pix_base, null, mask, width, height, alpha, color);
		// set to makeup bitmap
		bmp_makeup.setPixels(pix_base, 0, width, rt.left, rt.top, width, height);
		pix_base = null;
	}
	/**
	 * First resets rt_eye in bmp_makeup from bmp_base, which wipes small shadow, eyebrow, mascara
	 * and both liners inside that area. Callers then redraw those layers in fixed order.
	 */
	void applyLargeShadow(int color, float alpha)
	{
		Rect rt = mMaskData.mBaseShadowMask.mRt;
		byte[] mask = mMaskData.mBaseShadowMask.mMask;
		int width = rt.width();
		int height = rt.height();
		int[] pix_base = new int[width*height];
		int[] pix_buf = new int[width*height];
		// restore eye region of makeup image from base image
		Canvas cvs = new Canvas(bmp_makeup);
		// Source and target rects are equal, so the copy is 1:1 with no scaling.
		cvs.drawBitmap(bmp_base, rt_eye, rt_eye, null);
		// get base image pix
		bmp_base.getPixels(pix_base, 0, width, rt.left, rt.top, width, height);
		// get buffer pix
		bmp_makeup.getPixels(pix_buf, 0, width, rt.left, rt.top, width, height);
		// add makeup
		imagepro.alphaBlendingGD(pix_base, pix_buf, mask, width, height, alpha, color);
		// set to makeup bitmap
		bmp_makeup.setPixels(pix_buf, 0, width, rt.left, rt.top, width, height);
		pix_base = null;
		pix_buf = null;
		System.gc();
	}
	void applySmallShadow(int color, float alpha)
	{
		Rect rt = mMaskData.mPointShadowMask.mRt;
		byte[] mask = mMaskData.mPointShadowMask.mMask;
		int width = rt.width();
		int height = rt.height();
		int[] pix_base = new int[width*height];
		// get makeup image pix
		bmp_makeup.getPixels(pix_base, 0, width, rt.left, rt.top, width, height);
		// add makeup
		imagepro.alphaBlendingGD(pix_base, null, mask, width, height, alpha, color);
		// set to makeup bitmap
		bmp_makeup.setPixels(pix_base, 0, width, rt.left, rt.top, width, height);
		pix_base = null;
		System.gc();
	}
	void applyEyeLiner(int color, float alpha)
	{
		Rect rt = mMaskData.mEyeOnLineMask.mRt;
		byte[] mask = mMaskData.mEyeOnLineMask.mMask;
		int width = rt.width();
		int height = rt.height();
		int[] pix_base = new int[width*height];
		// get makeup image pix
		bmp_makeup.getPixels(pix_base, 0, width, rt.left, rt.top, width, height);
		// add makeup
		imagepro.alphaBlendingGD(pix_base, null, mask, width, height, alpha, color);
		// set to makeup bitmap
		bmp_makeup.setPixels(pix_base, 0, width, rt.left, rt.top, width, height);
		pix_base = null;
		System.gc();
	}
	/**
	 * Same two-buffer pattern as large shadow, but without resetting the eye region first.
	 */
	void applyUnderEyeLiner(int color, float alpha)
	{
		Rect rt = mMaskData.mEyeUnderLineMask.mRt;
		byte[] mask = mMaskData.mEyeUnderLineMask.mMask;
		int width = rt.width();
		int height = rt.height();
		int[] pix_base = new int[width*height];
		int[] pix_buf = new int[width*height];
		// get base image pix
		bmp_base.getPixels(pix_base, 0, width, rt.left, rt.top, width, height);
		// get buffer pix
		bmp_makeup.getPixels(pix_buf, 0, width, rt.left, rt.top, width, height);
		// add makeup
		imagepro.alphaBlendingGD(pix_base, pix_buf, mask, width, height, alpha, color);
		// set to makeup bitmap
		bmp_makeup.setPixels(pix_buf, 0, width, rt.left, rt.top, width, height);
		pix_base = null;
		pix_buf = null;
		System.gc();
	}
	/**
	 * index picks one of the two mascara masks loaded from mascaral_mask.dat and
	 * mascarar_mask.dat; any value other than 0 or 1 throws ArrayIndexOutOfBoundsException.
	 */
	void applyMascara(int color, float alpha, int index)
	{
		Rect rt = mMaskData.mMascaraMask[index].mRt;
		byte[] mask = mMaskData.mMascaraMask[index].mMask;
		int width = rt.width();
		int height = rt.height();
		int[] pix_base = new int[width*height];
		// get makeup image pix
		bmp_makeup.getPixels(pix_base, 0, width, rt.left, rt.top, width, height);
		// add makeup
		imagepro.alphaBlendingGD(pix_base, null, mask, width, height, alpha, color);
		// set to makeup bitmap
		bmp_makeup.setPixels(pix_base, 0, width, rt.left, rt.top, width, height);
		pix_base = null;
		System.gc();
	}
	
	/**
	 * Foundation resets the whole image, so every active layer is redrawn in this order: cheek,
	 * snapshot into bmp_base, lips, then eye layers.
	 */
	void makeupFoundation(int color, float alpha)
	{
		// save makeup information
		makeup_clr[0] = color;
		makeup_alpha[0] = alpha;
		// product foundation
		applyFoundation(color, alpha);
		// product cheek
		if(makeup_alpha[1] > 0)
		{
			applyCheek(makeup_clr[1], makeup_alpha[1]);
		}
		// copy makeup image to base buffer
        Canvas cvs = new Canvas(bmp_base);
        cvs.drawBitmap(bmp_makeup, 0, 0, null);
		// product lipstick
		if(makeup_alpha[2] > 0)
		{
			applyLipStick(makeup_clr[2], makeup_alpha[2]);
		}
		if(makeup_alpha[3] > 0)
		{
			applyLipLiner(makeup_clr[3], makeup_alpha[3]);
		}
		// others
		if(makeup_alpha[4] > 0)
		{
			applyLargeShadow(makeup_clr[4], makeup_alpha[4]);
		}
    	if(makeup_alpha[5] > 0)
    	{
    		applySmallShadow(makeup_clr[5], makeup_alpha[5]);
    	}
		// Eye layers go eyebrow, mascara, then liners last, the same order the other makeup
		// methods use.
		if(makeup_alpha[9] > 0)
		{
			applyEyebrow(makeup_clr[9], makeup_alpha[9]);
		}
		if(makeup_alpha[8] > 0)
		{
			applyMascara(makeup_clr[8], makeup_alpha[8], 0);
			applyMascara(makeup_clr[8], makeup_alpha[8], 1);
		}
    	if(makeup_alpha[6] > 0)
    	{
    		applyEyeLiner(makeup_clr[6], makeup_alpha[6]);
    	}
		if(makeup_alpha[7] > 0)
		{
			applyUnderEyeLiner(makeup_clr[7], makeup_alpha[7]);
		}
	}
	/**
	 * Same full redraw as makeupFoundation, because cheek is part of bmp_base and everything after
	 * it must be rebuilt.
	 */
	void makeupCheek(int color, float alpha)
	{
		// save makeup information
		makeup_clr[1] = color;
		makeup_alpha[1] = alpha;
		// product foundation
		applyFoundation(makeup_clr[0], makeup_alpha[0]);
		// product cheek
		if(makeup_alpha[1] > 0)
		{
			applyCheek(makeup_clr[1], makeup_alpha[1]);
		}
		// copy makeup image to base buffer
        Canvas cvs = new Canvas(bmp_base);
        cvs.drawBitmap(bmp_makeup, 0, 0, null);
		// product lipstick
		if(makeup_alpha[2] > 0)
		{
			applyLipStick(makeup_clr[2], makeup_alpha[2]);
		}
		if(makeup_alpha[3] > 0)
		{
			applyLipLiner(makeup_clr[3], makeup_alpha[3]);
		}
		// others
		if(makeup_alpha[4] > 0)
		{
			applyLargeShadow(makeup_clr[4], makeup_alpha[4]);
		}
    	if(makeup_alpha[5] > 0)
    	{
    		applySmallShadow(makeup_clr[5], makeup_alpha[5]);
    	}
		if(makeup_alpha[9] > 0)
		{
			applyEyebrow(makeup_clr[9], makeup_alpha[9]);
		}
		if(makeup_alpha[8] > 0)
		{
			applyMascara(makeup_clr[8], makeup_alpha[8], 0);
			applyMascara(makeup_clr[8], makeup_alpha[8], 1);
		}
    	if(makeup_alpha[6] > 0)
    	{
    		applyEyeLiner(makeup_clr[6], makeup_alpha[6]);
    	}
		if(makeup_alpha[7] > 0)
		{
			applyUnderEyeLiner(makeup_clr[7], makeup_alpha[7]);
		}
	}
	/**
	 * Lipstick repaints the lip rect from bmp_base, so lip liner has to be drawn on top again.
	 */
	void makeupLipStick(int color, float alpha)
	{
		// save makeup information
		makeup_clr[2] = color;
		makeup_alpha[2] = alpha;
		// product lipstick
		applyLipStick(color, alpha);
		// product liplineer
		if(makeup_alpha[3] > 0)
		{
			applyLipLiner(makeup_clr[3], makeup_alpha[3]);
		}
	}
	void makeupLipLiner(int color, float alpha)
	{
		// save makeup information
		makeup_clr[3] = color;
		makeup_alpha[3] = alpha;
		// product lipstick
		applyLipStick(makeup_clr[2], makeup_alpha[2]);
		// product liplineer
		if(makeup_alpha[3] > 0)
		{
			applyLipLiner(color, alpha);
		}
	}
	/**
	 * Large shadow resets rt_eye, so every other eye layer is redrawn after it.
	 */
	void makeupLargeShadow(int color, float alpha)
	{
		// save makeup information
		makeup_clr[4] = color;
		makeup_alpha[4] = alpha;
		// product large shadow
		applyLargeShadow(color, alpha);
		// product small shadow
		if(makeup_alpha[5] > 0)
		{
			applySmallShadow(makeup_clr[5], makeup_alpha[5]);
		}
    	// product eyebrow
		if(makeup_alpha[9] > 0)
		{
			applyEyebrow(makeup_clr[9], makeup_alpha[9]);
		}
		// product mascara
		if(makeup_alpha[8] > 0)
		{
			applyMascara(makeup_clr[8], makeup_alpha[8], 0);
			applyMascara(makeup_clr[8], makeup_alpha[8], 1);
		}
		// product eyeliner
		if(makeup_alpha[6] > 0)
		{
			applyEyeLiner(makeup_clr[6], makeup_alpha[6]);
		}
		if(makeup_alpha[7] > 0)
		{
			applyUnderEyeLiner(makeup_clr[7], makeup_alpha[7]);
		}
	}
	void makeupSmallShadow(int color, float alpha)
	{
		// save makeup information
		makeup_clr[5] = color;
		makeup_alpha[5] = alpha;
		// product large shadow
		applyLargeShadow(makeup_clr[4], makeup_alpha[4]);
		// product small shadow
		if(makeup_alpha[5] > 0)
		{
			applySmallShadow(color, alpha);
		}
    	// product eyebrow
		if(makeup_alpha[9] > 0)
		{
			applyEyebrow(makeup_clr[9], makeup_alpha[9]);
		}
		// product mascara
		if(makeup_alpha[8] > 0)
		{
			applyMascara(makeup_clr[8], makeup_alpha[8], 0);
			applyMascara(makeup_clr[8], makeup_alpha[8], 1);
		}
		// product eyeliner
		if(makeup_alpha[6] > 0)
		{
			applyEyeLiner(makeup_clr[6], makeup_alpha[6]);
		}
		if(makeup_alpha[7] > 0)
		{
			applyUnderEyeLiner(makeup_clr[7], makeup_alpha[7]);
		}
	}
	void makeupEyeLiner(int color, float alpha)
	{
		// save makeup information
		makeup_clr[6] = color;
		makeup_alpha[6] = alpha;
		// product large shadow
		applyLargeShadow(makeup_clr[4], makeup_alpha[4]);
		// product small shadow
		if(makeup_alpha[5] > 0)
		{
			applySmallShadow(makeup_clr[5], makeup_alpha[5]);
		}
    	// product eyebrow
		if(makeup_alpha[9] > 0)
		{
			applyEyebrow(makeup_clr[9], makeup_alpha[9]);
		}
		// product mascara
		if(makeup_alpha[8] > 0)
		{
			applyMascara(makeup_clr[8], makeup_alpha[8], 0);
			applyMascara(makeup_clr[8], makeup_alpha[8], 1);
		}
		// product eyeliner
		if(makeup_alpha[6] > 0)
		{
			applyEyeLiner(makeup_clr[6], makeup_alpha[6]);
		}
		if(makeup_alpha[7] > 0)
		{
			applyUnderEyeLiner(makeup_clr[7], makeup_alpha[7]);
		}
	}
	/**
	 * Only under eyeliner is redrawn, since it is the last layer in every redraw order.
	 */
	void makeupUnderEyeLiner(int color, float alpha)
	{
		// save makeup information
		makeup_clr[7] = color;
		makeup_alpha[7] = alpha;
		// product undereyeliner
		applyUnderEyeLiner(color, alpha);
	}
	void makeupMascara(int color, float alpha)
	{
		// save makeup information
		makeup_clr[8] = color;
		makeup_alpha[8] = alpha;
		// product large shadow
		applyLargeShadow(makeup_clr[4], makeup_alpha[4]);
		// product small shadow
		if(makeup_alpha[5] > 0)
		{
			applySmallShadow(makeup_clr[5], makeup_alpha[5]);
		}
    	// product eyebrow
		if(makeup_alpha[9] > 0)
		{
			applyEyebrow(makeup_clr[9], makeup_alpha[9]);
		}
		// product mascara
		if(makeup_alpha[8] > 0)
		{
			applyMascara(makeup_clr[8], makeup_alpha[8], 0);
			applyMascara(makeup_clr[8], makeup_alpha[8], 1);
		}
		// product eyeliner
		if(makeup_alpha[6] > 0)
		{
			applyEyeLiner(makeup_clr[6], makeup_alpha[6]);
		}
		if(makeup_alpha[7] > 0)
		{
			applyUnderEyeLiner(makeup_clr[7], makeup_alpha[7]);
		}
	}
	void makeupEyebrow(int color, float alpha)
	{
		// save makeup information
		makeup_clr[9] = color;
		makeup_alpha[9] = alpha;
		// product large shadow
		applyLargeShadow(makeup_clr[4], makeup_alpha[4]);
		// product small shadow
		if(makeup_alpha[5] > 0)
		{
			applySmallShadow(makeup_clr[5], makeup_alpha[5]);
		}
    	// product eyebrow
		if(makeup_alpha[9] > 0)
		{
			applyEyebrow(makeup_clr[9], makeup_alpha[9]);
		}
		// product mascara
		if(makeup_alpha[8] > 0)
		{
			applyMascara(makeup_clr[8], makeup_alpha[8], 0);
			applyMascara(makeup_clr[8], makeup_alpha[8], 1);
		}
		// product eyeliner
		if(makeup_alpha[6] > 0)
		{
			applyEyeLiner(makeup_clr[6], makeup_alpha[6]);
		}
		if(makeup_alpha[7] > 0)
		{
			applyUnderEyeLiner(makeup_clr[7], makeup_alpha[7]);
		}
	}

	/**
	 * Drawn at 0,0 with no scaling. Does nothing before loadMasks or after release.
	 */
	public void drawMakeup(Canvas can, Paint pnt)
	{
		if(bmp_makeup != null)
		{
			can.drawBitmap(bmp_makeup, 0, 0, pnt);
		}
	}
	public void drawPicture(Canvas can, Paint pnt)
	{
		if(bmp_origin != null)
		{
			can.drawBitmap(bmp_origin, 0, 0, pnt);
		}
	}
	
	/**
	 * Leaves mMaskData null, so loadMasks can't be called on this instance again.
	 */
	public void release()
	{
		if(bmp_origin != null)
		{
			bmp_origin.recycle();
			bmp_origin = null;
		}
		if(bmp_base != null)
		{
			bmp_base.recycle();
			bmp_base = null;
		}
		if(bmp_makeup != null)
		{
			bmp_makeup = null;
		}
		if(mMaskData != null)
		{
			mMaskData.release();
			mMaskData = null;
		}
		System.gc();
	}
	public Makeup()
	{
	}
}
