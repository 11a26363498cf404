/*
 * Runs the makeup screen: the user applies up to ten products to a picture, adjusts their opacity,
 * and may save the result. The static arrays makeup_clr and makeup_alpha hold the color and
 * opacity of each product id 0-9, and onCreate copies them into the view's Makeup. A product
 * picked in SelectProducts_Activity comes back through onActivityResult. It is added to the
 * gallery at 0.3 opacity and applied through handler message 2. Saving runs thread_save on a
 * separate thread, which reports back to handler by message code.
 */
package com.zentetor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class Makeup_Activity extends Activity {

	ImageButton btnUpDown;
	ImageButton btnBA;
	LinearLayout white_back;
	
	Gallery gallery;
	MakeupView makeup_view;
	MakeupAdapter type_adapter;

	SeekBar sbAlpha;
	Animation push_in;
	Animation push_out;
	boolean up;
	
	Dialog dialog;
	MyProgressDialog mProDlg;
	
	/**
	 * Id of the selected product, 0-9, or -1 when none is selected; the seek bar ignores changes
	 * while it is -1.
	 */
	int product = -1;
	
	//Color picker
	int color;
	static public int[] makeup_clr = new int[10];
	/**
	 * An entry of 0 means the product is not applied; onCreate lists only products whose value is
	 * above 0.
	 */
	static public float[] makeup_alpha = {
		0, 0, 0, 0, 0,
		0, 0, 0, 0, 0
	};
		
	/**
	 * True while the original picture is shown instead of the made-up one.
	 */
	boolean before = false;

	public void onCreate(Bundle savedInstanceState) {
		// Request full screen
		setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.makeup);

		up = true;
		push_in = AnimationUtils.loadAnimation(this, R.anim.push_up_in);
		push_out = AnimationUtils.loadAnimation(this, R.anim.push_up_out);
		white_back = (LinearLayout)findViewById(R.id.WhiteBack);
		
		product = -1;

		ImageButton btnProducts = (ImageButton) findViewById(R.id.ButtonProducts);
		btnProducts.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(Makeup_Activity.this, SelectProducts_Activity.class);
				startActivityForResult(intent, Request_Code.PRODUCTS);			
			}
		});
		
		sbAlpha = (SeekBar) findViewById(R.id.SeekBarAlpha);
		sbAlpha.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {	
				if (product < 0)
					return;
				
				// The progress becomes the opacity, so a progress of 30 stores 0.3.
				makeup_alpha[product] = sbAlpha.getProgress() / 100.0f;
				
				// Builds the panel color from the opacity and the product color. The opacity byte
				// goes into the top 8 bits, and OR-ing with 0x00FFFFFF lets the AND keep the
				// color's RGB. For example, 0.3 gives (int) 76.5 = 0x4C, so 0xFFAA3366 becomes
				// 0x4CAA3366.
				int alpha = ((int)(255 * makeup_alpha[product])) << 24;
				alpha = (alpha | 0x00FFFFFF) & makeup_clr[product];
				white_back.setBackgroundColor(alpha);
				
				makeup(product, makeup_clr[product], makeup_alpha[product]);
				btnBA.setImageResource(R.xml.before_selector);
			}
			
		});

		btnUpDown = (ImageButton) findViewById(R.id.ButtonUpDown);
		btnUpDown.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// While up is true, the color panel is visible.
				up = !up;
				
				if (up) {
					white_back.setVisibility(View.VISIBLE);
					white_back.startAnimation(push_in);
					btnUpDown.setImageResource(R.xml.down_selector);					
				}
				else {
					white_back.setVisibility(View.GONE);
					white_back.startAnimation(push_out);
					btnUpDown.setImageResource(R.xml.up_selector);
				}
			}			
		});
		
		btnBA = (ImageButton) findViewById(R.id.ButtonBA);
		btnBA.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				before = !before;

				if (before) {
					makeup_view.drawOriginImage();
					white_back.setVisibility(View.GONE);
					btnUpDown.setVisibility(View.GONE);
					btnBA.setImageResource(R.xml.before_selector);
				} else {
					makeup_view.drawMakeupImage();
					// The panel and its toggle come back only when a product is selected, and the
					// panel only if it was last left up.
					if(product >= 0) {
						btnUpDown.setVisibility(View.VISIBLE);
						if(up) {
							white_back.setVisibility(View.VISIBLE);
						}
					}
					btnBA.setImageResource(R.xml.after_selector);
				}
			}
		});
		
		ImageButton btnBack = (ImageButton) findViewById(R.id.ButtonBack);
		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		dialog = new AlertDialog.Builder(this)
				.setTitle("Confirm")
				.setMessage("Save Image and Exit?")
				.setPositiveButton("Yes",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.dismiss();

								// The progress dialog cannot be cancelled; handler dismisses it
								// once thread_save posts its result.
								mProDlg = MyProgressDialog.show(Makeup_Activity.this);
								mProDlg.setCancelable(false);
								mProDlg.show();
								new Thread(thread_save).start();
							}
						})
				.setNeutralButton("No",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.dismiss();
								
								// Leaves with the HOME result and does not save.
								setResult(Result_Code.HOME);
								finish();
							}
						})
				.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.cancel();
							}
						}).create();

		Window window = dialog.getWindow();
		window.setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND,
		 		WindowManager.LayoutParams.FLAG_DIM_BEHIND);

		ImageButton btnHome = (ImageButton) findViewById(R.id.ButtonHome);
		btnHome.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.show();
			}
		});

		makeup_view = (MakeupView) findViewById(R.id.MakeupView);
		
		// Loads the masks while onCreate runs, before the view's first layout, whose setImageFit
		// reads makeup.bmp_origin.
		File dir = getDir("temp", Context.MODE_PRIVATE);
		makeup_view.makeup.loadMasks(dir.getAbsolutePath());
		// The view's Makeup keeps its own arrays, so the stored settings are copied into them
		// here.
		System.arraycopy(makeup_alpha, 0, makeup_view.makeup.makeup_alpha, 0, makeup_alpha.length);
		System.arraycopy(makeup_clr, 0, makeup_view.makeup.makeup_clr, 0, makeup_clr.length);

		ArrayList<Integer> colors = new ArrayList<Integer>();
		type_adapter = new MakeupAdapter(this, R.layout.color_item, colors);

		gallery = (Gallery)findViewById(R.id.gallery1);		
		gallery.setAdapter(type_adapter);
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Gallery items are product ids, so the item, not the position, indexes the
				// ten-entry arrays.
				product = type_adapter.getItem(position);

				int alpha = ((int)(255 * makeup_alpha[product])) << 24;
				alpha = (alpha | 0x00FFFFFF) & makeup_clr[product];
				white_back.setBackgroundColor(alpha);
				sbAlpha.setProgress((int)(makeup_alpha[product] * 100));
			}
		});

		// Rebuilds the gallery in id order from the products that have a nonzero opacity.
		for (int i = 0; i < 10; ++i) {
			if (makeup_alpha[i] > 0)
				type_adapter.add(i);
		}
		
		if(type_adapter.getCount() <= 0) {
			white_back.setVisibility(View.GONE);
		}
		else {
			btnUpDown.setImageResource(R.xml.down_selector);					
			btnUpDown.setVisibility(View.VISIBLE);
			gallery.setSelection(0);
			product = type_adapter.getItem(0);
			int alpha = ((int)(255 * makeup_alpha[product])) << 24;
			alpha = (alpha | 0x00FFFFFF) & makeup_clr[product];
			white_back.setBackgroundColor(alpha);			
			sbAlpha.setProgress((int)(makeup_alpha[product] * 100));
			makeup(0, makeup_clr[0], makeup_alpha[0]);
		}
		// Shows the made-up picture even when no product is listed.
		makeup_view.drawMakeupImage();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == Request_Code.PRODUCTS) {
			if (resultCode == Result_Code.PRODUCT_SELECT) {
				color = data.getIntExtra(Extra_Name.COLOR, 0);
				// The id defaults to -1 when the extra is missing; the range check below keeps it
				// inside the ten-entry arrays.
				product = data.getIntExtra(Extra_Name.PRODUCT_ID, -1);
				
				if (product >= 0 && product < 10) {
					// A newly picked product starts at 30, matching the 0.3 opacity stored below.
					sbAlpha.setProgress(30);
					
					makeup_clr[product] = color;
					makeup_alpha[product] = 0.3f;

					
					btnBA.setImageResource(R.xml.before_selector);
					
					int alpha = ((int)(255 * makeup_alpha[product])) << 24;
					alpha = (alpha | 0x00FFFFFF) & makeup_clr[product];
					white_back.setBackgroundColor(alpha);

					white_back.setVisibility(View.VISIBLE);
					up = true;

					btnUpDown.setVisibility(View.VISIBLE);
					btnUpDown.setImageResource(R.xml.down_selector);					
					int cnt = type_adapter.getCount();
					
					// Searches the gallery for the id. If it is absent, i ends at cnt, the product
					// is appended at index cnt, and setSelection(i) selects it either way.
					int i = 0;
					while (i < cnt) {
						if (product == type_adapter.getItem(i)) {
							break;
						}
						i ++;
					}
					
					if (i == cnt)
						type_adapter.add(product);
					gallery.setSelection(i);
					// Applies the product from handler's message queue after this callback
					// returns, using the product and arrays set above.
					handler.sendEmptyMessage(2);
				}
			}
		}
	}

	/**
	 * Maps a product id to its Makeup method and then redraws; an id outside 0-9 matches no case
	 * but still triggers the redraw.
	 */
	public void makeup(int product, int color, float alpha) {
		switch (product) {
		case 0:
			makeup_view.makeup.makeupFoundation(color, alpha);
			break;
		case 1:
			makeup_view.makeup.makeupCheek(color, alpha);
			break;
		case 2:
			makeup_view.makeup.makeupLipStick(color, alpha);
			break;
		case 3:
			makeup_view.makeup.makeupLipLiner(color, alpha);
			break;
		case 4:
			makeup_view.makeup.makeupLargeShadow(color, alpha);
			break;
		case 5:
			makeup_view.makeup.makeupSmallShadow(color, alpha);
			break;
		case 6:
			makeup_view.makeup.makeupEyeLiner(color, alpha);
			break;	
		case 7:
			makeup_view.makeup.makeupUnderEyeLiner(color, alpha);
			break;
		case 8:
			makeup_view.makeup.makeupMascara(color, alpha);
			break;
		case 9:
			makeup_view.makeup.makeupEyebrow(color, alpha);
			break;
		}
		
		System.gc();
		makeup_view.drawMakeupImage();
	}
	
	/**
	 * Shows each product id in the gallery by its Product.Name entry in a color_item row, reusing
	 * convertView when one is given.
	 */
	private class MakeupAdapter extends ArrayAdapter<Integer> {

		public MakeupAdapter(Context context, int textViewResourceId, ArrayList<Integer> items) {
			super(context, textViewResourceId, items);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.color_item, null);
			}

			Integer index = getItem(position);
			
			TextView cpText = (TextView) v.findViewById(R.id.TextViewName);
			cpText.setText(Product.Name[index]);

			return v;
		}
	}
	
	public void onDestroy() {		
		// Releases the Makeup resources before the activity itself is torn down.
		makeup_view.makeup.release();
		System.gc();
		
		super.onDestroy();
	}
	
	/**
	 * Runs off the UI thread and posts code 1 on success and 3 on failure. When getMakeupImage
	 * returns null, nothing is written and code 1 is posted at once, so the screen closes as if
	 * the save had succeeded. Files go under a makeup folder on external storage, named from the
	 * current time as yyyy-MM-dd HH.mm.ss.jpg.
	 */
	Runnable thread_save = new Runnable() {
		public void run() {				
			long delay = 0;
			int what = 1;
			Bitmap bmp = makeup_view.makeup.getMakeupImage();

			if (bmp != null) {
				long time_start = System.currentTimeMillis();
				String strPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/makeup";
				File dir = new File(strPath);
				if (!dir.isDirectory())
					dir.mkdirs();	
				
				long time = System.currentTimeMillis();
				Date date = new Date(time);
				SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd HH.mm.ss");
	
				String strFile = dir.getPath() + "/" + s.format(date) + ".jpg";
				File file = new File(strFile);

				FileOutputStream fos = null;
				try {
					fos = new FileOutputStream(file);
					// Quality 100 is the highest JPEG quality; a false return from compress counts
					// as a failed save.
					if (!bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos))
						what = 3;

					// Asks the media scanner to index the new file.
					sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + strFile)));
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					what = 3;
				} finally {
					try {
						fos.close();
					} catch (Exception e) {}
				}				                

				// keep the progress dialog up for at least half a second
				delay = 500 - (System.currentTimeMillis() - time_start);
				if (delay < 0) {
					delay = 0;
				}
			}
			
			handler.sendEmptyMessageDelayed(what, delay);
		}
	};
	
	/**
	 * Handles the messages posted by thread_save (codes 1 and 3) and by onActivityResult (code 2).
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
			case 3:	// the picture could not be saved: stay on the makeup screen
				if (mProDlg != null) {
					if (mProDlg.isShowing()) {
						try {
							mProDlg.dismiss();
						} catch (IllegalArgumentException e) {}
					}
				}
				if (msg.what == 3) {
					Toast.makeText(getApplicationContext(), "Could not save the image", Toast.LENGTH_SHORT).show();
					break;
				}
				// Only a successful save closes the screen, returning HOME to the caller.
				setResult(Result_Code.HOME);
				finish();
				break;
			case 2:
				// Applies the selected product with its stored color and opacity.
				makeup(product, makeup_clr[product], makeup_alpha[product]);
				break;
			}
		}
	};
}
