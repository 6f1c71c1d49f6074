/*
 * Robolectric tests of the timer-task screens for one colour lamp and one warm lamp. They drive
 * the UI through the AppDriver helpers and check two things: the rows the list shows and the tasks
 * the StandInGateway device then holds. setUp pins the clock format and the default gateway, and
 * openTimers reaches the list from the lamp screen. A test then chains add, optionally period, and
 * save, and reads rows only after save has passed the add screen's result back to the list.
 */
package com.pelletia.ledo;

import static com.pelletia.ledo.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelletia.ledo.timetask.PeriodActivity;
import com.pelletia.ledo.timetask.TimeTaskAddModifyActivity;
import com.pelletia.ledo.timetask.TimeTaskColorLamp;
import com.pelletia.ledo.timetask.TimeTaskListActivity;
import com.pelletia.ledo.timetask.TimeTaskWarmLampActivity;
import com.pelletia.ledo.util.Parameter;
import com.pelletia.ledo.util.SysTool;
import com.pelletia.ledo.viwa.lamp.WarmLampActivity;
import com.pelletia.tikteck.R;
import com.pelletia.viwa.StandInGateway;
import com.pelletia.viwa.TaskInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class TimerTest {
	private StandInGateway.Device lamp;
	private TimeTaskListActivity list;

	@Before
	public void setUp() {
		freshRun();
		// A fixed 24-hour setting keeps the hour text that the test joins into a time from
		// depending on the host's clock format.
		Settings.System.putString(app().getContentResolver(), Settings.System.TIME_12_24, "24");
		SysTool.saveDefaultGateway(app(), "1000000001");
		// The device type is the id's first two digits, here 26. Device.info therefore reports it
		// as a LampInfo, and setLamps accepts it because 26 >= 25.
		lamp = StandInGateway.get("1000000001").devices.get("2600000001");
	}

	/** The colour lamp's screen, then its timer button. */
	private void openTimers() {
		Bundle bundle = new Bundle();
		bundle.putString(Parameter.DRAG_MODEL, "light model");
		bundle.putStringArrayList("viwaid_list", new ArrayList<String>(Arrays.asList("2600000001")));
		// The bundle names only this lamp, so the timer list that the timer button opens belongs
		// to it alone.
		Activity screen = start(DragTextActivity.class, new Intent().putExtras(bundle));
		click(screen, R.id.timer_button);
		list = (TimeTaskListActivity) next();
	}

	private ListView rows() {
		return (ListView) list.findViewById(R.id.time_task_list);
	}

	private TimeTaskAddModifyActivity add() {
		click(list, R.id.time_task_list_addbtn);
		return (TimeTaskAddModifyActivity) next();
	}

	private void save(TimeTaskAddModifyActivity task) {
		click(task, R.id.time_task_add_modify_saveBt);
		returnResult(list, task);
	}

	private void period(TimeTaskAddModifyActivity task, int row) {
		click(task, R.id.time_task_modify_period);
		// The period choices appear in a popup window rather than an activity, so the row is
		// clicked in the latest popup the shadow application recorded.
		PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
		popup.getContentView().findViewById(row).performClick();
		settle();
	}

	@Test
	public void dailyTaskWithColourAndBrightnessIsListedWithItsPeriod() {
		openTimers();
		TimeTaskAddModifyActivity task = add();
		click(task, R.id.hour_plus_icon);
		click(task, R.id.minute_minus_icon);
		String time = ((TextView) task.findViewById(R.id.hour)).getText() + ":" + ((TextView) task.findViewById(R.id.mins)).getText();
		period(task, R.id.period_daily);
		click(task, R.id.time_task_modify_color_state);
		TimeTaskColorLamp colour = (TimeTaskColorLamp) next();
		View picker = ((LinearLayout) colour.findViewById(R.id.time_task_color_bright_dragLayout)).getChildAt(0);
		picker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		picker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
		SeekBar bright = (SeekBar) colour.findViewById(R.id.time_task_color_bright_progressBar);
		// 0x80 is 128; it reaches the saved task as the two hex digits "80" checked below.
		bright.setProgress(0x80);
		colour.onStopTrackingTouch(bright);
		settle();
		assertEquals("e57373", lamp.color);
		click(colour, R.id.time_task_color_bright_drag_save_btn);
		returnResult(task, colour);
		save(task);

		assertEquals(Arrays.asList(time, list.getString(R.string.everyday)), texts(rows()));
		TaskInfo saved = lamp.tasks.get(0);
		assertEquals("7f", saved.getDays());
		assertEquals("e57373", saved.getColor());
		assertEquals("80", saved.getBright());
	}

	@Test
	public void warmLampsBrightnessSetWhileASendWaitsOnTheGatewayFollowsIt() {
		Bundle bundle = new Bundle();
		bundle.putString(Parameter.DRAG_MODEL, "light model");
		bundle.putStringArrayList("viwaid_list", new ArrayList<String>(Arrays.asList("2700000001")));
		click(start(WarmLampActivity.class, new Intent().putExtras(bundle)), R.id.warm_view_timer_button);
		list = (TimeTaskListActivity) next();
		TimeTaskAddModifyActivity task = add();
		click(task, R.id.time_task_modify_color_state);
		TimeTaskWarmLampActivity warm = (TimeTaskWarmLampActivity) next();
		SeekBar bright = (SeekBar) warm.findViewById(R.id.time_task_set_bright);
		StandInGateway.Device device = StandInGateway.get("1000000001").devices.get("2700000001");
		synchronized (StandInGateway.class) {
			warm.onProgressChanged(bright, 0x40, true);
			settle();
			warm.onProgressChanged(bright, 0x80, true);
		}
		settleUntil(3, () -> "80".equals(device.bright));
		assertEquals("80", device.bright);
	}

	@Test
	public void customDaysComeFromThePeriodScreen() {
		openTimers();
		TimeTaskAddModifyActivity task = add();
		period(task, R.id.period_custom);
		PeriodActivity days = (PeriodActivity) next();
		click(days, R.id.time_task_modify_period_mon);
		click(days, R.id.time_task_modify_period_fri);
		click(days, R.id.time_task_period_retbtn);
		returnResult(task, days);
		save(task);
		// Monday is bit 0 (1) and Friday is bit 4 (16), so 1 + 16 = 17 = 0x11, written "11".
		assertEquals("11", lamp.tasks.get(0).getDays());
		assertTrue(texts(rows()).contains(list.getString(R.string.monday_period) + "," + list.getString(R.string.friday_period)));
	}

	@Test
	public void taskSwitchesOffAndOnDeletesInEditModeAndStaysOnTheGateway() {
		openTimers();
		save(add());
		save(add());
		assertTrue(texts(rows()).contains(list.getString(R.string.once)));
		// A ListView has child views only after a layout pass, so it is laid out again before each
		// tap because the rows may be rebuilt after a change.
		layout(rows());
		rows().getChildAt(0).findViewById(R.id.time_task_item_logo).performClick();
		settle();
		// Switching the one-off task ("00", no weekday bits) off sets bit 7, giving "80". The
		// second tap clears it back to "00".
		assertEquals("80", lamp.tasks.get(0).getDays());
		layout(rows());
		rows().getChildAt(0).findViewById(R.id.time_task_item_logo).performClick();
		settle();
		assertEquals("00", lamp.tasks.get(0).getDays());

		click(list, R.id.time_task_list_view_edit_btn);
		layout(rows());
		rows().getChildAt(1).findViewById(R.id.time_task_item_delete_btn).performClick();
		settle();
		assertEquals(1, lamp.tasks.size());

		// Reopening the list has to read the tasks again, and the remaining single row shows the
		// delete reached the gateway.
		close(list);
		openTimers();
		assertEquals(1, rows().getCount());
	}

	@Test
	public void taskTheGatewayRefusesIsNotListed() {
		openTimers();
		StandInGateway.get("1000000001").online = false;
		save(add());
		assertEquals(list.getString(R.string.net_exception), ShadowToast.getTextOfLatestToast());
		assertEquals(0, rows().getCount());
	}

	@Test
	public void seventhTaskIsRefused() {
		openTimers();
		// Six saved tasks reach the limit. The seventh add only shows a toast and starts no
		// screen, and the gateway keeps six.
		for (int i = 0; i < 6; i++) {
			save(add());
		}
		click(list, R.id.time_task_list_addbtn);
		assertEquals(list.getString(R.string.time_task_limit_six), ShadowToast.getTextOfLatestToast());
		assertNull(nextIntent());
		assertEquals(6, lamp.tasks.size());
	}
}
