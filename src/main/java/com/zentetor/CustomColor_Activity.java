/*
 * Lets the user pick a custom color for a product: touching the color map sets the gradient's
 * start color, touching the gradient picks a shade between that color and its end color, and the
 * pick is shown in a swatch with RGB and HSV readouts. OK returns the swatch color to the caller
 * under the color extra, Prev returns a cancel result, and the product color button just finishes.
 * The touch handlers use gradient and swatch fields assigned later in onCreate, which works
 * because touches are delivered only after onCreate returns.
 */
package com.zentetor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

public class CustomColor_Activity extends Activity{
	
	public void onCreate(Bundle icicle){
		
		setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);
		super.onCreate(icicle);
		setContentView(R.layout.custom_color);

		Intent intent = getIntent();
		// -1 is the fallback when no product id extra was passed; Product.Name is indexed with it
		// just below, so callers must supply a valid id.
		product_id = intent.getIntExtra(Extra_Name.PRODUCT_ID, -1);
		tvH = (TextView)findViewById(R.id.TextViewH);
		tvS = (TextView)findViewById(R.id.TextViewS);
		tvV = (TextView)findViewById(R.id.TextViewV);
		tvR = (TextView)findViewById(R.id.TextViewR);
		tvG = (TextView)findViewById(R.id.TextViewG);
		tvB = (TextView)findViewById(R.id.TextViewB);
		// Product
		TextView tvProduct = (TextView)findViewById(R.id.TextViewProduct);
		tvProduct.setText(Product.Name[product_id] + " :");
		// Color Map
		mColorMap = (ColorMapView)findViewById(R.id.ColorMapView);
		mColorMap.setColorMapBmp(R.drawable.colormap);
		Bitmap bmp_cursor = BitmapFactory.decodeResource(getResources(), R.drawable.map_cursor);
		mColorMap.setCursor(bmp_cursor);
		mColorMap.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				boolean ret = false;
	            // Masking with 0xFF keeps only the action code and drops the pointer index bits
	            // that multi-touch events pack into the higher bits.
	            int action = event.getAction()&0xFF;
	            if(action == MotionEvent.ACTION_MOVE||action == MotionEvent.ACTION_DOWN){
	            	float x = event.getX();
	                float y = event.getY();
	    			int clr = mColorMap.getColor((int)x, (int)y);
	    			// A 0 result is treated as no color, so the selection is left as it was.
	    			if(clr!=0){
	    				mGradView.setColor(clr);
	    				// Reads back the gradient pixel under its current cursor, so the swatch
	    				// shows the shade at the chosen position along the new gradient rather
	    				// than the raw map color.
	    				clr = mGradView.getColor();
	    				sel_color_view.setBackgroundColor(clr);
	    				setColorData(clr);
	    			}
	                ret = true;
	            }
	            else if(action == MotionEvent.ACTION_UP)
	                ret = true;
	            return ret;
			}
		});
		// Gradient View
		mGradView = (GradientView)findViewById(R.id.GradientView);
		Bitmap bmpTopCursor = BitmapFactory.decodeResource(getResources(), R.drawable.cursor_top);
		Bitmap bmpBottomCursor = BitmapFactory.decodeResource(getResources(), R.drawable.cursor_bottom);
		mGradView.setCursor(bmpTopCursor, bmpBottomCursor);
		mGradView.setOnTouchListener(new View.OnTouchListener() {
			
			public boolean onTouch(View v, MotionEvent event) {
				boolean ret = false;
	            int action = event.getAction()&0xFF;
	            if(action == MotionEvent.ACTION_MOVE||action == MotionEvent.ACTION_DOWN){
	                float x = event.getX();
	                float y = event.getY();
	    			// Moves the gradient cursor to the touch point and returns the pixel there; 0
	    			// comes back when the touch is outside the view's bounds.
	    			int clr = mGradView.getColor((int)x, (int)y);
	    			if(clr!=0){
	    				sel_color_view.setBackgroundColor(clr);
	    				setColorData(clr);
	    			}
	                ret = true;
	            }
	            else if(action == MotionEvent.ACTION_UP)
	                ret = true;
	            return ret;
			}
		});
		// Opaque red seeds the gradient, the swatch and the readouts, so the screen opens with all
		// three agreeing.
		int default_color = 0xFFFF0000;
		mGradView.setColor(default_color);
		// Selected Color
		sel_color_view = (ColorView)findViewById(R.id.SelColorView);
		sel_color_view.setBackgroundColor(default_color);
		setColorData(default_color);
		// OK Button
		ImageButton btnOK = (ImageButton)findViewById(R.id.ButtonOK);
		btnOK.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// The swatch background holds the chosen color, since both touch handlers write to
				// it.
				int clr = sel_color_view.getBackgroundColor();
				Intent intent = getIntent();
				// Reuses the launching intent, so its original extras, such as the product id, go
				// back to the caller along with the color.
				intent.putExtra(Extra_Name.COLOR, clr);
				setResult(Result_Code.CUSTOM_COLOR, intent);
				finish();
			}
		});
		// Product Color Button
		ImageButton btnProductColor = (ImageButton)findViewById(R.id.ButtonProductColor);
		btnProductColor.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				finish();
			}
		});
		// Prev Button
		ImageButton btnPrev = (ImageButton)findViewById(R.id.ButtonPrev);
		btnPrev.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				Intent intent = getIntent();
				setResult(Result_Code.CANCEL, intent);
				finish();
			}
		});
	}
	
	
	/////////////////////// Members //////////////////////////
	TextView tvR;
	TextView tvG;
	TextView tvB;
	TextView tvH;
	TextView tvS;
	TextView tvV;
	int product_id;
	ColorMapView mColorMap;
	GradientView mGradView;
	ColorView sel_color_view;
	
	/**
	 * Fills the six readouts from an ARGB color, ignoring alpha. RGB are shown as 0–255.
	 * Color.RGBToHSV gives hue 0–360 and saturation and value 0–1, and all three are rescaled to
	 * 0–255 and truncated. Example: 0xFFFF0000 gives R=255 G=0 B=0 and H=0 S=255 V=255; pure green
	 * gives H=(int)(120*255/360)=85.
	 */
	public void setColorData(int clr){
		int r = Color.red(clr);
		int g = Color.green(clr);
		int b = Color.blue(clr);
		tvR.setText(String.valueOf(r));
		tvG.setText(String.valueOf(g));
		tvB.setText(String.valueOf(b));
		float[] hsv = new float[3];
		Color.RGBToHSV(r, g, b, hsv);
		int H = (int)(hsv[0]*255.f/360.f);
		int S = (int)(hsv[1]*255.f);
		int B = (int)(hsv[2]*255.f);
		tvH.setText(String.valueOf(H));
		tvS.setText(String.valueOf(S));
		tvV.setText(String.valueOf(B));
	}
}
