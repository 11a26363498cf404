/*
 * Shows a picture, turned upright, and on Analysis finds the face's landmarks on a worker thread
 * while a progress dialog that can't be cancelled is showing. The picture comes from the file path
 * and orientation extras. The worker reads the bitmap's pixels and passes them to asm.detect with
 * two model files from the private "data" folder, keeping the answer in mLandmarks. When there is
 * an answer, the worker also saves the picture as temp/image.jpg. It then posts DETECT_COMPLETE to
 * the handler, which runs on the main thread and either shows a toast or opens the face shape
 * screen with the points. Home here, or Home coming back from that screen, sets Result_Code.HOME
 * and finishes, so Home unwinds every screen on the way.
 */
package com.zentetor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ActiveFace_Activity extends Activity{
	
	public void onCreate(Bundle icicle){
		
		// The theme has to be set before super.onCreate, while the window is not yet made.
		setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);
		super.onCreate(icicle);
		setContentView(R.layout.active_face);
		// Picture, turned by its orientation
		Intent intent = getIntent();
		String strFile = intent.getStringExtra(Extra_Name.PICTURE_FILE);
		// The orientation is in degrees and defaults to 0, which leaves the picture as decoded.
		int orientation = intent.getIntExtra(Extra_Name.PICTURE_ORIENTATION, 0);
		mPicture = BitmapFactory.decodeFile(strFile);
		if(orientation!=0){
			Matrix m = new Matrix();
			m.postRotate(orientation);
			// A turn of 90 or 270 swaps width and height. A picture stored turned by 270 with
			// orientation 90 comes out upright (270 + 90 = 360).
			mPicture = Bitmap.createBitmap(mPicture, 0, 0, mPicture.getWidth(), mPicture.getHeight(), m, true);
		}
		ImageView faceView = (ImageView)findViewById(R.id.FaceView);
		faceView.setImageBitmap(mPicture);
		// Analysis Button
		ImageButton btnAnalysis = (ImageButton)findViewById(R.id.ButtonAnalysis);
		btnAnalysis.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// The dialog can't be cancelled, so the user can't start a second analysis while a
				// worker is running.
				mProDlg = MyProgressDialog.show(ActiveFace_Activity.this);
				mProDlg.setCancelable(false);
				new ThreadDetect().start();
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
	final int DETECT_COMPLETE = 0;
	/**
	 * The worker reads this on its own thread, so it must not be replaced while a worker runs.
	 */
	Bitmap mPicture;
	MyProgressDialog mProDlg;
	/**
	 * Null means no face. The worker writes this before posting its message, and the handler only
	 * reads it after that message arrives.
	 */
	int[] mLandmarks;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == Request_Code.HOME && resultCode == Result_Code.HOME){
			setResult(Result_Code.HOME);
			finish();
		}
	}
	
	class ThreadDetect extends Thread{

		@Override
		public void run() {
			int w = mPicture.getWidth();
			int h = mPicture.getHeight();
			int[] pixels = new int[w*h];
			mPicture.getPixels(pixels, 0, w, 0, 0, w, h);
			// model files of the face search
			String path = getDir("data", Context.MODE_PRIVATE).getAbsolutePath()+"/";
			// A null answer is handled as "no face": nothing is saved and the handler shows a
			// toast.
			mLandmarks = asm.detect(pixels, w, h, path+"haarcascade_frontalface_alt2.xml", path+"mu-68-1d.conf");
			if(mLandmarks!=null){
				// the face shape screen reads the picture from the temp folder
				File file = new File(getDir("temp", Context.MODE_PRIVATE), "image.jpg");
				try {
					FileOutputStream fos = new FileOutputStream(file);
					mPicture.compress(Bitmap.CompressFormat.JPEG, 100, fos);
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// The message is sent whether a face was found or not, so the dialog is dismissed in
			// every case.
			handler.sendEmptyMessage(DETECT_COMPLETE);
		}
	}
	
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			if(mProDlg!=null&&mProDlg.isShowing())
				mProDlg.dismiss();
			if(mLandmarks==null){
				Toast.makeText(getApplicationContext(), "No face found", Toast.LENGTH_SHORT).show();
				return;
			}
			// landmarks come as x0, y0, x1, y1, ...
			int[] x = new int[71];
			int[] y = new int[71];
			for(int i = 0;i<71;i++){
				x[i] = mLandmarks[2*i];
				y[i] = mLandmarks[2*i+1];
			}
			Intent intent = new Intent(ActiveFace_Activity.this, FaceShape_Activity.class);
			intent.putExtra("LandmarkX", x);
			intent.putExtra("LandmarkY", y);
			// Using Request_Code.HOME lets onActivityResult pass a Home answer from the next
			// screen back up.
			startActivityForResult(intent, Request_Code.HOME);
		}
	};
}
