/*
 * Builds the app's waiting dialog in the CustomProgressDialog style. createDialog sets the layout
 * before returning, and setMessage depends on that because it finds the message view inside that
 * layout; it returns the dialog so calls can be chained.
 */
package com.norvidor.remotecontrol.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.norvidor.remotecontrol.R;

/**
 * The app's waiting dialog: a spinner and a message in a transparent frame.
 */
public class MyProgressDialog extends Dialog {

	public MyProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	public static MyProgressDialog createDialog(Context context) {
		MyProgressDialog dialog = new MyProgressDialog(context, R.style.CustomProgressDialog);
		dialog.setContentView(R.layout.my_progress_layout);
		return dialog;
	}

	public MyProgressDialog setMessage(String message) {
		((TextView) findViewById(R.id.message)).setText(message);
		return this;
	}
}
