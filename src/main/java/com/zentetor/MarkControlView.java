/*
 * Shows the makeup mask's control layer on a canvas transformed by one matrix, and turns touches
 * either into pan and pinch zoom of that matrix or into edits of a selected point in image
 * coordinates. The scroll flag picks the touch mode. In pan mode every event rebuilds the matrix
 * from a saved copy, then matrixTuning clamps it and keeps the last accepted matrix in
 * savedMatrix2. The first layout sizes the landmarks and fits the image, and onDraw draws with the
 * same matrix that touches are mapped back through.
 */
package com.zentetor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;

public class MarkControlView extends View implements OnTouchListener
{
    /**
     * Offsets subtracted from the matrix translation when touches are mapped to image coordinates
     * in point-edit mode.
     */
    int left;
    int top;
    
	MakeupMask makeupMask = new MakeupMask();
    
    boolean scroll = true;
    
    private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;

    /**
     * Current image-to-screen transform; savedMatrix holds it at gesture start so each move
     * applies a total delta, and savedMatrix2 holds the last bounded result that an over-zoom
     * reverts to.
     */
    private Matrix matrix = new Matrix();
	private Matrix savedMatrix = new Matrix();
	private Matrix savedMatrix2 = new Matrix();

	private int mode = NONE;
	private PointF start = new PointF(); 
	private PointF mid = new PointF();
	/**
	 * Finger spacing when the pinch began; the zoom factor is the current spacing divided by it.
	 */
	private float oldDist = 1f;
    
	/**
	 * Scale that fits the whole image, set by setImageFit; zoom is capped at min_ratio plus
	 * max_ratio.
	 */
	private float min_ratio = 1.0f;
	private float max_ratio = 2.0f;
	
	/**
	 * Last touch position in image coordinates, used to turn each move into a whole-pixel delta
	 * for the selected point.
	 */
	Point target_pt = new Point(0, 0);
    
	boolean first = true;
    
    Paint paint;
    
    public MarkControlView(Context context, AttributeSet attrs) 
    {
        super(context, attrs);

        this.setOnTouchListener(this);
        
        scroll = true;
        
        paint = new Paint(Paint.FILTER_BITMAP_FLAG);

        paint.setDither(false);
    }

    @Override
    protected void onDraw(Canvas canvas) 
    {
        // Save and restore keep the matrix from affecting later drawing on this canvas.
        canvas.save();
        canvas.setMatrix(matrix); 
        makeupMask.drawControl(canvas, paint);
        canvas.restore();
    }
    
    //영상을 입력받았을 때 중간에 놓이게 하기 위함
    public void setImageFit()
    {
    	// Fits only while the bitmap is live; the view size is only meaningful after layout, which
    	// is why onLayout calls this.
    	if(makeupMask.mImage.isRecycled() != true){
        	//현재 들어온 영상과 스크린 크기 차이처리(영상 가운데 놓기 위함)
        	float m_arr[] = new float[ 9 ];
    		matrix.getValues(m_arr);

        	int iWidth = makeupMask.mImage.getWidth();
        	int iHeight = makeupMask.mImage.getHeight();

    		int nWidth = this.getWidth();
    		int nHeight = this.getHeight();

    		// The smaller ratio makes the image fit both ways; e.g. a 1080x1920 view and a
    		// 540x1080 image give 2.0 and about 1.78, so min_ratio is about 1.78.
    		float fScaleX = (float) nWidth / iWidth;
    		float fScaleY = (float) nHeight / iHeight;
    		
    		// fit the whole image inside the view
    		if(fScaleX < fScaleY ){
    			min_ratio = fScaleX;
    		}else {
    			min_ratio = fScaleY;
    		}
    		
    		m_arr[Matrix.MTRANS_X] = 0;               //x의 추이
    		m_arr[Matrix.MTRANS_Y] = 0;               //y의 추이
    		m_arr[Matrix.MSCALE_X] = min_ratio;             //x의 스케일
    		m_arr[Matrix.MSCALE_Y] = min_ratio;             //y의 스케일
    		
    		// Scaled size rounded to the nearest pixel; in the example ow is 960 and oh 1920, so x
    		// translation becomes 540 - 480 = 60 and y stays 0.
    		int ow = (int) (iWidth * m_arr[Matrix.MSCALE_X] + 0.5f);
    		int oh = (int) (iHeight * m_arr[Matrix.MSCALE_Y] + 0.5f);

    		// m_arr => 0: x scale, 4: y scale
    		// m_arr => 2: x trans, 5: y trans
    		// image translate
    		
    		if(ow < nWidth) 
    			m_arr[Matrix.MTRANS_X] = (nWidth / 2.0f) - (ow / 2.0f);
    		if(oh < nHeight) 
    			m_arr[Matrix.MTRANS_Y] = (nHeight / 2.0f) - (oh / 2.0f);
    		
    		matrix.setValues(m_arr);
    	}
    }
    
