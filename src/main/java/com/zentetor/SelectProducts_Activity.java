/*
 * Shows a menu of makeup products, each button tied to a fixed id from 0 to 9. Pressing a button
 * stores the id in the static product_id and opens SelectColor_Activity with it. When a color
 * comes back, the color and that stored id are returned to this screen's own caller under
 * PRODUCT_SELECT, and the menu closes. Pressing back closes the menu without a result.
 */
package com.zentetor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

public class SelectProducts_Activity extends Activity 
{
	/**
	 * Static and -1 until a button is pressed. It keeps its value across instances, and
	 * onActivityResult reads it to tag the returned color.
	 */
	public static int product_id = -1;
	
	@Override
    public void onCreate(Bundle savedInstanceState) 
	{
		setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);		
		super.onCreate(savedInstanceState);	

		setContentView(R.layout.sel_products);
		
        ImageButton btnPrev = (ImageButton) findViewById(R.id.ButtonPrev);		
        btnPrev.setOnClickListener(new View.OnClickListener() 
		{
		    @Override
		    public void onClick(View v) 
			{
		    	finish();
			}
		});

        
        ImageButton btnFoundation = (ImageButton) findViewById(R.id.ButtonFoundation);
        btnFoundation.setOnClickListener(new View.OnClickListener() 
		{
		    @Override
		    public void onClick(View v) 
			{
		    	// Each id must match its index in SelectColor_Activity.strColorFile and in
		    	// Product.Name.
		    	product_id = 0;
		    	selectColor();
			}
		});
        
        ImageButton btnBrush = (ImageButton) findViewById(R.id.ButtonBrush);
        btnBrush.setOnClickListener(new View.OnClickListener() 
		{
		    @Override
		    public void onClick(View v) 
			{
		    	product_id = 1;
		    	selectColor();
			}
		});        
        
        ImageButton btnLipStick = (ImageButton) findViewById(R.id.ButtonLipStick);
        btnLipStick.setOnClickListener(new View.OnClickListener() 
		{
		    @Override
		    public void onClick(View v) 
			{
		    	product_id = 2;
		    	selectColor();
			}
		});
        
        ImageButton btnLipLiner = (ImageButton) findViewById(R.id.ButtonLipLiner);
        btnLipLiner.setOnClickListener(new View.OnClickListener() 
		{
		    @Override
		    public void onClick(View v) 
			{
		    	product_id = 3;
		    	selectColor();
			}
		});        
        
        ImageButton btnBaseShadow = (ImageButton) findViewById(R.id.ButtonBaseShadow);
        btnBaseShadow.setOnClickListener(new View.OnClickListener() 
		{
		    @Override
		    public void onClick(View v) 
			{
		    	// Ids 4 and 5 both load EyeShadow.txt in the color screen, so they offer the same
		    	// presets.
		    	product_id = 4;
		    	selectColor();
			}
		});        
        
        ImageButton btnPointShadow = (ImageButton) findViewById(R.id.ButtonPointShadow);
        btnPointShadow.setOnClickListener(new View.OnClickListener() 
		{
		    @Override
		    public void onClick(View v) 
			{
		    	product_id = 5;
		    	selectColor();
			}
		});        
        
        ImageButton btnEyeLiner = (ImageButton) findViewById(R.id.ButtonEyeLiner);
        btnEyeLiner.setOnClickListener(new View.OnClickListener() 
		{
		    @Override
		    public void onClick(View v) 
			{
		    	// Ids 6 and 7 both load EyeLiner.txt.
		    	product_id = 6;
		    	selectColor();
			}
		});            
        
        ImageButton btnUnderLiner = (ImageButton) findViewById(R.id.ButtonUnderLiner);
        btnUnderLiner.setOnClickListener(new View.OnClickListener() 
		{
		    @Override
		    public void onClick(View v) 
			{
		    	product_id = 7;
		    	selectColor();
			}
		});        
        
        ImageButton btnMascara = (ImageButton) findViewById(R.id.ButtonMascara);
        btnMascara.setOnClickListener(new View.OnClickListener() 
		{
		    @Override
		    public void onClick(View v) 
			{
		    	product_id = 8;
		    	selectColor();
			}
		});        
        
        ImageButton btnEyebrow = (ImageButton) findViewById(R.id.ButtonEyebrow);
        btnEyebrow.setOnClickListener(new View.OnClickListener() 
		{
		    @Override
		    public void onClick(View v) 
			{
		    	product_id = 9;
		    	selectColor();
			}
		});        
                
	}
	
	/**
	 * Passes the current static product_id, so it must be set before this is called.
	 */
	public void selectColor()
	{
		Intent intent = new Intent(SelectProducts_Activity.this, SelectColor_Activity.class);
    	intent.putExtra(Extra_Name.PRODUCT_ID, product_id);
    	startActivityForResult(intent, Request_Code.COLOR_SELECT);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
        // Any other result code from the color screen leaves this menu open for another choice.
        if (requestCode == Request_Code.COLOR_SELECT) 
        {
            if (resultCode == Result_Code.COLOR_SELECT) 
            {
            	// Falls back to 0 if the color extra is missing.
            	int clr = data.getIntExtra(Extra_Name.COLOR, 0);
            	Intent intent = getIntent();
            	intent.putExtra(Extra_Name.COLOR, clr);
            	// The id comes from the static field, not from the returned data, so it is the id
            	// of the last button pressed.
            	intent.putExtra(Extra_Name.PRODUCT_ID, product_id);
            	setResult(Result_Code.PRODUCT_SELECT, intent);
            	finish();
            }            
        }
    }	
	
	
}
