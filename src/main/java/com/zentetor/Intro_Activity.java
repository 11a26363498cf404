/*
 * Shows the splash screen while copying the app's model and data assets into the private data
 * directory, then moves on to the main screen. Each listed file is copied from the assets data
 * folder only if it is not already there, and a failed copy deletes the partial file so a later
 * launch tries again. The message that opens Main_Activity is delayed so the splash lasts at least
 * 1.5 seconds in total, and it is removed if the user backs out or the activity is destroyed.
 */
package com.zentetor;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import j.wb.pgvq.nw.d;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Intro_Activity extends Activity{
	
	public void onCreate(Bundle icicle){
		
		setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);
		super.onCreate(icicle);
		
		d.z(this);
		setContentView(R.layout.intro);
		
		final long TIMEOUT_INTRO = 1500L;
		long s = System.currentTimeMillis();
		File dir = getDir("data", Context.MODE_PRIVATE);
		String path = dir.getAbsolutePath()+"/";
		// Read Assets
		AssetManager am = getResources().getAssets();
		String[] strFileNames = {
				"eye.net",
				"eye.wet",
				"eyemask25x15.pgm",
				"face17c.net",
				"face17c.wet",
				"face18c.net",
				"face18c.wet",
				"facemask20x20.pgm",
				"haarcascade_frontalface_alt2.xml",
				"model1.jpg",
				"mu-68-1d.asm",
				"mu-68-1d.conf",
				"umec.net",
				"umec.wet",
				"mascaral.bmp",
				"mascarar.bmp",
		};
		// Files are streamed in 1 KB chunks until read returns -1 at end of stream.
		byte[] buffer = new byte[1024];
		for(int i = 0;i<strFileNames.length;++i){
			File file = new File(path+strFileNames[i]);
			try {
				if(!file.exists()){
					InputStream is = am.open("data/"+strFileNames[i]);
					FileOutputStream fos = new FileOutputStream(file);
					while(true){
						int nRead = is.read(buffer, 0, 1024);
						if(nRead==-1)
							break;
						fos.write(buffer, 0, nRead);
					}
					is.close();
					fos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				file.delete();
			}
		}
		// Subtracts the copy time from 1500 ms: a 400 ms copy leaves 1100 ms of splash, and a copy
		// longer than 1500 ms opens the next screen at once.
		long delay = TIMEOUT_INTRO - (System.currentTimeMillis()-s);
		if(delay<0)
			delay = 0;
		handler.sendEmptyMessageDelayed(0, delay);
	}
	
	public void onBackPressed(){
		
		// Drops the pending launch so the main screen does not open after the user has left.
		handler.removeMessages(0);
		ActivityManager am = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
		am.restartPackage(this.getPackageName());
		super.onBackPressed();
	}
	
	public void onDestroy(){
		handler.removeMessages(0);
		super.onDestroy();
	}
	
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			Intent intent = new Intent(Intro_Activity.this, Main_Activity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.fade, R.anim.hold);
			finish();
		}
	};
}
