/*
 * Holds one mask per makeup region for the renderer to blend through. The constructor creates
 * every mask object up front, so each can be loaded into in place. release frees them all and
 * nulls the fields, after which the holder is unusable.
 */
package com.zentetor;

class MakeupMaskData
{
	public Mask1Data mFaceMask;
	public Mask1Data mCheekMask;
	/**
	 * The only two-mask entry; lipstick blending reads both its masks.
	 */
	public Mask2Data mLipMask;
	public Mask1Data mLipLineMask;
	public Mask1Data mEyeOnLineMask;
	public Mask1Data mEyeUnderLineMask;
	public Mask1Data mBaseShadowMask;
	public Mask1Data mPointShadowMask;
	/**
	 * Two entries, indexed 0 and 1 by mascara blending.
	 */
	public Mask1Data[] mMascaraMask;
	public Mask1Data mEyebrowMask;
	
	public MakeupMaskData()
	{
		mFaceMask = new Mask1Data();
		mCheekMask = new Mask1Data();
		mLipMask = new Mask2Data();
		mLipLineMask = new Mask1Data();
		mEyeOnLineMask = new Mask1Data();
		mEyeUnderLineMask = new Mask1Data();
		mBaseShadowMask = new Mask1Data();
		mPointShadowMask = new Mask1Data();
		
		mMascaraMask = new Mask1Data[2];
		mMascaraMask[0] = new Mask1Data();
		mMascaraMask[1] = new Mask1Data();
		mEyebrowMask = new Mask1Data();
	}
	
	/**
	 * Each field is nulled after its release, so a second call skips everything and does nothing.
	 */
	public void release()
	{
		if(mFaceMask != null)
	    {
	    	mFaceMask.release();
	    	mFaceMask = null;
	    }
		if(mCheekMask != null)
	    {
	    	mCheekMask.release();
	    	mCheekMask = null;
	    }
		if(mLipMask != null)
	    {
			mLipMask.release();
			mLipMask = null;
	    }
		if(mLipLineMask != null)
	    {
			mLipLineMask.release();
			mLipLineMask = null;
	    }
		if(mEyeOnLineMask != null)
	    {
			mEyeOnLineMask.release();
			mEyeOnLineMask = null;
	    }
		if(mEyeUnderLineMask != null)
	    {
			mEyeUnderLineMask.release();
			mEyeUnderLineMask = null;
	    }
		if(mBaseShadowMask != null)
	    {
			mBaseShadowMask.release();
			mBaseShadowMask = null;
	    }
		if(mPointShadowMask != null)
	    {
			mPointShadowMask.release();
			mPointShadowMask = null;
	    }
		if(mMascaraMask != null)
	    {
			if(mMascaraMask[0] != null)
			{
				mMascaraMask[0].release();
				mMascaraMask[0] = null;
			}
			if(mMascaraMask[1] != null)
			{
				mMascaraMask[1].release();
				mMascaraMask[1] = null;
			}
			// Cleared only after both entries are released.
			mMascaraMask = null;
	    }
		if(mEyebrowMask != null)
	    {
			mEyebrowMask.release();
			mEyebrowMask = null;
	    }
	}
}
