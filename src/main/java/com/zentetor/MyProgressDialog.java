/*
 * Dialog using the NewDialog style and the progress layout; the static show creates one, displays
 * it and returns it for later dismissal.
 */
package com.zentetor;

import android.app.Dialog;
import android.content.Context;

public class MyProgressDialog extends Dialog{
	
	/////////////////// Constructors ///////////////////////
	public MyProgressDialog(Context context){
		super(context, R.style.NewDialog);
		setContentView(R.layout.progress);
	}
	
	/////////////////// Methods ///////////////////////
	public static MyProgressDialog show(Context context){
		MyProgressDialog dlg = new MyProgressDialog(context);
		dlg.show();
		return dlg;
	}
}
