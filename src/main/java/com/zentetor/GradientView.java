/*
 * Draws a horizontal gradient from a chosen start color to an end color, black by default, with
 * top and bottom cursors marking a picked column, and reads colors back from the pixels it drew.
 * The gradient is rendered into an offscreen ARGB bitmap, created on first draw at the view's size
 * and used by both onDraw and the getColor methods, so getColor must not be called before the
 * first draw. The last picked x, y stays in fields so getColor() can re-read the shade after the
 * start color changes.
 */
package com.zentetor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

public class GradientView extends View{
	
	/////////////////// Constructors ///////////////////////
	public GradientView(Context context){
		super(context);
	}
	public GradientView(Context context, AttributeSet attrs){
		super(context, attrs);
	}
	/////////////////////// Members ////////////////////////
	Bitmap mGradBmp = null;
	int start_clr;
	int end_clr = 0xFF000000;
	int x, y;
	Bitmap mTopCursorBmp;
	Bitmap mBottomCursorBmp;
	
	/////////////////// Methods ///////////////////////
	public void setColor(int clr){
		start_clr = clr;
		// the gradient at once: getColor() reads it before the next draw
		if(mGradBmp!=null){
			Paint paint = new Paint();
			paint.setShader(new LinearGradient(0,0, mGradBmp.getWidth(),0, start_clr, end_clr, Shader.TileMode.CLAMP));
			new Canvas(mGradBmp).drawPaint(paint);
		}
		postInvalidate();
	}
	public void setEndColor(int clr){
		end_clr = clr;
		postInvalidate();
	}
	/**
	 * Only in-bounds touches move the cursor and return a color; outside the view the old position
	 * is kept and 0 comes back, which callers treat as no selection.
	 */
	public int getColor(int x, int y){
		int clr = 0;
		int w = getWidth();
		int h = getHeight();
		if(x>=0&&y>=0&&x<w&&y<h){
			this.x = x;
			this.y = y;
			postInvalidate();
			clr = mGradBmp.getPixel(x, y);
		}
		return clr;
	}
	public int getColor(){
		return mGradBmp.getPixel(x, y);
	}
	public void setCursor(Bitmap top_bmp, Bitmap bottom_bmp){
		mTopCursorBmp = Bitmap.createBitmap(top_bmp);
		mBottomCursorBmp = Bitmap.createBitmap(bottom_bmp);
	}
	
	@Override
	protected void onDraw(Canvas canvas){
		super.onDraw(canvas);
		int width = getWidth();
		int height = getHeight();
		// The bitmap is made once, at the size the view has on its first draw.
		if(mGradBmp==null)
			mGradBmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		LinearGradient grad= new LinearGradient(0,0, width,0,
				start_clr, end_clr, Shader.TileMode.CLAMP);
		Paint paint = new Paint();
		paint.setShader(grad);
		// Draw Gradient
		Rect rc = new Rect(0, 0, width, height);
		Canvas cvGradient = new Canvas();
		cvGradient.setBitmap(mGradBmp);
		// Repaints the gradient on every draw so a new end color takes effect, since setEndColor
		// does not touch the bitmap.
		cvGradient.drawRect(rc, paint);
		canvas.drawBitmap(mGradBmp, 0, 0, paint);
		// Draw Cursor
		canvas.drawBitmap(mTopCursorBmp, x-mBottomCursorBmp.getWidth()/2.0f, 0, null);
		canvas.drawBitmap(mBottomCursorBmp, x-mBottomCursorBmp.getWidth()/2.0f, height-mBottomCursorBmp.getHeight(), null);
		// Draw Rectangle Boundary
		Rect rc1 = new Rect(0, 0, width-1, height-1);
		paint.reset();
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(0xFFCCCCCC);
		canvas.drawRect(rc1, paint);
	}
}
