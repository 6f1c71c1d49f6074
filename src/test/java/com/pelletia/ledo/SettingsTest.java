/*
 * Drives the rows of SettingActivity: network address, password change and gateway selection. The
 * tests check what reaches gateway 1000000001's config and key, what SysTool and GateWayManager
 * store, and which toasts refuse bad input. open() clicks a row by its view id and returns the
 * screen it started. Screens that write to the gateway finish only after a wait, which the tests
 * pass by idling the main looper for 21 seconds. Gateway-selection tests pick list rows and answer
 * the dialogs that follow; two of them go through a shared setup sent with share().
 */
package com.pelletia.ledo;

import static com.pelletia.ledo.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import com.pelletia.ledo.lead.GuidMainActivity;
import com.pelletia.ledo.setting.OpitionIPSetDialog;
import com.pelletia.ledo.setting.OpitionPasswdDialog;
import com.pelletia.ledo.setting.OpitionSelectDialog;
import com.pelletia.ledo.setting.SettingActivity;
import com.pelletia.ledo.util.Parameter;
import com.pelletia.ledo.util.SysTool;
import com.pelletia.ledo.viwa.lamp.LightListView;
import com.pelletia.tikteck.R;
import com.pelletia.viwa.StandInGateway;
import com.pelletia.viwa.ViwaLib;
import com.pelletia.viwa.provider.GateWayManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.DatagramSocket;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	private SettingActivity settings;
	private StandInGateway gateway;

	@Before
	public void setUp() {
		freshRun();
		SysTool.saveDefaultGateway(app(), "1000000001");
		gateway = StandInGateway.get("1000000001");
		settings = start(SettingActivity.class, null);
	}

	/**
	 * The argument is a view id on the settings screen, not a list position.
	 */
	private Activity open(int row) {
		click(settings, row);
		return next();
	}

	private static void type(Activity activity, int field, String text) {
		((EditText) activity.findViewById(field)).setText(text);
	}

	/**
	 * Checks staticIP before typing so the four fields are used. Returns the screen so callers can
	 * retype and press OK again after a refusal.
	 */
	private OpitionIPSetDialog staticAddress(String ip, String mask, String route, String dns) {
		OpitionIPSetDialog address = (OpitionIPSetDialog) open(R.id.setting_main_network_setting);
		((RadioButton) address.findViewById(R.id.staticIP)).setChecked(true);
		type(address, R.id.ipedit, ip);
		type(address, R.id.maskedit, mask);
		type(address, R.id.gatewayedit, route);
		type(address, R.id.dnsedit, dns);
		click(address, R.id.okBt);
		return address;
	}

	@Test
	public void addressScreenWritesAStaticAddressAndShowsItNextTime() {
		OpitionIPSetDialog address = staticAddress("192.168.1.20", "255.255.255.0", "192.168.1.1", "8.8.8.8");
		assertEquals("00000000000000192168001020255255255000192168001001008008008008", gateway.config);
		// The screen finishes only after this wait.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
		assertTrue(address.isFinishing());

		// Reopening must read the static choice and addresses back from the gateway.
		OpitionIPSetDialog again = (OpitionIPSetDialog) open(R.id.setting_main_network_setting);
		assertTrue(((RadioButton) again.findViewById(R.id.staticIP)).isChecked());
		assertEquals("192.168.1.20", ((EditText) again.findViewById(R.id.ipedit)).getText().toString());
		assertEquals("8.8.8.8", ((EditText) again.findViewById(R.id.dnsedit)).getText().toString());
	}

	@Test
	public void addressScreenRefusesABadAddressMaskRouteDnsOrAnAddressAGatewayCannotTake() {
		// Kept so the end of the test can show that no refused attempt changed the config.
		String config = gateway.config;
		// The octet 300, an x in the mask, a three-part route and an empty DNS are each refused
		// with their own toast.
		staticAddress("192.168.1.300", "255.255.255.0", "192.168.1.1", "8.8.8.8");
		assertTrue(ShadowToast.showedToast(settings.getString(R.string.ip_error)));
		staticAddress("192.168.1.20", "255.255.x.0", "192.168.1.1", "8.8.8.8");
		assertTrue(ShadowToast.showedToast(settings.getString(R.string.mask_error)));
		staticAddress("192.168.1.20", "255.255.255.0", "192.168.1", "8.8.8.8");
		assertTrue(ShadowToast.showedToast(settings.getString(R.string.route_error)));
		staticAddress("192.168.1.20", "255.255.255.0", "192.168.1.1", "");
		assertTrue(ShadowToast.showedToast(settings.getString(R.string.dns_error)));
		// A well-formed address that must still be refused as ip_unavailable; the same screen is
		// then reused.
		OpitionIPSetDialog address = staticAddress("192.168.1.255", "255.255.255.0", "192.168.1.1", "8.8.8.8");
		assertTrue(ShadowToast.showedToast(settings.getString(R.string.ip_unavailable)));
		type(address, R.id.ipedit, "192.168.1.20");
		type(address, R.id.maskedit, "255.255.x.0");
		click(address, R.id.okBt);
		assertEquals(config, gateway.config);
	}

	@Test
	public void passwordScreenRefusesBadPasswordsAndAChangeMovesTheGatewayToTheNewKey() {
		OpitionPasswdDialog password = (OpitionPasswdDialog) open(R.id.setting_main_change_password);
		// Each row gives the new password, its repeat, and the name of the expected string
		// resource, resolved through getIdentifier(). endsWith() allows text before the message in
		// the toast.
		String[][] refused = { { "1234", "1234", "passwd_six" }, { "111111", "111111", "passwd_same" },
				{ "246810", "246811", "error_same" } };
		for (String[] bad : refused) {
			type(password, R.id.newedit, bad[0]);
			type(password, R.id.retryedit, bad[1]);
			click(password, R.id.okBt);
			int tip = password.getResources().getIdentifier(bad[2], "string", password.getPackageName());
			assertTrue(bad[2], ShadowToast.getTextOfLatestToast().endsWith(password.getString(tip)));
		}
		// None of the refused attempts may change the gateway's key.
		assertEquals("000000", gateway.key());
		type(password, R.id.newedit, "246810");
		type(password, R.id.retryedit, "246810");
		click(password, R.id.okBt);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
		assertTrue(password.isFinishing());
		assertEquals("246810", gateway.key());
		// After the wait, both the gateway and SysTool hold the new key, the latter as the number
		// 246810.
		assertEquals(246810L, SysTool.getKeyFromDefaultGateway(app(), "1000000001"));
	}

	@Test
	public void gatewayListShowsOnlineStateAndChoosingOneOnTheLanMakesItCurrent() {
		GateWayManager.addGateWay(app(), "1000000009", "00:1A:2B:3C:4D:09");
		Activity select = open(R.id.setting_main_select_gateway);
		ListView list = (ListView) select.findViewById(R.id.optionList);
		// Three rows: the two gateways plus 1000000009 added above.
		assertEquals(3, list.getCount());
		assertEquals(java.util.Arrays.asList("1000000002", "00:1A:2B:3C:4D:02", select.getString(R.string.online)),
				texts(list).subList(3, 6));
		assertTrue(texts(list).contains(select.getString(R.string.outline)));
		// The current gateway changes as soon as the row is chosen. Declining the first dialog
		// skips the shared setup and leads to the key dialog.
		clickRow(list, 1);
		assertEquals("1000000002", SysTool.getCurrentGatewayID(app()));
		answer(dialog(), null, DialogInterface.BUTTON_NEGATIVE);
		answer(dialog(), "654321", DialogInterface.BUTTON_POSITIVE);
		assertTrue(next() instanceof GuidMainActivity);
		assertEquals(654321L, SysTool.getKeyFromDefaultGateway(app(), "1000000002"));
	}

	@Test
	public void takingTheSharedSetupOfAChosenGatewayAlsoTakesItsKey() throws Exception {
		Activity select = open(R.id.setting_main_select_gateway);
		clickRow((ListView) select.findViewById(R.id.optionList), 1);
		answer(dialog(), null, DialogInterface.BUTTON_POSITIVE);
		// Sends a setup that names device 2600000004 Desk; the test waits for the success dialog,
		// then for a dialog holding an EditText to take the key.
		share("{\"gateway\":\"1000000002\",\"names\":{\"2600000004\":\"Desk\"},\"groups\":[],\"scenes\":[]}");
		settleUntil(5, () -> texts(dialog().getWindow().getDecorView()).contains(select.getString(R.string.sync_setting_success)));
		answer(dialog(), null, DialogInterface.BUTTON_POSITIVE);
		settleUntil(5, () -> !findAll(dialog().getWindow().getDecorView(), EditText.class).isEmpty());
		answer(dialog(), "654321", DialogInterface.BUTTON_POSITIVE);
		assertTrue(select.isFinishing());
		assertEquals(654321L, SysTool.getKeyFromDefaultGateway(app(), "1000000002"));
		assertEquals("1000000002", GateWayManager.getGateWayFromDB(app()).get(0).getGateWayID());
		// The device list for the new gateway must show the shared name.
		ListView rows = (ListView) start(LightListView.class, null).findViewById(R.id.gateway_list);
		assertTrue(texts(rows).contains("Desk"));
	}

	@Test
	public void leavingTheGatewayListWhileWaitingForASharedSetupStopsWaiting() throws Exception {
		Activity select = open(R.id.setting_main_select_gateway);
		clickRow((ListView) select.findViewById(R.id.optionList), 1);
		answer(dialog(), null, DialogInterface.BUTTON_POSITIVE);
		close(select);
		// Binding this port throws if the gateway list still holds it after closing, so this line
		// alone is the check.
		new DatagramSocket(Parameter.LAN_TCPSYNC_REC_PORT).close();
	}

	@Test
	public void refusedOldPasswordLeavesTheSavedKeyInUse() {
		SysTool.saveDefaultGateway(app(), "1000000002");
		SysTool.setKeyForGateway(app(), "1000000002", "654321");
		// Gateway 1000000002's key 654321 is saved in both SysTool stores before the screen opens.
		SysTool.setKeyFromDefaultGateway(app(), "1000000002", "654321");
		OpitionPasswdDialog password = (OpitionPasswdDialog) open(R.id.setting_main_change_password);
		type(password, R.id.oldedit, "111111");
		type(password, R.id.newedit, "246810");
		type(password, R.id.retryedit, "246810");
		click(password, R.id.okBt);
		assertEquals(password.getString(R.string.viwa_check_error), ShadowToast.getTextOfLatestToast());
		// The gateway's device list can still be read, showing the saved key remained in use after
		// the refused old password.
		assertEquals("2200000001,2500000002,2600000004", ViwaLib.ViwaGetViwaListWithVgID(1000000002L));
	}

	@Test
	public void wanPathReportsItsCodes() {
		GateWayManager.addGateWay(app(), "1000000009", "00:1A:2B:3C:4D:09");
		// Net mode 1 is set before opening the list. Row 0 and row 2 are refused with different
		// toasts, and row 1 leads to a key dialog after a wait of up to 10.
		ViwaLib.ViwaChangeNetMode(1);
		OpitionSelectDialog select = (OpitionSelectDialog) open(R.id.setting_main_select_gateway);
		ListView list = (ListView) select.findViewById(R.id.optionList);
		clickRow(list, 0);
		assertEquals(select.getString(R.string.need_open_wlan_mode), ShadowToast.getTextOfLatestToast());
		clickRow(list, 2);
		assertEquals(select.getString(R.string.can_not_search_internet), ShadowToast.getTextOfLatestToast());
		clickRow(list, 1);
		settleUntil(10, () -> dialog() != null && !findAll(dialog().getWindow().getDecorView(), EditText.class).isEmpty());
		AlertDialog key = dialog();
		// A non-digit key is refused with key_error and the same dialog stays, so it is answered
		// again.
		answer(key, "65432x", DialogInterface.BUTTON_POSITIVE);
		assertEquals(select.getString(R.string.key_error), ShadowToast.getTextOfLatestToast());
		answer(key, "654321", DialogInterface.BUTTON_POSITIVE);
		assertFalse(key.isShowing());
		assertTrue(select.isFinishing());
		assertEquals("1000000002", SysTool.getCurrentGatewayID(app()));
		// Choosing a gateway this way keeps net mode 1.
		assertEquals(1, ViwaLib.ViwaGetNetMode());
	}
}
