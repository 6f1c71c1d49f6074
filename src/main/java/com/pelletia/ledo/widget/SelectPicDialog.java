/*
 * Builds an untitled dialog with three rows: default picture, gallery and camera. Each row reports
 * a fixed code (0, 1 or 2) to the caller's callback, then closes the dialog.
 */
package com.pelletia.ledo.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import com.pelletia.ledo.CustomInterface;
import com.pelletia.tikteck.R;

public class SelectPicDialog
{
	/**
	 * Static, so each create call replaces the callback for every dialog made earlier, and they
	 * all report to the latest caller.
	 */
	private static CustomInterface.ICallBack myCall;

	public static Dialog create(Context context, CustomInterface.ICallBack call)
	{
		myCall = call;

		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		View view = LayoutInflater.from(context).inflate(R.layout.select_pic_dialog, null);

		RelativeLayout msg = (RelativeLayout) view.findViewById(R.id.select_pic_default);
		msg.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{

				// Callback runs before dismiss, so the receiver sees the dialog still open.
				myCall.CallBack(0);
				dialog.dismiss();
			}
		});

		msg = (RelativeLayout) view.findViewById(R.id.select_pic_gallery);
		msg.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{

				myCall.CallBack(1);
				dialog.dismiss();
			}
		});

		msg = (RelativeLayout) view.findViewById(R.id.select_pic_camera);
		msg.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{

				myCall.CallBack(2);
				dialog.dismiss();
			}
		});

		dialog.setContentView(view);
		return dialog;
	}
}
