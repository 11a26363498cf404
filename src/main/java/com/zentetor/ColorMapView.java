/*
 * Shows a colour-map image stretched over the whole view, with a cursor bitmap drawn on top, and
 * picks colours from it. getColor scales a view position to a map pixel, stores it as the cursor
 * position and schedules a redraw, where onDraw centres the cursor. Both bitmaps must be set
 * before the view draws.
 */
package com.zentetor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class ColorMapView extends View{
	
	/////////////////// Constructors ///////////////////////
	public ColorMapView(Context context, AttributeSet attrs){
		super(context, attrs);
	}
	/////////////////////// Members ////////////////////////
	Bitmap mMapBmp;
	Bitmap mCursorBmp;
	int x, y;
	
	/////////////////// Methods ///////////////////////
	public void setColorMapBmp(int drawableId){
		mMapBmp = BitmapFactory.decodeResource(getResources(), drawableId);
		postInvalidate();
	}
	public void setCursor(Bitmap bmp){
		mCursorBmp = Bitmap.createBitmap(bmp);
	}
	// colour of the map under (x, y) of the view, 0 outside it
	public int getColor(int x, int y){
		int clr = 0;
		int w = getWidth();
		int h = getHeight();
		if(x>=0&&y>=0&&x<w&&y<h){
			this.x = x;
			this.y = y;
			postInvalidate();
			// Scales view coordinates to bitmap coordinates, multiplying before dividing so
			// integer division keeps precision; e.g. a 200-wide view over a 100-wide map turns
			// x=150 into 150*100/200=75.
			clr = mMapBmp.getPixel(x*mMapBmp.getWidth()/w, y*mMapBmp.getHeight()/h);
		}
		return clr;
	}
	
	@Override
	protected void onDraw(Canvas canvas){
		super.onDraw(canvas);
		// Draw Map fitted to the view
		Rect rc = new Rect(0, 0, getWidth(), getHeight());
		canvas.drawBitmap(mMapBmp, null, rc, null);
		// Draw Cursor
		canvas.drawBitmap(mCursorBmp, x-mCursorBmp.getWidth()/2.0f, y-mCursorBmp.getHeight()/2.0f, null);
	}
}
