/*
 * Drives the device list and the plug screens of gateway 1000000001, then checks the result on
 * that gateway's device 2100000001, the wifi socket map, or what ViwaManager stores. Each test
 * starts from freshRun() with that gateway saved as default. It opens LightListView, taps a row to
 * reach the screen for that row's device, acts there, and asserts on plugState, plugDelay or the
 * stored electric type. Some tests return to the list and read the row's switch image afterwards.
 * The helpers share the list and rows fields, so openList() must run before switchRow() or
 * switchImage().
 */
package com.pelletia.ledo;

import static com.pelletia.ledo.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;

import com.pelletia.ledo.util.SysTool;
import com.pelletia.ledo.viwa.lamp.LightListView;
import com.pelletia.ledo.viwa.plug.MutilPlugActivity;
import com.pelletia.ledo.viwa.plug.PlugActivity;
import com.pelletia.ledo.viwa.plug.PlugGuidDeviceActivity;
import com.pelletia.ledo.viwa.plug.SuperPlugMultiActivity;
import com.pelletia.ledo.wifiplug.WifiPlugActivity;
import com.pelletia.tikteck.R;
import com.pelletia.viwa.StandInGateway;
import com.pelletia.viwa.provider.PlugDataInfo;
import com.pelletia.viwa.provider.ViwaManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlugTest {
	/**
	 * Device object of the gateway that the tests read after acting in the UI; fetched once in
	 * setUp and compared after each tap.
	 */
	private StandInGateway.Device plug;
	private LightListView list;
	private ListView rows;

	@Before
	public void setUp() {
		freshRun();
		SysTool.saveDefaultGateway(app(), "1000000001");
		plug = StandInGateway.get("1000000001").devices.get("2100000001");
	}

	/**
	 * Lays out gateway_list at once so getChildAt() has row views to click; fills list and rows
	 * for the other helpers.
	 */
	private void openList() {
		list = start(LightListView.class, null);
		rows = (ListView) list.findViewById(R.id.gateway_list);
		layout(rows);
	}

	/**
	 * Returns whatever activity the row tap started, as reported by next().
	 */
	private Activity openRow(int row) {
		openList();
		clickRow(rows, row);
		return next();
	}

	/**
	 * Lays the list out again before getChildAt(), so the row's child views are current even after
	 * other screens ran; taps the row's switch rather than the row itself.
	 */
	private void switchRow(int row) {
		layout(rows);
		rows.getChildAt(row).findViewById(R.id.light_view_item_slip_switch).performClick();
		settle();
	}

	/**
	 * Stores electric type 0 for the plug with the value 21 passed to ViwaManager. Tests that call
	 * this reach PlugActivity from row 0, while the one that skips it reaches
	 * PlugGuidDeviceActivity.
	 */
	private void plainPlug() {
		PlugDataInfo data = new PlugDataInfo();
		data.setViwaid("2100000001");
		data.setElectricType(0);
		ViwaManager.updateViwaNameOrAdd(app(), "1000000001", "2100000001", "Plug", data, 21);
	}

	/**
	 * Returns the resource id the switch's drawable was built from, as Robolectric's shadow
	 * records it, so tests can compare it with R.drawable.on or off.
	 */
	private int switchImage(int row) {
		layout(rows);
		ImageView image = (ImageView) rows.getChildAt(row).findViewById(R.id.light_view_item_slip_switch);
		return shadowOf(image.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void plugSwitchesOffAndOnAndItsRowFollows() {
		plainPlug();
		Activity screen = openRow(0);
		assertTrue(screen instanceof PlugActivity);
		click(screen, R.id.plug_status_view);
		// Each tap toggles from the last state: starting at 0 the three taps give 1, 0, 1.
		assertEquals(1L, plug.plugState);
		click(screen, R.id.plug_status_view);
		assertEquals(0L, plug.plugState);
		click(screen, R.id.plug_status_view);
		assertEquals(1L, plug.plugState);
		close(screen);
		// After the screen closes, row 0 must show the on image, matching the last state 1.
		assertEquals(R.drawable.on, switchImage(0));
	}

	@Test
	public void switchTappedWhileTheLastOneWaitsOnTheGatewayIsSentAfterIt() {
		plainPlug();
		Activity screen = openRow(0);
		// Both taps happen while this thread holds the StandInGateway class monitor. After
		// settle() the second tap must have landed after the first, so on-then-off leaves
		// plugState 0.
		synchronized (StandInGateway.class) {
			click(screen, R.id.plug_status_view);
			click(screen, R.id.plug_status_view);
		}
		settle();
		assertEquals(0L, plug.plugState);
	}

	@Test
	public void delaySetOnTheBarReachesThePlug() {
		plainPlug();
		PlugActivity screen = (PlugActivity) openRow(0);
		SeekBar bar = (SeekBar) screen.findViewById(R.id.single_plug_seekbar);
		// The bar's progress is not sent as the delay unchanged: progress 15 must arrive as
		// plugDelay 35. Setting the delay must not switch the plug on.
		bar.setProgress(15);
		// setProgress() alone does not call onStopTrackingTouch, so the test calls it to trigger
		// the send.
		screen.onStopTrackingTouch(bar);
		settle();
		assertEquals(35L, plug.plugDelay);
		assertEquals(0L, plug.plugState);
	}

	@Test
	public void newPlugsApplianceIsStoredAndNextOpenGoesToTheApplianceScreen() {
		Activity guide = openRow(0);
		assertTrue(guide instanceof PlugGuidDeviceActivity);
		// Row 5 of the appliance list is confirmed with OK; the stored electric type is then 5,
		// and the screen that follows is SuperPlugMultiActivity.
		clickRow((ListView) guide.findViewById(R.id.home_device_listview), 5);
		click(guide, R.id.home_device_modify_ok);
		assertEquals(5, ViwaManager.getPlugElectricTypeWithID(app(), "2100000001"));
		assertTrue(next() instanceof SuperPlugMultiActivity);

		// Once the type is stored, the same row opens the appliance screen directly, which shows
		// the super_plug_fan text for type 5.
		Activity appliance = openRow(0);
		assertTrue(appliance instanceof SuperPlugMultiActivity);
		assertTrue(texts(appliance.getWindow().getDecorView()).contains(appliance.getString(R.string.super_plug_fan)));
		click(appliance, R.id.super_plug_item_click);
		assertEquals(1L, plug.plugState);
	}

	@Test
	public void wifiSocketSwitches() {
		// Row 5 of the list is the wifi socket; no plainPlug() is needed, and its state is read
		// from wifiSockets under 3000000001L.
		Activity socket = openRow(5);
		assertTrue(socket instanceof WifiPlugActivity);
		click(socket, R.id.wifi_plug_status_view);
		assertEquals("00000001", StandInGateway.wifiSockets.get(3000000001L));
		click(socket, R.id.wifi_plug_status_view);
		assertEquals("00000000", StandInGateway.wifiSockets.get(3000000001L));
	}

	@Test
	public void rowSwitchRefusedForItsKeyAsksForTheKeyAndTheRowKeepsTheState() {
		openList();
		StandInGateway gateway = StandInGateway.get("1000000001");
		// Overwrites the first six characters of the gateway's config and keeps the rest. The row
		// switch that follows must be refused: plugState stays 0, the image stays off, and a
		// dialog asks for input_passwd.
		gateway.config = "111111" + gateway.config.substring(6);
		switchRow(0);
		assertEquals(0L, plug.plugState);
		assertEquals(R.drawable.off, switchImage(0));
		assertEquals(list.getString(R.string.input_passwd), texts(dialog().getWindow().getDecorView()).get(0));
	}

	@Test
	public void plugSwitchedOnItsRowAfterItsScreenOpensWithThatState() {
		plainPlug();
		Activity screen = openRow(0);
		click(screen, R.id.plug_status_view);
		// The list is resumed while the plug screen is still open. Switching the row off
		// afterwards and reopening the screen must start it from state 0, so its tap gives 1.
		resume(list);
		close(screen);
		switchRow(0);
		assertEquals(0L, plug.plugState);
		clickRow(rows, 0);
		click(next(), R.id.plug_status_view);
		assertEquals(1L, plug.plugState);
	}

	@Test
	public void multiPlugRowShowsThePlugIconAndOpensItsScreen() {
		// Gateway 1000000002 with key 654321; its row 0 must show plug_icon and open
		// MutilPlugActivity.
		SysTool.saveDefaultGateway(app(), "1000000002");
		SysTool.setKeyForGateway(app(), "1000000002", "654321");
		Activity screen = openRow(0);
		ImageView logo = (ImageView) rows.getChildAt(0).findViewById(R.id.light_view_item_logo);
		assertEquals(R.drawable.plug_icon, shadowOf(logo.getDrawable()).getCreatedFromResId());
		assertTrue(screen instanceof MutilPlugActivity);
	}
}
