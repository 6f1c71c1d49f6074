/*
 * Exercises the group screens against gateway 1000000001: adding, editing and deleting groups,
 * switching a group, and which lamp screen a group's row opens. addGroup goes through the add
 * screen by row positions, and resume then brings the list screen back so it can show the saved
 * groups. saved() reads what is stored for the gateway.
 */
package com.pelletia.ledo;

import static com.pelletia.ledo.AppDriver.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.pelletia.ledo.group.GroupMainView;
import com.pelletia.ledo.util.Parameter;
import com.pelletia.ledo.util.SysTool;
import com.pelletia.ledo.viwa.lamp.WarmLampActivity;
import com.pelletia.ledo.viwa.lamp.WhiteLampActivity;
import com.pelletia.ledo.viwa.plug.PlugActivity;
import com.pelletia.tikteck.R;
import com.pelletia.viwa.StandInGateway;
import com.pelletia.viwa.provider.LampDataInfo;
import com.pelletia.viwa.provider.LampGroup;
import com.pelletia.viwa.provider.LampGroupManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class GroupTest {
	private GroupMainView groups;

	@Before
	public void setUp() {
		freshRun();
		SysTool.saveDefaultGateway(app(), "1000000001");
		groups = start(GroupMainView.class, null);
	}

	/** The add screen's devices: 2100000001, 2500000001, 2600000001, 2600000002, 2700000001. */
	private void addGroup(String name, int... rows) {
		click(groups, R.id.group_add_btn);
		Activity modify = next();
		((EditText) modify.findViewById(R.id.group_modify_name)).setText(name);
		for (int row : rows) {
			clickRow((ListView) modify.findViewById(R.id.group_modify_light_list), row);
		}
		click(modify, R.id.group_modify_ok);
		// Resuming GroupMainView after the modify screen lets it list the new group.
		resume(groups);
	}

	private ListView list() {
		return (ListView) groups.findViewById(R.id.group_main_list);
	}

	private ArrayList<LampGroup> saved() {
		return LampGroupManager.getLampGroupWithVGID(app(), "1000000001");
	}

	@Test
	public void addedGroupIsListedAndItsSwitchTurnsBothLampsOffAndSavesTheState() {
		// Rows 2 and 3 are 2600000001 and 2600000002, and the stored lamp list keeps that order.
		addGroup("Hall", 2, 3);
		assertEquals(Arrays.asList("2600000001", "2600000002"), saved().get(0).getLamp_list());
		assertTrue(texts(list()).contains("Hall"));
		layout(list());
		list().getChildAt(0).findViewById(R.id.group_main_light_status).performClick();
		settle();
		StandInGateway gateway = StandInGateway.get("1000000001");
		assertEquals("00", gateway.devices.get("2600000001").bright);
		assertEquals("00", gateway.devices.get("2600000002").bright);
		// Both lamps on the gateway read "00", and the group's own stored state holds "00" as
		// well.
		assertEquals("00", ((LampDataInfo) LampGroupManager.getGroupDataWithID(app(), saved().get(0).getGroud_id(), 26)).getLampBright());
	}

	@Test
	public void groupIsEditedAndDeleted() {
		addGroup("Hall", 2, 3);
		layout(list());
		list().getChildAt(0).findViewById(R.id.group_main_light_edit).performClick();
		settle();
		Activity modify = next();
		assertEquals("Hall", ((EditText) modify.findViewById(R.id.group_modify_name)).getText().toString());
		((EditText) modify.findViewById(R.id.group_modify_name)).setText("Landing");
		// Tapping row 3 again unselects 2600000002, which leaves only 2600000001 in the group.
		clickRow((ListView) modify.findViewById(R.id.group_modify_light_list), 3);
		click(modify, R.id.group_modify_ok);
		assertEquals("Landing", saved().get(0).getGroup_name());
		assertEquals(Arrays.asList("2600000001"), saved().get(0).getLamp_list());

		resume(groups);
		layout(list());
		list().getChildAt(0).findViewById(R.id.group_main_light_edit).performClick();
		settle();
		Activity delete = next();
		click(delete, R.id.group_modify_delete);
		// The delete confirmation has no field, so only its button is pressed.
		answer(dialog(), null, DialogInterface.BUTTON_POSITIVE);
		assertTrue(saved().isEmpty());
	}

	@Test
	public void tappingAGroupOpensTheScreenForItsKindInGroupModel() {
		// Rows 2 and 3 give a group of 26-prefixed IDs, row 1 a 25 one, row 4 a 27 one and row 0 a
		// 21 one. The screens array names what each group's row opens, in the order the groups are
		// listed.
		addGroup("Colour", 2, 3);
		addGroup("White", 1);
		addGroup("Warm", 4);
		addGroup("Plugs", 0);
		Class<?>[] screens = { DragTextActivity.class, WhiteLampActivity.class, WarmLampActivity.class, PlugActivity.class };
		for (int i = 0; i < screens.length; i++) {
			clickRow(list(), i);
			// nextIntent takes the intent off the queue, so each loop turn reads the screen
			// started by its own tap.
			Intent intent = nextIntent();
			assertEquals(screens[i].getName(), intent.getComponent().getClassName());
			assertEquals("group model", intent.getStringExtra(Parameter.DRAG_MODEL));
		}
	}

	@Test
	public void plugGroupSwitchedWhileItsPlugIsOfflineSwitchesOnceThePlugIsBack() {
		addGroup("Plugs", 0);
		StandInGateway gateway = StandInGateway.get("1000000001");
		// With the plug taken out of the gateway, the first tap cannot reach it. It is put back
		// reporting state 1, and the second tap must leave it at state 0.
		StandInGateway.Device plug = gateway.devices.remove("2100000001");
		layout(list());
		list().getChildAt(0).findViewById(R.id.group_main_light_status).performClick();
		settle();
		plug.plugState = 1;
		gateway.devices.put("2100000001", plug);
		list().getChildAt(0).findViewById(R.id.group_main_light_status).performClick();
		settle();
		assertEquals(0L, plug.plugState);
	}

	@Test
	public void groupWithoutNameIsRefused() {
		click(groups, R.id.group_add_btn);
		Activity modify = next();
		clickRow((ListView) modify.findViewById(R.id.group_modify_light_list), 2);
		click(modify, R.id.group_modify_ok);
		assertEquals(modify.getString(R.string.group_name_empty), ShadowToast.getTextOfLatestToast());
		// A group without a name keeps the add screen open and saves nothing.
		assertFalse(modify.isFinishing());
		assertTrue(saved().isEmpty());
	}
}
