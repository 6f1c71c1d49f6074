/*
 * Walks the first-run guide and its add, rename and sync screens against gateway 1000000001.
 * GuidMainActivity.inter is replaced by a callback that sets left[0], so each test can tell
 * whether the guide reported leaving. Add mode, device counts and shared names are read straight
 * from the gateway object and the app's stores.
 */
package com.pelletia.ledo;

import static com.pelletia.ledo.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.pelletia.ledo.lead.AddDeviceActivity;
import com.pelletia.ledo.lead.FreshDeviceActivity;
import com.pelletia.ledo.lead.GuidMainActivity;
import com.pelletia.ledo.lead.RenameDeviceActivity;
import com.pelletia.ledo.lead.SyncConfigActivity;
import com.pelletia.ledo.setting.SettingActivity;
import com.pelletia.ledo.util.Parameter;
import com.pelletia.ledo.util.SysTool;
import com.pelletia.ledo.viwa.lamp.LightListView;
import com.pelletia.tikteck.R;
import com.pelletia.viwa.StandInGateway;
import com.pelletia.viwa.provider.ViwaManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.DatagramSocket;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class GuideTest {
	private StandInGateway gateway;
	/**
	 * An array, so the lambda set in setUp can write to it.
	 */
	private final boolean[] left = new boolean[1];

	@Before
	public void setUp() {
		freshRun();
		SysTool.saveDefaultGateway(app(), "1000000001");
		gateway = StandInGateway.get("1000000001");
		GuidMainActivity.inter = result -> left[0] = true;
	}

	private GuidMainActivity guide() {
		return start(GuidMainActivity.class, new Intent().putExtra("GATEWAYID", "1000000001"));
	}

	@Test
	public void addingDevicesOpensAddModeAndTheCountRisesUntilAddModeEnds() {
		SettingActivity settings = start(SettingActivity.class, null);
		click(settings, R.id.setting_main_add_device);
		AddDeviceActivity add = (AddDeviceActivity) next();
		click(add, R.id.next_btn);
		final FreshDeviceActivity fresh = (FreshDeviceActivity) next();
		final TextView detail = (TextView) fresh.findViewById(R.id.fresh_device_detail);
		// The detail text begins with the device count: 5 before add mode, then 7 once the gateway
		// has added devices. Add mode must then end by itself within 20 seconds.
		assertTrue(detail.getText().toString().startsWith("5 "));
		click(fresh, R.id.add_device_btn);
		answer(dialog(), null, DialogInterface.BUTTON_POSITIVE);
		assertTrue(gateway.addMode);
		settleUntil(5, () -> detail.getText().toString().startsWith("7 "));
		assertEquals(7, gateway.devices.size());
		settleUntil(20, () -> !gateway.addMode);
		assertFalse(gateway.addMode);
	}

	@Test
	public void leavingTheAddScreenEndsAddMode() {
		FreshDeviceActivity fresh = start(FreshDeviceActivity.class, new Intent().putExtra("GATEWAYID", "1000000001"));
		click(fresh, R.id.add_device_btn);
		answer(dialog(), null, DialogInterface.BUTTON_POSITIVE);
		assertTrue(gateway.addMode);
		// Closing pauses, stops and destroys the screen, and that alone must switch add mode off.
		close(fresh);
		assertFalse(gateway.addMode);
	}

	@Test
	public void backOnTheGuideAsksOnceBeforeLeaving() {
		GuidMainActivity guide = guide();
		// A full back press, down then up. The guide must show one confirmation instead of
		// finishing.
		guide.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		guide.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		settle();
		assertFalse(guide.isFinishing());
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		answer(dialog(), null, DialogInterface.BUTTON_POSITIVE);
		assertTrue(left[0]);
	}

	@Test
	public void deviceRenamedInTheGuideIsNamedInTheDeviceList() {
		click(guide(), R.id.next_btn);
		click(next(), R.id.next_btn);
		RenameDeviceActivity rename = (RenameDeviceActivity) next();
		ListView devices = (ListView) rename.findViewById(R.id.rename_listview);
		layout(devices);
		// The rename button of the third device row.
		devices.getChildAt(2).findViewById(R.id.guid_rename_item_rename_btn).performClick();
		settle();
		answer(dialog(), "Reading lamp", DialogInterface.BUTTON_POSITIVE);
		click(rename, R.id.rename_device_next_btn);
		assertTrue(left[0]);
		assertTrue(rename.isFinishing());
		// Finishing the rename step marks the gateway configured and reports leaving.
		assertTrue(SysTool.GatewayIsConfig(app(), "1000000001"));
		LightListView list = start(LightListView.class, null);
		assertTrue(texts(list.findViewById(R.id.gateway_list)).contains("Reading lamp"));
	}

	@Test
	public void syncStoresTheSharedSetupAndTimesOutWhenNoneComes() throws Exception {
		click(guide(), R.id.sync_btn);
		SyncConfigActivity sync = (SyncConfigActivity) next();
		click(sync, R.id.sync_config_btn);
		// One datagram names 2600000001 Sofa and carries no groups or scenes. The sync screen must
		// store the name and show sync_setting_success.
		share("{\"gateway\":\"1000000001\",\"names\":{\"2600000001\":\"Sofa\"},\"groups\":[],\"scenes\":[]}");
		settleUntil(5, () -> dialog() != null && dialog().isShowing());
		assertEquals("Sofa", ViwaManager.getViwaNameWithID(app(), "2600000001"));
		assertTrue(texts(dialog().getWindow().getDecorView()).contains(sync.getString(R.string.sync_setting_success)));
		answer(dialog(), null, DialogInterface.BUTTON_POSITIVE);
		assertTrue(left[0]);

		SyncConfigActivity again = start(SyncConfigActivity.class, null);
		click(again, R.id.sync_config_btn);
		// Advances the main looper's clock past SYNC_TIMEOUT without real waiting, so the timeout
		// message shows.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(Parameter.SYNC_TIMEOUT + 1));
		assertTrue(texts(dialog().getWindow().getDecorView()).contains(again.getString(R.string.sync_setting_timeout)));
		// Binding the sync port throws if a socket still holds it, so the test fails if the sync
		// screens leave the port open.
		new DatagramSocket(Parameter.LAN_TCPSYNC_REC_PORT).close();
	}
}