    /**
     * Bounds the matrix after each touch: clamps translation so the image covers the view edges,
     * reverts to savedMatrix2 when a scale exceeds the cap, snaps to min_ratio when below it, then
     * centers any side smaller than the view.
     */
    private void matrixTuning(Matrix matrix, View view) 
	{

		float m_arr[] = new float[ 9 ];
		matrix.getValues(m_arr);

		float savedArr[] = new float[ 9 ];
		savedMatrix2.getValues(savedArr);

		// m_arr => 0: x scale, 4: y scale
		// m_arr => 2: x trans, 5: y trans

		int vw = view.getWidth();
		int vh = view.getHeight();
		int l = this.getLeft();
		int t = this.getTop();

		int iWidth = makeupMask.mImage.getWidth();
    	int iHeight = makeupMask.mImage.getHeight();

		int ow = (int) (iWidth * m_arr[Matrix.MSCALE_X] + 0.5f);
		int oh = (int) (iHeight * m_arr[Matrix.MSCALE_Y] + 0.5f);

		// image boundary process
		if(m_arr[Matrix.MTRANS_X] < (vw - ow)) 
			m_arr[Matrix.MTRANS_X] = (vw - ow) + l;
		if(m_arr[Matrix.MTRANS_Y] < (vh - oh)) 
			m_arr[Matrix.MTRANS_Y] = (vh - oh) + t;
		
		// A positive translation would leave a gap at the left or top, so it is pinned to the
		// view's own offset.
		if(m_arr[Matrix.MTRANS_X] > 0) 
			m_arr[Matrix.MTRANS_X] = l;
		if(m_arr[Matrix.MTRANS_Y] > 0) 
			m_arr[Matrix.MTRANS_Y] = t;
		
		// scale bound check process
		if(m_arr[Matrix.MSCALE_X] > (min_ratio + max_ratio) || m_arr[Matrix.MSCALE_Y] > (min_ratio + max_ratio) ) {
			// Over the cap, scale and translation both return to the last accepted matrix, so a
			// pinch stops growing; e.g. min_ratio 1.78 caps scale at 3.78.
			m_arr[Matrix.MSCALE_X] = savedArr[Matrix.MSCALE_X];
			m_arr[Matrix.MSCALE_Y] = savedArr[Matrix.MSCALE_Y];
			m_arr[Matrix.MTRANS_X] = savedArr[Matrix.MTRANS_X];
			m_arr[Matrix.MTRANS_Y] = savedArr[Matrix.MTRANS_Y];
		}
		
		// Below the fit scale the image snaps back to exactly the fit scale at the view's offset.
		if(m_arr[Matrix.MSCALE_X] < (min_ratio) || m_arr[Matrix.MSCALE_Y] < (min_ratio) ) {
			m_arr[Matrix.MSCALE_X] = min_ratio;
			m_arr[Matrix.MSCALE_Y] = min_ratio;
			m_arr[Matrix.MTRANS_X] = l;
			m_arr[Matrix.MTRANS_Y] = t;
		}

		// image over layout screen boundary process or image transform -> recompute process
		ow = (int) (iWidth * m_arr[Matrix.MSCALE_X] + 0.5f);
		oh = (int) (iHeight * m_arr[Matrix.MSCALE_Y] + 0.5f);

		// Centering runs last so it overrides the edge clamps for any side that fits inside the
		// view.
		if(ow < vw) 
			m_arr[Matrix.MTRANS_X] = (vw / 2.0f) - (ow / 2.0f);
		if(oh < vh) 
			m_arr[Matrix.MTRANS_Y] = (vh / 2.0f) - (oh / 2.0f);

		matrix.setValues(m_arr);
		// Stored as the fallback for the next over-zoom.
		savedMatrix2.set(matrix);
	}
    
