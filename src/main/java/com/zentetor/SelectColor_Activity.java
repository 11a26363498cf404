/*
 * Shows the preset colors for one makeup product and returns the chosen color to the screen that
 * opened it. The product index in the launching intent picks an asset file in strColorFile.
 * LoadColors fills the shared colors list from that file, and the grid adapter, the preview view
 * and the click handlers all read that list. So the list must be loaded before the adapter or the
 * preview touch it. Tapping a swatch only changes the preview. OK returns the preview's color, and
 * a color from the custom-color screen is returned the same way.
 */
package com.zentetor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class SelectColor_Activity extends Activity 
{	
	ColorView sel_color_view;
	TextView tvProduct;	
	GridView mGrid;	
	int[] color_view_id = null;	
	int product_id;	
	ArrayList<Integer> colors;	
	
	/**
	 * Indexed directly by product_id, so the order must match the ids 0 to 9 set in
	 * SelectProducts_Activity. Ids 4 and 5 share a file, as do 6 and 7, so each of those pairs
	 * shows the same presets.
	 */
	public final String[] strColorFile = {		
		"Foundation.txt",		
		"Brush.txt",		
		"LipStick.txt",		
		"LipLiner.txt",		
		"EyeShadow.txt",		
		"EyeShadow.txt",		
		"EyeLiner.txt",		
		"EyeLiner.txt",		
		"Mascara.txt",		
		"EyeBrow.txt"	
	};	
	
	
	/**
	 * Feeds the grid straight from the colors field, so the swatch order is the line order in the
	 * asset file.
	 */
	public class ColorsAdapter extends BaseAdapter {

		int size;
        // Constructor
        public ColorsAdapter() {  
        	// Converts 45 dp to whole pixels, rounding to nearest: with a density of 2.0 the
        	// result is 90.5, truncated to 90.
        	size = (int)(Device.density * 45 + 0.5f);
        }
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			ColorView v;
            // The grid passes back scrolled-off cells for reuse; only new cells need their square
            // layout params.
            if (convertView == null) 
			{
                v = new ColorView(SelectColor_Activity.this, null);
                v.setLayoutParams(new AbsListView.LayoutParams(size, size));
            }
			else
			{
                v = (ColorView) convertView;
            }
            // Runs for reused cells too, because a recycled cell still shows the color of its
            // previous position.
            v.setBackgroundColor(colors.get(position));

            return v;
		}

		@Override
		public int getCount() {
			return colors.size();
		}

		@Override
		public Object getItem(int position) {
			return colors.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}   		
		
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) 
	{
		setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);		
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.sel_color);

		
		Intent intent=getIntent(); 	  
		// Defaults to -1 when the extra is absent, and then no file is loaded.
		product_id = intent.getIntExtra(Extra_Name.PRODUCT_ID, -1); 
		if (product_id > -1)
			LoadColors(strColorFile[product_id]);
		
						
		mGrid = (GridView) findViewById(R.id.myGrid);
        mGrid.setAdapter(new ColorsAdapter());       
        mGrid.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
        	@Override
        	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        	{             
        		// Only updates the preview; nothing is returned until OK is pressed.
        		sel_color_view.setBackgroundColor(colors.get(position));
            }
		});		

        tvProduct = (TextView) findViewById(R.id.TextViewProduct);
        sel_color_view = (ColorView) findViewById(R.id.SelColorView);
        // The preview starts on the first preset, so the file needs at least one line.
        sel_color_view.setBackgroundColor(colors.get(0));
        tvProduct.setText(Product.Name[product_id] + " :");
        
        ImageButton btnOK = (ImageButton) findViewById(R.id.ButtonOK);
        btnOK.setOnClickListener(new View.OnClickListener() 
		{
		    @Override
		    public void onClick(View v) 
			{
		    	// Whatever color the preview holds is the result, whether it came from a tap or is
		    	// the initial first preset.
		    	int clr = sel_color_view.getBackgroundColor();	        	
	        	// Reuses the launching intent, so the result also carries the PRODUCT_ID extra
	        	// that came in.
	        	Intent intent = getIntent();
	        	intent.putExtra(Extra_Name.COLOR, clr);
	        	setResult(Result_Code.COLOR_SELECT, intent);
	        	finish();
		    }
		});	
        
        ImageButton btnCustomColor = (ImageButton) findViewById(R.id.ButtonCustomColor);
        btnCustomColor.setOnClickListener(new View.OnClickListener() 
		{
		    @Override
		    public void onClick(View v) 
			{
	        	Intent intent = new Intent(SelectColor_Activity.this, CustomColor_Activity.class);
	           	intent.putExtra(Extra_Name.PRODUCT_ID, product_id);
	        	// The answer comes back through onActivityResult under CUSTOM_COLOR.
	        	startActivityForResult(intent, Request_Code.CUSTOM_COLOR);
			}
		});
        
        ImageButton btnPrev = (ImageButton) findViewById(R.id.ButtonPrev);
        btnPrev.setOnClickListener(new View.OnClickListener() 
		{
		    @Override
		    public void onClick(View v) 
			{
		    	finish();
			}
		});
        	
	}
	
    /**
     * Reads at most 30 lines; reading stops early at end of file. Each line must be a decimal
     * integer, and it is stored as a packed color int.
     */
    public void LoadColors(String strFile)				
	{
		int i;
		String strClr;
		int clr;
		BufferedReader reader = null;			
		try 
		{
			reader = new BufferedReader(new InputStreamReader(getApplication().getAssets().open(strFile)));		
			// The list is created only after the asset opens, so an IOException from open leaves
			// colors as it was.
			colors = new ArrayList<Integer>();
        	for (i=0; i<30; i++)
    		{
        		strClr = reader.readLine();    		
        		if (strClr == null)
            		break;
            	clr = Integer.parseInt(strClr);    		
            	colors.add(clr);
            }                
		}		
		catch (IOException e2) 
		{				
			e2.printStackTrace();
		} 
		finally 
		{
			try 
			{
				// The close runs in finally so the stream is released on every path; any exception
				// from close is swallowed.
				reader.close();
			} 
			catch (Exception ignored) 
			{
			}							
		}		
	}
            
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
        // A custom color is passed back under COLOR_SELECT, so the caller handles it like a
        // preset. CANCEL from the custom screen closes this screen as well.
        if (requestCode == Request_Code.CUSTOM_COLOR) 
        {
            if (resultCode == Result_Code.CUSTOM_COLOR) 
            {
            	int clr = data.getIntExtra(Extra_Name.COLOR, 0);
            	Intent intent = getIntent();
            	intent.putExtra(Extra_Name.COLOR, clr);
            	setResult(Result_Code.COLOR_SELECT, intent);
            	finish();
            }
            else if (resultCode==Result_Code.CANCEL)
            {
            	finish();            	
            } 
        }

    }	 
	
}
