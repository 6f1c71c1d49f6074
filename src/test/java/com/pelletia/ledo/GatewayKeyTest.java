/*
 * Checks how the app asks for, checks and stores a gateway key: at start-up, before network
 * settings are written, and when the cloud route meets a wrong or changed key. It also checks how
 * the plug screen's rename dialog refuses names. Each test starts from freshRun with preset
 * preferences and picks a gateway; 1000000002 accepts the key 654321. Every step settles before
 * toasts, dialogs or stored state are asserted.
 */
package com.pelletia.ledo;

import static com.pelletia.ledo.AppDriver.*;
import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.pelletia.ledo.lead.GuidMainActivity;
import com.pelletia.ledo.setting.OpitionIPSetDialog;
import com.pelletia.ledo.viwa.lamp.LightListView;
import com.pelletia.ledo.util.Parameter;
import com.pelletia.ledo.util.SysTool;
import com.pelletia.ledo.viwa.plug.PlugActivity;
import com.pelletia.tikteck.R;
import com.pelletia.viwa.StandInGateway;
import com.pelletia.viwa.ViwaHandle;
import com.pelletia.viwa.ViwaLib;
import com.pelletia.viwa.WLanControl;
import com.pelletia.viwa.provider.PlugDataInfo;
import com.pelletia.viwa.provider.ViwaManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class GatewayKeyTest {

	@Before
	public void setUp() {
		freshRun();
		app().getSharedPreferences("viwalamp", 0).edit().putBoolean("animation", true).putBoolean("is_guide", true).commit();
	}

	@Test
	public void startAsksForTheKeyRefusesBlankAndWrongAndStoresTheRightOne() {
		// No key is saved for this gateway, so the splash screen asks for one. Blank input gives
		// key_empty, each wrong key gives key_error, and the dialog stays open until 654321 is
		// entered.
		SysTool.saveDefaultGateway(app(), "1000000002");
		SplashActivity splash = start(SplashActivity.class, null);
		AlertDialog key = dialog();
		assertTrue(key.isShowing());
		answer(key, "", DialogInterface.BUTTON_POSITIVE);
		assertEquals(splash.getString(R.string.key_empty), ShadowToast.getTextOfLatestToast());
		answer(key, "65432x", DialogInterface.BUTTON_POSITIVE);
		assertEquals(splash.getString(R.string.key_error), ShadowToast.getTextOfLatestToast());
		answer(key, "111111", DialogInterface.BUTTON_POSITIVE);
		assertEquals(splash.getString(R.string.key_error), ShadowToast.getTextOfLatestToast());
		assertTrue(key.isShowing());
		answer(key, "654321", DialogInterface.BUTTON_POSITIVE);
		assertFalse(key.isShowing());
		// The gateway's key is a string while the stored key is a number, so the stored key is
		// compared through String.valueOf.
		assertEquals(StandInGateway.get("1000000002").key(), String.valueOf(SysTool.getKeyFromDefaultGateway(app(), "1000000002")));
		// No guide config is saved for the gateway, so the app goes on to the guide. The next test
		// saves one and lands on TableMainView instead.
		assertTrue(next() instanceof GuidMainActivity);
	}

	@Test
	public void savedKeyIsSentWithoutAsking() {
		SysTool.saveDefaultGateway(app(), "1000000002");
		SysTool.setKeyFromDefaultGateway(app(), "1000000002", "654321");
		SysTool.addGuidConfig(app(), "1000000002");
		start(SplashActivity.class, null);
		assertNull(dialog());
		assertTrue(next() instanceof TableMainView);
	}

	@Test
	public void addressWriteOnAGatewayWithAKeyAsksForItAndRefusesTheFactoryKeyForInternetMode() {
		SysTool.saveDefaultGateway(app(), "1000000002");
		// The screen is opened after 654321 is set into the device, and the same call with 0
		// follows before OK is tapped. After that, 000000 is refused with
		// change_password_before_set_wan_mode and 65432x with key_error.
		ViwaHandle.setPasswordIntoDevice("1000000002", 654321, 0);
		OpitionIPSetDialog address = start(OpitionIPSetDialog.class, null);
		ViwaHandle.setPasswordIntoDevice("1000000002", 0, 0);
		click(address, R.id.okBt);
		AlertDialog key = dialog();
		answer(key, "000000", DialogInterface.BUTTON_POSITIVE);
		assertEquals(address.getString(R.string.change_password_before_set_wan_mode), ShadowToast.getTextOfLatestToast());
		answer(key, "65432x", DialogInterface.BUTTON_POSITIVE);
		assertEquals(address.getString(R.string.key_error), ShadowToast.getTextOfLatestToast());
		answer(key, "654321", DialogInterface.BUTTON_POSITIVE);
		// The config starts with the key twice, 654321654321, at indexes 0 to 11. Waiting for a
		// '1' at index 13 waits for both '1' characters at indexes 12 and 13 to be written.
		settleUntil(5, () -> StandInGateway.get("1000000002").config.charAt(13) == '1');
		assertEquals("65432165432111000000000000000000000000000000000000000000000000", StandInGateway.get("1000000002").config);
		assertEquals(654321L, SysTool.getKeyFromDefaultGateway(app(), "1000000002"));
	}

	@Test
	public void refreshThroughTheCloudAsksForAWrongKeyListsTheDevicesAndAsksAgainWhenTheKeyChanges() {
		SysTool.saveDefaultGateway(app(), "1000000002");
		ViwaLib.ViwaChangeNetMode(Parameter.ExtraNetModel);
		WLanControl.StartWLanService(app(), WLanControl.RequestMqttInfo("1000000002"));
		LightListView list = start(LightListView.class, null);
		ListView rows = (ListView) list.findViewById(R.id.gateway_list);
		// The list has one row before the refresh. Once the key is given, the cloud listing grows
		// it to 4.
		assertEquals(1, rows.getCount());
		click(list, R.id.light_fress_btn);
		settleUntil(5, () -> dialog() != null && dialog().isShowing());
		answer(dialog(), "654321", DialogInterface.BUTTON_POSITIVE);
		settleUntil(5, () -> rows.getCount() == 4);
		assertEquals(4, rows.getCount());
		// Replacing the first six config characters changes the gateway's key, so the next switch
		// tap must ask again with a dialog that leads with input_passwd.
		StandInGateway.get("1000000002").config = "111111" + StandInGateway.get("1000000002").config.substring(6);
		layout(rows);
		rows.getChildAt(1).findViewById(R.id.light_view_item_slip_switch).performClick();
		settle();
		assertTrue(dialog().isShowing());
		assertEquals(list.getString(R.string.input_passwd), texts(dialog().getWindow().getDecorView()).get(0));
	}

	@Test
	public void renameDialogSavesAndShowsTheNameAndRefusesEmptyAndUsedNames() {
		SysTool.saveDefaultGateway(app(), "1000000001");
		// Names another device on this gateway Desk, so that name counts as used when 2100000001
		// is renamed.
		ViwaManager.updateViwaNameOrAdd(app(), "1000000001", "2600000001", "Desk", null, 26);
		ArrayList<String> ids = new ArrayList<String>(Arrays.asList("2100000001"));
		Bundle bundle = new Bundle();
		bundle.putString(Parameter.DRAG_MODEL, "light model");
		bundle.putStringArrayList("viwaid_list", ids);
		bundle.putSerializable(Parameter.LAMP_DATA_INFO, new PlugDataInfo());
		PlugActivity plug = start(PlugActivity.class, new Intent().putExtras(bundle));
		click(plug, R.id.plug_rename);
		AlertDialog rename = dialog();
		answer(rename, "", DialogInterface.BUTTON_POSITIVE);
		assertEquals(plug.getString(R.string.name_empty), ShadowToast.getTextOfLatestToast());
		answer(rename, "Desk", DialogInterface.BUTTON_POSITIVE);
		assertEquals(plug.getString(R.string.device_name_have_used), ShadowToast.getTextOfLatestToast());
		answer(rename, "Kettle", DialogInterface.BUTTON_POSITIVE);
		assertFalse(rename.isShowing());
		assertEquals("Kettle", ((TextView) plug.findViewById(R.id.plug_title)).getText().toString());
		assertEquals("Kettle", ViwaManager.getViwaNameWithID(app(), "2100000001"));
	}
}
