/*
 * Colour swatch view that keeps the last background colour it was given so callers can read it
 * back.
 */
package com.zentetor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class ColorView extends View{
	
	/////////////////// Constructors ///////////////////////
	public ColorView(Context context, AttributeSet attrs){
		super(context, attrs);
	}
	/////////////////////// Members ////////////////////////
	int mColor;
	
	/////////////////// Methods ///////////////////////
	@Override
	public void setBackgroundColor(int clr){
		// Stored before delegating, so getBackgroundColor returns exactly this value.
		mColor = clr;
		super.setBackgroundColor(clr);
	}
	public int getBackgroundColor(){
		return mColor;
	}
}
