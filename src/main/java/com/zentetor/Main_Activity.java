/*
 * Shows the start screen, records the display density for other screens, and blinks a start prompt
 * while the screen is in front. Tapping the ready image stops the blinking and opens picture
 * selection. The blink is a Runnable that toggles the prompt every 500 ms and reposts itself until
 * text_stop is set; onResume restarts it and onPause stops it.
 */
package com.zentetor;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class Main_Activity extends Activity{
	
	public void onCreate(Bundle icicle){
		
		setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);
		super.onCreate(icicle);
		setContentView(R.layout.main);
		Device.density = getResources().getDisplayMetrics().density;
		// Ready
		imgReady = (ImageView)findViewById(R.id.ImageViewReady);
		imgReady.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				text_stop = true;
				Intent intent = new Intent(Main_Activity.this, SelectPicture_Activity.class);
				startActivity(intent);
			}
		});
		// Text Start
		tv = (TextView)findViewById(R.id.TextStart);
		tv.setVisibility(View.GONE);
		// Each run flips visibility, so one full on-off cycle takes 1 second.
		runNictation = new Runnable() {
			
			public void run(){
				if(tv.getVisibility()==View.VISIBLE)
					tv.setVisibility(View.GONE);
				else
					tv.setVisibility(View.VISIBLE);
				if(!text_stop)
					tv.postDelayed(runNictation, 500);
			}
		};
	}
	/////////////////////// Members //////////////////////
	ImageView imgReady;
	boolean text_stop = false;
	TextView tv;
	Runnable runNictation;

	
	@Override
	protected void onResume() {
		super.onResume();
		text_stop = false;
		tv.setVisibility(View.VISIBLE);
		// The first toggle comes after 800 ms, so the prompt stays visible a little longer before
		// blinking begins.
		tv.postDelayed(runNictation, 800);
	}

	@Override
	protected void onPause() {
		super.onPause();
		text_stop = true;
		// removeCallbacks drops the pending run, since text_stop alone only stops the next repost.
		tv.removeCallbacks(runNictation);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		//如果Activity被关闭，也就意味着整个应用程序都会退出。
		ActivityManager am = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
		am.restartPackage(this.getPackageName());
	}
}
