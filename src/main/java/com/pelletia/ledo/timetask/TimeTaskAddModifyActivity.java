/*
 * Edits one TaskInfo in place and redraws it through show() after every change. The repeat days
 * are a two-digit hex string: the low seven bits are the days, and setDays keeps bit 0x80.
 * period() maps the day bits to one of four choices, and mask() turns them into a seven-character
 * binary string for PeriodActivity. Colour and brightness come back from the colour or warm lamp
 * screen together with picker coordinates, which are sent out again next time. Save returns the
 * task and its list index.
 */
package com.pelletia.ledo.timetask;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pelletia.ledo.util.Parameter;
import com.pelletia.ledo.util.SysTool;
import com.pelletia.ledo.widget.RoundRectButton;
import com.pelletia.ledo.widget.SelectPopupWindow;
import com.pelletia.tikteck.R;
import com.pelletia.viwa.TaskInfo;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Adds a timer task (TIME_TASK_ADD) or edits one (TIME_TASK_EDIT): its time, the days it repeats
 * on, whether it switches on or off, and for colour and warm lamps the colour and brightness.
 * The task goes back to the list with TASK_RESULT_CODE.
 */
public class TimeTaskAddModifyActivity extends Activity implements View.OnClickListener {
	private TaskInfo task;
	private int index;
	private int type;
	private ArrayList<String> viwaList;
	private String model, groupName;
	private TextView hourView, minuteView, periodView, brightView;
	private ImageButton stateView;
	private RoundRectButton colorView;
	private SelectPopupWindow periodWindow;
	private int coordinateX, coordinateY;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.time_task_add_modify_view1);
		Intent intent = getIntent();
		viwaList = intent.getStringArrayListExtra("viwaid_list");
		model = intent.getStringExtra(Parameter.TIME_TASK_MODE);
		groupName = intent.getStringExtra(Parameter.GROUP_NAME);
		// This is -1 when adding. It is passed back unchanged on save, so the list appends rather
		// than replaces.
		index = intent.getIntExtra(Parameter.TIME_TASK_MODIFY_INDEX, -1);
		// The first device's type picks the colour screen, so viwaList must hold at least one id.
		type = SysTool.getViwaTypeWithID(viwaList.get(0));
		boolean edit = Parameter.TIME_TASK_EDIT.equals(intent.getStringExtra(Parameter.TIME_TASK_INTENT));
		if (edit) {
			task = (TaskInfo) intent.getSerializableExtra(Parameter.TASK_INFO_LIST);
		} else {
			// A new task starts at the current hour and minute and takes its type from the device;
			// its other fields are TaskInfo's own defaults.
			task = new TaskInfo();
			Calendar now = Calendar.getInstance();
			task.setHour(now.get(Calendar.HOUR_OF_DAY));
			task.setMinute(now.get(Calendar.MINUTE));
			task.setType(type);
		}
		((TextView) findViewById(R.id.time_task_add_modify_titleShow)).setText(edit ? R.string.timer_settings : R.string.add_time_task);
		hourView = (TextView) findViewById(R.id.hour);
		minuteView = (TextView) findViewById(R.id.mins);
		periodView = (TextView) findViewById(R.id.time_task_modify_period_value);
		stateView = (ImageButton) findViewById(R.id.time_task_modify_state);
		colorView = (RoundRectButton) findViewById(R.id.time_task_modify_round_button);
		brightView = (TextView) findViewById(R.id.time_task_modify_bright_persent);
		for (int id : new int[] { R.id.time_task_add_modify_retbtn, R.id.time_task_add_modify_saveBt, R.id.hour_plus_icon,
				R.id.hour_minus_icon, R.id.minute_plus_icon, R.id.minute_minus_icon, R.id.time_task_modify_period,
				R.id.time_task_modify_state, R.id.time_task_modify_color_state, R.id.time_task_modify_round_button }) {
			findViewById(id).setOnClickListener(this);
		}
		// Colour and brightness can be set only for types 26 and 27. 26 opens the colour lamp
		// screen, and 27 opens the warm lamp screen.
		if (type != 26 && type != 27) {
			findViewById(R.id.time_task_modify_color_state).setVisibility(View.GONE);
		}
		show();
	}

	private int period() {
		// Only the low seven bits count. For example, "9f" & 0x7f is 0x1f, which gives
		// PERIOD_MON_FRI; "00" gives ONCE, "7f" gives DAILY, and anything else gives CUSTOM.
		int days = Integer.parseInt(task.getDays(), 16) & 0x7f;
		return days == 0 ? Parameter.PERIOD_ONCE : days == 0x7f ? Parameter.PERIOD_DAILY
				: days == 0x1f ? Parameter.PERIOD_MON_FRI : Parameter.PERIOD_CUSTOM;
	}

	/** The days as PeriodActivity's mask: Sunday first, Monday last. */
	private String mask() {
		// OR with 0x80 forces eight binary digits so leading zero days survive, and substring(1)
		// drops that guard bit. For example, days "05" gives 10000101, which becomes "0000101".
		String bits = Integer.toBinaryString((Integer.parseInt(task.getDays(), 16) & 0x7f) | 0x80);
		return bits.substring(1);
	}

	/** New days, keeping the task's off bit. */
	private void setDays(int days) {
		// For example, current "80" with days 0x1f gives 0x9f, written "9f"; %02x always yields
		// two lowercase digits.
		task.setDays(String.format("%02x", (Integer.parseInt(task.getDays(), 16) & 0x80) | days));
	}

	private void show() {
		hourView.setText(String.format("%02d", task.getHour()));
		minuteView.setText(String.format("%02d", task.getMinute()));
		int[] names = { R.string.once, R.string.daily, R.string.mon_to_fri, R.string.custom };
		// names is indexed by period(), so PERIOD_ONCE to PERIOD_CUSTOM must be 0 to 3 in this
		// order.
		periodView.setText(names[period()]);
		// Only "00000000" counts as off; any other state string shows the on image.
		stateView.setBackgroundResource(task.getState().equals("00000000") ? R.drawable.plug_state_off : R.drawable.plug_state_on);
		int bright = Integer.parseInt(task.getBright(), 16);
		// getColor must be a hex string that Color.parseColor accepts after "#", or this throws.
		colorView.setColor(Color.parseColor("#" + task.getColor()));
		// Brightness is a hex byte turned into a truncated percentage: "80" is 128, and
		// 128/255*100 = 50.19, shown as 50%.
		brightView.setText((int) (bright * 1.0 / 255 * 100) + "%");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.time_task_add_modify_retbtn:
			finish();
			return;
		case R.id.time_task_add_modify_saveBt:
			Intent data = new Intent();
			data.putExtra(Parameter.TASK_INFO_LIST, task);
			data.putExtra(Parameter.TIME_TASK_MODIFY_INDEX, index);
			setResult(Parameter.TASK_RESULT_CODE, data);
			finish();
			return;
		case R.id.hour_plus_icon:
		case R.id.hour_minus_icon:
			// Adding 23 mod 24 steps back an hour without going negative, so minus turns 0 into
			// 23, and plus turns 23 into 0.
			task.setHour((task.getHour() + (v.getId() == R.id.hour_plus_icon ? 1 : 23)) % 24);
			break;
		case R.id.minute_plus_icon:
		case R.id.minute_minus_icon:
			// In the same way, adding 59 mod 60 steps back one minute, so 0 becomes 59.
			task.setMinute((task.getMinute() + (v.getId() == R.id.minute_plus_icon ? 1 : 59)) % 60);
			break;
		case R.id.time_task_modify_state:
			task.setState(task.getState().equals("00000000") ? "00000001" : "00000000");
			break;
		case R.id.time_task_modify_period:
			// The popup is given this activity twice; the period item ids it offers are handled by
			// the cases below in this same onClick.
			periodWindow = new SelectPopupWindow(this, this);
			periodWindow.setCurrentPeriod(period());
			periodWindow.showAtLocation((View) findViewById(R.id.time_task_modify_period), Gravity.BOTTOM, 0, 0);
			return;
		case R.id.period_once:
			setDays(0);
			break;
		case R.id.period_daily:
			setDays(0x7f);
			break;
		case R.id.period_mon_to_fri:
			setDays(0x1f);
			break;
		case R.id.period_custom:
			Intent period = new Intent(this, PeriodActivity.class);
			period.putExtra(Parameter.PERIOD_DATA, mask());
			// The days change only when PeriodActivity returns; meanwhile the shared dismiss and
			// redraw below still run.
			startActivityForResult(period, Parameter.PERIOD_REQUEST_CODE);
			break;
		case R.id.time_task_modify_color_state:
		case R.id.time_task_modify_round_button:
			Intent color = new Intent(this, type == 26 ? TimeTaskColorLamp.class : TimeTaskWarmLampActivity.class);
			color.putStringArrayListExtra("viwaid_list", viwaList);
			color.putExtra(Parameter.TIME_TASK_MODE, model);
			color.putExtra(Parameter.GROUP_NAME, groupName);
			color.putExtra(Parameter.TIME_TASK_BRIGHT, task.getBright());
			color.putExtra(Parameter.TIME_TASK_COLOR, task.getColor());
			color.putExtra(Parameter.COORDINATE_X, coordinateX);
			color.putExtra(Parameter.COORDINATE_Y, coordinateY);
			// Returns at once; the task's colour changes only in onActivityResult.
			startActivityForResult(color, type == 26 ? Parameter.TIME_TASK_COLOR_LAMP_REQUEST_CODE : Parameter.TIME_TASK_WARM_LAMP_REQUEST_CODE);
			return;
		}
		// After a period choice the popup is closed here before the redraw.
		if (periodWindow != null && periodWindow.isShowing()) {
			periodWindow.dismiss();
		}
		show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == Parameter.PERIOD_REQUEST_CODE && resultCode == RESULT_OK) {
			// Parsed as binary, the reverse of mask(); for example, "0011111" gives 0x1f.
			setDays(Integer.parseInt(data.getStringExtra(Parameter.PERIOD), 2));
		} else if ((requestCode == Parameter.TIME_TASK_COLOR_LAMP_REQUEST_CODE && resultCode == Parameter.TIME_TASK_COLOR_LAMP_RESULT_CODE)
				|| (requestCode == Parameter.TIME_TASK_WARM_LAMP_REQUEST_CODE && resultCode == Parameter.TIME_TASK_WARM_LAMP_RESULT_CODE)) {
			task.setColor(data.getStringExtra(Parameter.TIME_TASK_COLOR));
			task.setBright(data.getStringExtra(Parameter.TIME_TASK_BRIGHT));
			coordinateX = data.getIntExtra(Parameter.COORDINATE_X, 0);
			coordinateY = data.getIntExtra(Parameter.COORDINATE_Y, 0);
		}
		// Runs for every result, including a cancelled one, which just redraws the unchanged task.
		show();
	}
}
