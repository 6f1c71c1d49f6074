/*
 * Lets the user toggle which weekdays a timed task repeats on, and hands the choice back as a
 * seven-character string of '0' and '1' flags. The string arrives in the "period_data" extra, and
 * initUI shows a tick for each '1'. Clicking a day row flips that day's tick, and getPeriod reads
 * the ticks back in the same order. The result is set under "period" with RESULT_OK both when the
 * back button is clicked and on any key press, so the caller gets the string however the screen
 * closes.
 */
package com.pelletia.ledo.timetask;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelletia.tikteck.R;

public class PeriodActivity extends Activity implements View.OnClickListener {
	/**
	 * Tick images, one per weekday. Their visibility is the only record of the selection, VISIBLE
	 * meaning the day is chosen.
	 */
	private ImageView mon;
	private ImageView tue;
	private ImageView wed;
	private ImageView thu;
	private ImageView fri;
	private ImageView sat;
	private ImageView sun;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.repeat_view);
		String periStr = getIntent().getStringExtra("period_data");
		ImageButton back = (ImageButton)findViewById(R.id.time_task_period_retbtn);
		back.setOnClickListener(this);
		mon = (ImageView)findViewById(R.id.time_task_period_mon_state);
		tue = (ImageView)findViewById(R.id.time_task_period_tue_state);
		wed = (ImageView)findViewById(R.id.time_task_period_wed_state);
		thu = (ImageView)findViewById(R.id.time_task_period_thu_state);
		fri = (ImageView)findViewById(R.id.time_task_period_fri_state);
		sat = (ImageView)findViewById(R.id.time_task_period_sat_state);
		sun = (ImageView)findViewById(R.id.time_task_period_sun_state);
		((LinearLayout)findViewById(R.id.time_task_modify_period_mon)).setOnClickListener(this);
		((LinearLayout)findViewById(R.id.time_task_modify_period_tue)).setOnClickListener(this);
		((LinearLayout)findViewById(R.id.time_task_modify_period_wed)).setOnClickListener(this);
		((LinearLayout)findViewById(R.id.time_task_modify_period_thu)).setOnClickListener(this);
		((LinearLayout)findViewById(R.id.time_task_modify_period_fri)).setOnClickListener(this);
		((LinearLayout)findViewById(R.id.time_task_modify_period_sat)).setOnClickListener(this);
		((LinearLayout)findViewById(R.id.time_task_modify_period_sun)).setOnClickListener(this);
		initUI(periStr);
	}
	/**
	 * Character i-1 of periStr sets one day, starting from Sunday and running backwards to Monday,
	 * so "1000001" shows only the Sunday and Monday ticks. periStr must have at least seven
	 * characters or substring throws. Characters past the seventh are ignored, and anything but
	 * "1" counts as off.
	 */
	private void initUI(String periStr){
		for(int i=1;i<=7;i++){
			String str = periStr.substring(i-1, i);
			switch(i){
			case 1:
				if(str.equals("1"))
					sun.setVisibility(View.VISIBLE);
				else
					sun.setVisibility(View.GONE);
				break;
			case 2:
				if(str.equals("1"))
					sat.setVisibility(View.VISIBLE);
				else
					sat.setVisibility(View.GONE);
				break;
			case 3:
				if(str.equals("1"))
					fri.setVisibility(View.VISIBLE);
				else
					fri.setVisibility(View.GONE);
				break;
			case 4:
				if(str.equals("1"))
					thu.setVisibility(View.VISIBLE);
				else
					thu.setVisibility(View.GONE);
				break;
			case 5:
				if(str.equals("1"))
					wed.setVisibility(View.VISIBLE);
				else
					wed.setVisibility(View.GONE);
				break;
			case 6:
				if(str.equals("1"))
					tue.setVisibility(View.VISIBLE);
				else
					tue.setVisibility(View.GONE);
				break;
			case 7:
				if(str.equals("1"))
					mon.setVisibility(View.VISIBLE);
				else
					mon.setVisibility(View.GONE);
				break;
			}
		}
	}
	private int getCurrentDayValue(ImageView flag){
		if(flag.getVisibility() == View.VISIBLE)
			return 1;
		else
			return 0;
	}
	/**
	 * Builds the flags in the same Sunday-to-Monday order that initUI reads them, so an untouched
	 * screen returns its input: "0110000" in gives "0110000" out. Any non-'1' input character
	 * comes back as '0'.
	 */
	private String getPeriod(){
		String msg = "";
		msg = msg + getCurrentDayValue(sun);
		msg = msg + getCurrentDayValue(sat);
		msg = msg + getCurrentDayValue(fri);
		msg = msg + getCurrentDayValue(thu);
		msg = msg + getCurrentDayValue(wed);
		msg = msg + getCurrentDayValue(tue);
		msg = msg + getCurrentDayValue(mon);
		return msg;
	}
	/**
	 * Each day row flips its own tick between VISIBLE and GONE. Nothing is returned until the
	 * screen closes.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.time_task_period_retbtn:
			setResultFun();
			finish();
			break;
		case R.id.time_task_modify_period_mon:
			if(mon.getVisibility() == View.VISIBLE)
				mon.setVisibility(View.GONE);
			else
				mon.setVisibility(View.VISIBLE);
			break;
		case R.id.time_task_modify_period_tue:
			if(tue.getVisibility() == View.VISIBLE)
				tue.setVisibility(View.GONE);
			else
				tue.setVisibility(View.VISIBLE);
			break;
		case R.id.time_task_modify_period_wed:
			if(wed.getVisibility() == View.VISIBLE)
				wed.setVisibility(View.GONE);
			else
				wed.setVisibility(View.VISIBLE);
			break;
		case R.id.time_task_modify_period_thu:
			if(thu.getVisibility() == View.VISIBLE)
				thu.setVisibility(View.GONE);
			else
				thu.setVisibility(View.VISIBLE);
			break;
		case R.id.time_task_modify_period_fri:
			if(fri.getVisibility() == View.VISIBLE)
				fri.setVisibility(View.GONE);
			else
				fri.setVisibility(View.VISIBLE);
			break;
		case R.id.time_task_modify_period_sat:
			if(sat.getVisibility() == View.VISIBLE)
				sat.setVisibility(View.GONE);
			else
				sat.setVisibility(View.VISIBLE);
			break;
		case R.id.time_task_modify_period_sun:
			if(sun.getVisibility() == View.VISIBLE)
				sun.setVisibility(View.GONE);
			else
				sun.setVisibility(View.VISIBLE);
			break;
		}
	}
	/**
	 * Sets the result for every key, not only Back, before the default handling runs; that
	 * handling closes the activity on Back.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		setResultFun();
		return super.onKeyDown(keyCode, event);
	}
	private void setResultFun(){
		Intent _intent = new Intent();
		_intent.putExtra("period", getPeriod());
		setResult(RESULT_OK,_intent);
	}
}
