package com.pelletia.ledo.timetask;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.pelletia.tikteck.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PeriodActivityTest {

	@Test
	public void tappedDaysComeBackAsThePeriodMask() {
		Intent intent = new Intent().putExtra("period_data", "1000001");
		PeriodActivity activity = Robolectric.buildActivity(PeriodActivity.class, intent).setup().get();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.time_task_period_sun_state).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.time_task_period_wed_state).getVisibility());

		activity.findViewById(R.id.time_task_modify_period_mon).performClick();
		activity.findViewById(R.id.time_task_modify_period_wed).performClick();
		activity.findViewById(R.id.time_task_period_retbtn).performClick();

		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals("1000100", shadowOf(activity).getResultIntent().getStringExtra("period"));
	}
}
