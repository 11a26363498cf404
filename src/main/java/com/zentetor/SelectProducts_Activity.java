package com.zentetor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

public class SelectProducts_Activity extends Activity 
{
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
	
	public void selectColor()
	{
		Intent intent = new Intent(SelectProducts_Activity.this, SelectColor_Activity.class);
    	intent.putExtra("ProductID", product_id);
    	startActivityForResult(intent, 13);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
        if (requestCode == 13) 
        {
            if (resultCode == 3) 
            {
            	int clr = data.getIntExtra("Color", 0);
            	Intent intent = getIntent();
            	intent.putExtra("Color", clr);
            	intent.putExtra("ProductID", product_id);
            	setResult(4, intent);
            	finish();
            }            
        }
    }	
	
	
}
