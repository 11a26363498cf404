/*
 * Shows the face photo with landmark points for the user to adjust, then builds the makeup mask on
 * a background thread and opens the makeup screen. The landmark arrays from the intent and a temp
 * image path seed the mask. Done shows a non-cancelable progress dialog and starts ThreadMakeMask,
 * whose completion is posted to the main-thread handler, which dismisses the dialog and starts
 * Makeup_Activity for a result. A HOME result from there closes this screen and passes HOME on to
 * its own caller.
 */
package com.zentetor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;

import java.io.File;

public class FaceShape_Activity extends Activity{
	
	//------------------------------------------------
	public static final String FACE_IMAGE = "FaceImage";
	public static final String MASK_DATA = "MaskData";
	//------------------------------------------------
	
	public void onCreate(Bundle icicle){
		
		setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);
		super.onCreate(icicle);
		setContentView(R.layout.face_shape);
		// Control View
		mMaskView = (MarkControlView)findViewById(R.id.MakeupView);
		// Setup Mask-Data
		Intent intent = getIntent();
		// Landmark coordinates arrive as two arrays under fixed string keys and are handed to the
		// mask together.
		int x[] = intent.getIntArrayExtra("LandmarkX");
		int y[] = intent.getIntArrayExtra("LandmarkY");
		File dir = getDir("temp", Context.MODE_PRIVATE);
		String strTempPath = dir.getAbsolutePath();
		// Expects the photo at image.jpg in the private temp directory, the same directory the
		// mask thread later passes to makeMask.
		mMaskView.makeupMask.setData(strTempPath + "/image.jpg", x, y);
		// Scroll Button
		ImageButton btnScroll = (ImageButton)findViewById(R.id.ButtonScroll);
		btnScroll.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// Toggles between scroll and adjust mode; the button gets the selector for the
				// mode now active, and the view is given the same flag.
				scroll = !scroll;
				if (scroll){
					((ImageButton)v).setImageResource(R.xml.scroll_selector);
				}
				else{
					((ImageButton)v).setImageResource(R.xml.adjust_selector);
				}
				mMaskView.setScroll(scroll);
			}
		});
		// Done/Mask Button
		ImageButton btnDone = (ImageButton)findViewById(R.id.ButtonDone);
		btnDone.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				mProDlg = MyProgressDialog.show(FaceShape_Activity.this);
				mProDlg.setCancelable(false);
				mProDlg.show();
				mMaskThread = new ThreadMakeMask();
				mMaskThread.start();
			}
		});
		// Back Button
		ImageButton btnBack = (ImageButton)findViewById(R.id.ButtonBack);
		btnBack.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				finish();
			}
		});
		// Home Button
		ImageButton btnHome = (ImageButton)findViewById(R.id.ButtonHome);
		btnHome.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				setResult(Result_Code.HOME);
				finish();
			}
		});
	}
	
	//////////////////// Members /////////////////////////
	final int MASK_THREAD_INTERRUPT_COMPLETE = 0;
	final int MAKE_MASK_COMPLETE = 1;
	boolean scroll = true;
	MyProgressDialog mProDlg;
	MarkControlView mMaskView;
	ThreadMakeMask mMaskThread;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == Request_Code.HOME && resultCode == Result_Code.HOME){
			setResult(Result_Code.HOME);
			finish();
		}
	}
	
	@Override
	public void onDestroy(){
		
		// Releases the mask when the screen goes away, then resets all ten shared makeup alpha
		// levels to zero so the next session starts clean.
		mMaskView.makeupMask.release();
		System.gc();
		for(int i = 0;i<10;i++)
			Makeup_Activity.makeup_alpha[i] = 0;
		super.onDestroy();
	}
	
	/**
	 * Runs makeMask off the main thread and reports back only through the handler, so the dialog
	 * and the next activity are handled on the main thread.
	 */
	class ThreadMakeMask extends Thread{

		@Override
		public void run() {
			long s = System.currentTimeMillis();

			// Draw Mask
			String strPath = getDir("temp", Context.MODE_PRIVATE).getAbsolutePath();
			String strMascara = getDir("data", Context.MODE_PRIVATE).getAbsolutePath();
			mMaskView.makeupMask.makeMask(strPath,strMascara);
			System.gc();
			
			// Pads the total to at least 500 ms so the progress dialog does not just flash: a 120
			// ms build waits another 380 ms, while a 700 ms build gives -200, clamped to 0.
			long delay = 500L - (System.currentTimeMillis()-s);
			if(delay<0)
				delay = 0L;
			handler.sendEmptyMessageDelayed(MAKE_MASK_COMPLETE, delay);
		}
		
	}
	
	/**
	 * Created with the activity on the main thread, so its messages are handled there.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch(msg.what){
				case MAKE_MASK_COMPLETE:
					if(mProDlg!=null&&mProDlg.isShowing()){
						try {
							// Dismissing can throw IllegalArgumentException when the dialog's
							// window is no longer attached; it is swallowed so the flow still goes
							// on to the makeup screen.
							mProDlg.dismiss();
						} catch (IllegalArgumentException e) {
						}
					}
					mMaskThread = null;
					Intent intent = new Intent(FaceShape_Activity.this, Makeup_Activity.class);
					// Request code HOME lets onActivityResult recognise the return from the makeup
					// screen.
					startActivityForResult(intent, Request_Code.HOME);
					break;
			}
		}
	};
}
