/*
 * Routes each launch. The two preference flags send a first run to the intro animation or the
 * guide pages, and otherwise a background thread scans for gateways. The UI thread then picks one
 * of three outcomes: start the chosen gateway, try the saved gateway through the cloud, or offer a
 * retry. gatewayID is written by the scan thread and by the cloud path, and read by openTabs and
 * GuidExitCallBack, so it must be set before either of those runs.
 */
package com.pelletia.ledo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Window;

import com.pelletia.ledo.animation.AnimationActivity;
import com.pelletia.ledo.lead.GuidesActivity;
import com.pelletia.ledo.util.Parameter;
import com.pelletia.ledo.util.SysTool;
import com.pelletia.ledo.util.WlanServerConnection;
import com.pelletia.ledo.widget.CustomToast;
import com.pelletia.tikteck.R;
import com.pelletia.viwa.GateWayInfo;
import com.pelletia.viwa.ViwaHandle;
import com.pelletia.viwa.ViwaLib;

import java.util.ArrayList;

/**
 * The app's start: the intro and the guide pages on a first run, then the gateway is found, its
 * key checked, and the main tabs (or, for a gateway not yet set up, the guide) open.
 */
public class SplashActivity extends Activity {
	/**
	 * Shared between the scan thread and the UI thread; null means no gateway has been chosen yet.
	 */
	private String gatewayID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.flash);
		SharedPreferences preferences = getSharedPreferences(Parameter.SHARE_PREFERENCES, MODE_PRIVATE);
		// The animation flag is checked before the guide flag, so a run with neither flag set
		// shows only the animation. Both branches finish the splash screen.
		if (!preferences.getBoolean(Parameter.SHARE_ANIMATION, false)) {
			startActivity(new Intent(this, AnimationActivity.class));
			finish();
		} else if (!preferences.getBoolean(Parameter.SHARE_PREFERENCES_IS_GUIDE, false)) {
			startActivity(new Intent(this, GuidesActivity.class));
			finish();
		} else {
			// The server is started before the scan thread, which then reads the gateway list.
			ViwaLib.ViwaStartServer(this);
			new FindGatewayThread().start();
		}
	}

	/** The default gateway when the scan finds it, else the first one found, else the saved one through the cloud. */
	class FindGatewayThread extends Thread {
		@Override
		public void run() {
			ArrayList<GateWayInfo> list = ViwaHandle.getGateWayList();
			String saved = SysTool.getCurrentGatewayID(SplashActivity.this);
			// Cleared so that a retry after showNoGateway cannot keep the result of an earlier
			// scan.
			gatewayID = null;
			for (GateWayInfo info : list) {
				// The first gateway found is taken, and any entry that matches the saved ID
				// overrides it. With [A, B] and saved B the result is B; with saved C it is A;
				// with an empty list it stays null.
				if (gatewayID == null || info.getGateWayID().equals(saved)) {
					gatewayID = info.getGateWayID();
				}
			}
			// Dialogs and activity starts must run on the main thread, so the decision is posted
			// there.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// An empty saved ID means nothing was saved, so there is nothing to reach
					// through the cloud and the retry dialog appears instead.
					if (gatewayID == null && saved.length() > 0) {
						reachThroughCloud(saved);
					} else if (gatewayID == null) {
						showNoGateway();
					} else {
						SysTool.startGateway(SplashActivity.this, gatewayID, new GuidExitCallBack());
					}
				}
			});
		}
	}

	/**
	 * No gateway on this network: the saved one is asked for through the cloud, as the choose-gateway
	 * screen switches to internet mode, and the main tabs open for it. Where the cloud does not reach
	 * it, the search is offered again.
	 */
	private void reachThroughCloud(final String saved) {
		final AlertDialog wait = SysTool.CreateDialog(this, getString(R.string.no_gateway_use_wan));
		wait.show();
		new WlanServerConnection(saved, new CustomInterface.ICallBack() {
			private static final long serialVersionUID = 1L;

			@Override
			public void CallBack(Object... result) {
				// A first result of 1 goes through switchToWlan, and its return value becomes the
				// code; any other first result is used as the code as it stands.
				final int code = (Integer) result[0] == 1 ? SysTool.switchToWlan(SplashActivity.this, saved) : (Integer) result[0];
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						wait.dismiss();
						// Set before the code is branched on, so openTabs opens the saved gateway
						// on every success path.
						gatewayID = saved;
						// Code 4 opens the tabs and code 5 asks for a password first. Any other
						// code shows a toast, with code 2 getting its own message, and then offers
						// the retry.
						if (code == 4) {
							openTabs();
						} else if (code == 5) {
							SysTool.SwitchWlanNeedPasswdDialog(SplashActivity.this, saved, new CustomInterface.ICallBack() {
								private static final long serialVersionUID = 1L;

								@Override
								public void CallBack(Object... taken) {
									// The password dialog calls back with a Boolean as its first
									// result; false falls back to the retry dialog.
									if ((Boolean) taken[0]) {
										openTabs();
									} else {
										showNoGateway();
									}
								}
							});
						} else {
							CustomToast.showToast(SplashActivity.this, code == 2 ? R.string.need_open_wlan_mode : R.string.can_not_search_internet, 5000);
							showNoGateway();
						}
					}
				});
			}
		}).start();
	}

	private void showNoGateway() {
		// The dialog cannot be cancelled, so the user must either retry the scan or quit.
		new AlertDialog.Builder(this).setTitle(R.string.tips).setMessage(R.string.no_gateway_and_retry).setCancelable(false)
				.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Retrying starts a fresh scan thread, which resets gatewayID and takes
						// the whole path again.
						new FindGatewayThread().start();
					}
				}).setNegativeButton(R.string.quit, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				}).show();
	}

	/** Leaving the guide: the gateway counts as set up and the main tabs open. */
	class GuidExitCallBack implements CustomInterface.ICallBack {
		private static final long serialVersionUID = 1L;

		@Override
		public void CallBack(Object... result) {
			// The guide is recorded as done for this gateway before the tabs open.
			SysTool.addGuidConfig(SplashActivity.this, gatewayID);
			openTabs();
		}
	}

	private void openTabs() {
		SysTool.startTabMainActivity(this, gatewayID);
		// The splash screen is finished so that Back from the tabs does not return to it.
		finish();
	}
}
