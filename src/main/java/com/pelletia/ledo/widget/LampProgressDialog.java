/*
 * create builds a dialog without a title from the progress layout, sets its message, and keeps
 * that message view in a static field that each later create overwrites. getTextView returns null
 * until the first create.
 */
package com.pelletia.ledo.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.pelletia.tikteck.R;

/**
 * A waiting dialog with a spinner and a message. getTextView gives the message of the one made
 * last, so a running task can update it.
 */
public class LampProgressDialog {
	private static TextView textView;

	public static Dialog create(Context context, String msg) {
		Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.progress_dialog);
		textView = (TextView) dialog.findViewById(R.id.tv_loading);
		textView.setText(msg);
		return dialog;
	}

	public static TextView getTextView() {
		return textView;
	}
}