	@Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) 
    {
		super.onLayout(changed, left, top, right, bottom);
		// Runs only once, at the first layout, when the view's final size is known.
		if(first == true) {
			first = false;
			
			makeupMask.setLandMark(right - left, bottom - top);
			setImageFit();
		}
    }
	
    /**
     * Distance between the first two pointers; callers use it only once a second finger is down.
     */
    private float spacing(MotionEvent event) 
	{
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}

	/**
	 * Pinch center, stored so every zoom move scales about where the second finger landed.
	 */
	private void midPoint(PointF point, MotionEvent event) 
	{
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	public boolean onTouch(View v, MotionEvent e) 
	{
		float x = e.getX();
		float y = e.getY();
		// Masking drops the pointer index so second-finger down and up match their cases.
		int action = e.getAction() & MotionEvent.ACTION_MASK;
		
        if(scroll == true)
        {
			switch (action) 
			{
			case MotionEvent.ACTION_DOWN:
				// Gestures restart from a snapshot, so each move applies the total offset from
				// start rather than an accumulated one.
				savedMatrix.set(matrix);
				start.set(x, y);
				mode = DRAG;
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				oldDist = spacing(e);
				// Fingers closer than 10 pixels start no zoom, which keeps the later division by
				// oldDist away from tiny values.
				if (oldDist > 10f) {
					savedMatrix.set(matrix);
					midPoint(mid, e);
					mode = ZOOM;
				}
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
					float newDist = spacing(e);
					if (newDist > 10f) {
						matrix.set(savedMatrix);
						// E.g. fingers 100 px apart at start and 150 now give scale 1.5 about mid.
						float scale = (newDist / oldDist);
						matrix.postScale(scale, scale, mid.x, mid.y);
					}
				}
				break;
			}
			// Clamping runs after every event, including down and up.
			matrixTuning(matrix, v);
			postInvalidate();
        }//if scroll
        else
        {
        	// map the touch position into image coordinates
        	float pt[] = new float[9];
        	matrix.getValues(pt);
        	// Undoes the view transform; e.g. translation 60, scale 2, left 0 and touch x 260 give
        	// image x (260 - 60) / 2 = 100.
        	x -= (pt[Matrix.MTRANS_X] - this.left);
        	y -= (pt[Matrix.MTRANS_Y] - this.top);
        	x /= pt[Matrix.MSCALE_X];
        	y /= pt[Matrix.MSCALE_Y]; 		
            switch(action) {
	        case MotionEvent.ACTION_DOWN:
	        	// A hit on a point selects it and redraws; otherwise the position is still tracked
	        	// when a selection is already active.
	        	if(makeupMask.setTargetPoint((int)x, (int)y) == true){
	        		target_pt.x = (int)x;
	        		target_pt.y = (int)y;
	        		postInvalidate();
	        	} else {
	        		if(makeupMask.isTargetPoint() == true){
	        			target_pt.x = (int)x;
	        			target_pt.y = (int)y;
	        		}
	        	}
	            break;
	        case MotionEvent.ACTION_UP:
	            break;
	        case MotionEvent.ACTION_MOVE:
	        	if(makeupMask.isTargetPoint() == true){
	        		// Deltas are whole pixels and target_pt advances by exactly them, so
	        		// moveTargetPoint receives incremental steps from the last position.
	        		int dx = (int)(x - target_pt.x);
	        		int dy = (int)(y - target_pt.y);
	        		
	        		target_pt.x += dx;
	        		target_pt.y += dy;
	        		
	        		makeupMask.moveTargetPoint(dx, dy);
	        		postInvalidate();
	        	}
	            break;
            }    
        }//else
		// Consuming every event keeps the rest of the gesture coming to this listener.
		return true;
	}
	
    public void setScroll(boolean flag)
	{
		scroll = flag;
	}
	
}
