/*
 * Shows a full-width popup that lists four repeat periods: once, daily, Monday to Friday and
 * custom. Clicks on each period row go to the caller's listener, which tells the rows apart by
 * view id. setCurrentPeriod marks one period's icon as selected. A touch released above the
 * pop_layout area closes the window.
 */
package com.pelletia.ledo.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.pelletia.ledo.util.Parameter;
import com.pelletia.tikteck.R;

public class SelectPopupWindow extends PopupWindow{
	private LinearLayout periodOnce,periodDaily,periodMonToFri,periodCustom;
	
	private ImageView onceView,dailyView,monToFriView,customView;

	private View mMenuView;

	/**
	 * The caller's itemsOnClick handles all four rows.
	 */
	public SelectPopupWindow(Activity context, View.OnClickListener itemsOnClick)
	{
		super(context);

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView=inflater.inflate(R.layout.alert_dialog, null);

		periodOnce=(LinearLayout)mMenuView.findViewById(R.id.period_once);
		periodDaily=(LinearLayout)mMenuView.findViewById(R.id.period_daily);
		periodMonToFri=(LinearLayout)mMenuView.findViewById(R.id.period_mon_to_fri);
		periodCustom=(LinearLayout)mMenuView.findViewById(R.id.period_custom);

		periodOnce.setOnClickListener(itemsOnClick);
		periodDaily.setOnClickListener(itemsOnClick);
		periodMonToFri.setOnClickListener(itemsOnClick);
		periodCustom.setOnClickListener(itemsOnClick);
		
		onceView = (ImageView) mMenuView.findViewById(R.id.period_once_img);
		dailyView = (ImageView) mMenuView.findViewById(R.id.period_daily_img);
		monToFriView = (ImageView) mMenuView.findViewById(R.id.period_mon_to_fri_img);
		customView = (ImageView) mMenuView.findViewById(R.id.period_custom_img);



		this.setContentView(mMenuView);
		this.setWidth(LayoutParams.FILL_PARENT);
		this.setHeight(LayoutParams.WRAP_CONTENT);
		// Focusable lets the popup take key events such as Back instead of the window beneath it.
		this.setFocusable(true);
		this.setAnimationStyle(R.style.AnimBottom);
		// ARGB 0xb0000000 is black with alpha 0xb0 (176 of 255), a dimmed translucent backdrop.
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		this.setBackgroundDrawable(dw);
		// Touches released above the popup content close the window
		mMenuView.setOnTouchListener(new View.OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event){

				// pop_layout's top edge splits the backdrop above it from the menu itself.
				int height= mMenuView.findViewById(R.id.pop_layout).getTop();
				int y=(int) event.getY();
				// Only ACTION_UP is tested, so a press that ends below the top edge keeps the
				// popup open.
				if(event.getAction()==MotionEvent.ACTION_UP){
					if(y<height){
						dismiss();
					}
				}            
				// Returning true consumes every touch on the content view, including ones that do
				// not dismiss.
				return true;
			}
		});

	}
	
	/**
	 * Only sets the highlight on the matching icon and never clears the others, so a second call
	 * with a different period leaves both marked. Unknown values change nothing.
	 */
	public void setCurrentPeriod(int currentPeriod){
		switch(currentPeriod)
		{
		case Parameter.PERIOD_ONCE:
			Log.d("qjp", "------------PERIOD_ONCE");
			onceView.setBackgroundResource(R.drawable.period_select);
			break;
		case Parameter.PERIOD_DAILY:
			Log.d("qjp", "------------PERIOD_DAILY");
			dailyView.setBackgroundResource(R.drawable.period_select);
			break;
		case Parameter.PERIOD_MON_FRI:
			Log.d("qjp", "------------PERIOD_MON_FRI");
			monToFriView.setBackgroundResource(R.drawable.period_select);
			break;
		case Parameter.PERIOD_CUSTOM:
			Log.d("qjp", "------------PERIOD_CUSTOM");
			customView.setBackgroundResource(R.drawable.period_select);
			break;
		default:
			break;
		}
	}


}
