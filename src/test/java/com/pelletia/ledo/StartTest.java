/*
 * Covers the start of the app: how SplashActivity routes on the "animation" and "is_guide" flags
 * in the "viwalamp" preferences, the intro and guide screens, and starts where the LAN finds no
 * gateway. It also covers the device list's switches and the tab buttons. Every test starts from
 * freshRun(). seenIntroAndGuide() sets both flags so that splash skips those screens.
 */
package com.pelletia.ledo;

import static com.pelletia.ledo.AppDriver.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.pelletia.ledo.animation.AnimationActivity;
import com.pelletia.ledo.lead.GuidMainActivity;
import com.pelletia.ledo.lead.GuidesActivity;
import com.pelletia.ledo.util.Parameter;
import com.pelletia.ledo.util.SysTool;
import com.pelletia.ledo.viwa.lamp.LightListView;
import com.pelletia.tikteck.R;
import com.pelletia.viwa.StandInGateway;
import com.pelletia.viwa.ViwaLib;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void setUp() {
		freshRun();
	}

	private void seenIntroAndGuide() {
		// commit() writes at once, so the flags are in place before any screen starts.
		app().getSharedPreferences("viwalamp", 0).edit().putBoolean("animation", true).putBoolean("is_guide", true).commit();
	}

	@Test
	public void firstStartGoesThroughIntroAndGuideToTabsAndSecondStartStraightToTabs() {
		start(SplashActivity.class, null);
		Activity intro = next();
		assertTrue(intro instanceof AnimationActivity);
		// Escaping the intro finishes it and returns to splash, which then opens the guide;
		// skipping the guide returns to splash again.
		click(intro, R.id.first_escape_btn);
		assertTrue(intro.isFinishing());
		assertTrue(next() instanceof SplashActivity);
		Activity guide = next();
		assertTrue(guide instanceof GuidesActivity);
		click(guide, R.id.guide_skip_btn);
		assertTrue(next() instanceof SplashActivity);
		Activity setup = next();
		assertTrue(setup instanceof GuidMainActivity);
		click(setup, R.id.skip_btn);
		// Skipping the gateway setup asks for a wlan password; confirming leads to the tabs with
		// 1000000001 as the current gateway.
		assertTrue(texts(dialog().getWindow().getDecorView()).contains(setup.getString(R.string.use_wlan_please_set_pwd)));
		answer(dialog(), null, DialogInterface.BUTTON_POSITIVE);
		assertTrue(next() instanceof TableMainView);
		assertEquals("1000000001", SysTool.getCurrentGatewayID(app()));

		// On the second start the flags and gateway are saved, so splash goes straight to the tabs
		// and finishes itself.
		Activity again = start(SplashActivity.class, null);
		assertTrue(next() instanceof TableMainView);
		assertTrue(again.isFinishing());
	}

	/** A start away from home: the LAN scan finds no gateway, and the saved one is current. */
	private SplashActivity startAwayFrom(String gateway) {
		seenIntroAndGuide();
		SysTool.saveDefaultGateway(app(), gateway);
		// The saved key is copied from the gateway so it matches.
		SysTool.setKeyFromDefaultGateway(app(), gateway, StandInGateway.get(gateway).key());
		StandInGateway.get("1000000001").online = false;
		StandInGateway.get("1000000002").online = false;
		SplashActivity splash = start(SplashActivity.class, null);
		// Either outcome ends the wait: splash finished, or any toast shown. Callers assert which
		// one happened.
		settleUntil(8, () -> splash.isFinishing() || ShadowToast.getTextOfLatestToast() != null);
		return splash;
	}

	@Test
	public void startAwayFromHomeReachesTheSavedGatewayThroughTheCloud() {
		startAwayFrom("1000000002");
		assertTrue(next() instanceof TableMainView);
		// Reaching the tabs this way leaves the net mode at ExtraNetModel, and the switch on row 1
		// still reaches 2500000002.
		assertEquals(Parameter.ExtraNetModel, ViwaLib.ViwaGetNetMode());
		ListView rows = (ListView) start(LightListView.class, null).findViewById(R.id.gateway_list);
		assertEquals(4, rows.getCount());
		layout(rows);
		rows.getChildAt(1).findViewById(R.id.light_view_item_slip_switch).performClick();
		settle();
		assertEquals("00", StandInGateway.get("1000000002").devices.get("2500000002").bright);
	}

	@Test
	public void startAwayFromHomeWithTheInternetModeClosedOffersTheSearchAgain() {
		SplashActivity splash = startAwayFrom("1000000001");
		assertEquals(splash.getString(R.string.need_open_wlan_mode), ShadowToast.getTextOfLatestToast());
		assertEquals(splash.getString(R.string.no_gateway_and_retry), texts(dialog().getWindow().getDecorView()).get(1));
		// Only a retry dialog is shown; no activity is started.
		assertNull(nextIntent());
	}

	@Test
	public void introDotsPageAndTheLastPageStarts() {
		AnimationActivity intro = start(AnimationActivity.class, null);
		// The tapped dot marks the current page and is disabled, while dot 1 is enabled again.
		click(intro, R.id.animation_point_3);
		assertFalse(intro.findViewById(R.id.animation_point_3).isEnabled());
		assertTrue(intro.findViewById(R.id.animation_point_1).isEnabled());
		click(intro, R.id.startMainBtn);
		// The last page's button sets the animation flag and starts splash.
		assertTrue(app().getSharedPreferences("viwalamp", 0).getBoolean("animation", false));
		assertEquals(SplashActivity.class.getName(), nextIntent().getComponent().getClassName());
	}

	@Test
	public void guidePagesFollowDotsAndSwipesAndOkLeaves() {
		GuidesActivity guide = start(GuidesActivity.class, null);
		ViewPager pager = (ViewPager) guide.findViewById(R.id.page);
		TextView tip = (TextView) guide.findViewById(R.id.guide_txt_tip);
		click(guide, R.id.v_dot2);
		// Dot 2 selects page index 2, whose tip is guide3_tip; page index 5 shows guide6_tip.
		assertEquals(2, pager.getCurrentItem());
		assertEquals(guide.getString(R.string.guide3_tip), tip.getText().toString());
		pager.setCurrentItem(5);
		settle();
		assertEquals(guide.getString(R.string.guide6_tip), tip.getText().toString());
		TextView ok = (TextView) guide.findViewById(R.id.guide_skip_btn);
		// On the last page the skip button reads ok, and tapping it sets is_guide and finishes the
		// guide.
		assertEquals(guide.getString(R.string.ok), ok.getText().toString());
		click(guide, R.id.guide_skip_btn);
		assertTrue(app().getSharedPreferences("viwalamp", 0).getBoolean("is_guide", false));
		assertTrue(guide.isFinishing());
	}

	@Test
	public void deviceListShowsTheGatewayAndItsSwitchTurnsADeviceOffAndOn() {
		seenIntroAndGuide();
		SysTool.saveDefaultGateway(app(), "1000000001");
		SysTool.addGuidConfig(app(), "1000000001");
		LightListView list = start(LightListView.class, null);
		ListView rows = (ListView) list.findViewById(R.id.gateway_list);
		// With the setup guide config added, the list has six rows, including 2500000001.
		assertEquals(6, rows.getCount());
		assertTrue(texts(rows).contains("2500000001"));
		StandInGateway.Device white = StandInGateway.get("1000000001").devices.get("2500000001");
		layout(rows);
		// The row 1 switch toggles 2500000001's brightness to "00" and then back to "ff".
		rows.getChildAt(1).findViewById(R.id.light_view_item_slip_switch).performClick();
		settle();
		assertEquals("00", white.bright);
		layout(rows);
		rows.getChildAt(1).findViewById(R.id.light_view_item_slip_switch).performClick();
		settle();
		assertEquals("ff", white.bright);
	}

	@Test
	public void deviceListWithNoGatewayChosenListsTheWifiSocket() {
		ListView rows = (ListView) start(LightListView.class, null).findViewById(R.id.gateway_list);
		// With no default gateway saved, the list still has one row, the wifi socket.
		assertEquals(1, rows.getCount());
	}

	@Test
	public void tabButtonsSwitchTabsAndBackOnATabAsksToExit() {
		SysTool.saveDefaultGateway(app(), "1000000001");
		TableMainView tabs = start(TableMainView.class, null);
		click(tabs, R.id.btnScene);
		assertEquals("scene", tabs.getTabHost().getCurrentTabTag());
		click(tabs, R.id.btnGroup);
		assertEquals("group", tabs.getTabHost().getCurrentTabTag());

		// Back is pressed on a LightListView started from the tabs; this asks to quit, and
		// confirming finishes it.
		LightListView list = start(LightListView.class, new Intent(tabs, LightListView.class));
		list.onBackPressed();
		assertEquals(list.getString(R.string.quit_application), texts(dialog().getWindow().getDecorView()).get(1));
		answer(dialog(), null, DialogInterface.BUTTON_POSITIVE);
		assertTrue(list.isFinishing());
	}
}
