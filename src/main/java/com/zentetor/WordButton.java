package com.zentetor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageButton;

// An ImageButton that writes its content description over its image, so that a button whose art is a stand-in still says what it does
public class WordButton extends ImageButton{
	
	/////////////////// Constructors ///////////////////////
	public WordButton(Context context, AttributeSet attrs){
		super(context, attrs);
		// With no content description, String.valueOf gives the text "null".
		word = String.valueOf(getContentDescription());
		paint.setAntiAlias(true);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
		// The minimum size fits the word at 14 sp plus the padding.
		setMinimumWidth((int)paint.measureText(word) + getPaddingLeft() + getPaddingRight());
		setMinimumHeight((int)(paint.descent() - paint.ascent()) + getPaddingTop() + getPaddingBottom());
	}
	/////////////////////// Members ////////////////////////
	String word;
	Paint paint = new Paint();
	
	/////////////////// Methods ///////////////////////
	@Override
	protected void onDraw(Canvas canvas){
		super.onDraw(canvas);
		// The ascent is negative, so this baseline centres the text. For a height of 48, ascent
		// -14 and descent 4, the baseline is (48 + 14 - 4) / 2 = 29.
		canvas.drawText(word, getWidth()/2.0f, (getHeight() - paint.ascent() - paint.descent())/2.0f, paint);
	}
}
