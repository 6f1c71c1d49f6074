/*
 * A dialog that shows a title and message taken from string resource IDs. createDilaog must be
 * called before show(), because it inflates the layout, fills both text views and makes the dialog
 * cancelable by Back or an outside touch. With closeParent set, a touch-down reaching the dialog
 * also finishes the host Activity.
 */
package com.pelletia.ledo.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.pelletia.tikteck.R;

public class ShowInfoTipDialog extends Dialog {

	private TextView titleTxv, msgTxv;
	private boolean closeParent=false;
	private Context context;
	public ShowInfoTipDialog(Context context) {
		super(context);
		this.context=context;
	}
	
	public ShowInfoTipDialog(Context context,int theme){
		super(context, theme);
		this.context=context;
	}
	
	/**
	 * close true makes a touch on the dialog finish the host, which requires context to be an
	 * Activity.
	 */
	public ShowInfoTipDialog(Context context,boolean close) {
		super(context);
		this.context=context;
		closeParent=close;
	}

	protected ShowInfoTipDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		this.context=context;
	}
	
	
	/**
	 * Both arguments are string resource IDs passed to TextView.setText(int), not raw text.
	 */
	public void createDilaog(int titleID,int msgID){
		View mView = LayoutInflater.from(getContext()).inflate(R.layout.update_tip_dialog, null);
		titleTxv = (TextView) mView.findViewById(R.id.title);
		titleTxv.setText(titleID);
		msgTxv = (TextView) mView.findViewById(R.id.message);
		msgTxv.setText(msgID);
		super.setContentView(mView);
		setCancelable(true);
		setCanceledOnTouchOutside(true);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(closeParent){
			// Finishes only on ACTION_DOWN, so one gesture triggers it once; the cast fails if
			// context is not an Activity.
			if(event.getAction()==MotionEvent.ACTION_DOWN){
				((Activity) context).finish();
			}
		}
		// The event still goes to Dialog, which handles cancel on outside touch.
		return super.onTouchEvent(event);
	}
	
	@Override
	public void setCancelable(boolean flag) {
		super.setCancelable(flag);
	}
	
	@Override
	public void setContentView(View view) {
		super.setContentView(view);
	}
	
	@Override
	public void setCanceledOnTouchOutside(boolean cancel) {
		super.setCanceledOnTouchOutside(cancel);
	}
	
}
