/*
 * Waits for another phone's setup over the LAN. Tapping the sync button starts the sync server,
 * shows a wait dialog and schedules a timeout. The receiver saves data that is valid JSON, stops
 * listening, marks the guide done and reports result 7; if the timeout fires first, it stops
 * listening and reports 6. Only OK on result 7 closes the guide screens and fires the guide's
 * stored callback once.
 */
package com.pelletia.ledo.lead;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.pelletia.ledo.CustomInterface;
import com.pelletia.ledo.util.Parameter;
import com.pelletia.ledo.util.SysTool;
import com.pelletia.ledo.widget.CustomToast;
import com.pelletia.ledo.widget.LampProgressDialog;
import com.pelletia.tikteck.R;
import com.pelletia.viwa.LightReciver;
import com.pelletia.viwa.ViwaHandle;

/**
 * Takes the setup (names, groups, scenes) that another phone shares over the LAN: listens for it
 * for SYNC_TIMEOUT seconds, stores it for this gateway and ends the guide, or says that none came.
 */
public class SyncConfigActivity extends Activity implements View.OnClickListener {
	private static Context context;
	private String gatewayID;
	private Dialog waitDialog;
	private final Handler handler = new Handler();
	/**
	 * Fires only if no valid data arrived in time, because a successful receive removes it.
	 */
	private final Runnable timeout = new Runnable() {
		@Override
		public void run() {
			stopListening();
			result(6);
		}
	};

	private final LightReciver syncReceiver = new LightReciver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String data = intent.getStringExtra("lightserver.sync.data");
			// The data must both pass the JSON check and save. If either fails, only a toast
			// appears, and listening continues until the timeout.
			if (ViwaHandle.isRightJsonFormat(data) && ViwaHandle.saveSyncDataToDatabase(SyncConfigActivity.this, data)) {
				// The timeout is removed before the result dialog shows, so the success and
				// timeout dialogs cannot both appear.
				stopListening();
				SysTool.addGuidConfig(SyncConfigActivity.this, gatewayID);
				result(7);
			} else {
				CustomToast.showToast(SyncConfigActivity.this, R.string.sync_setting_fail, 3000);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guid_sync_config_view);
		context = this;
		gatewayID = getIntent().getStringExtra("GATEWAYID");
		findViewById(R.id.sync_config_btn).setOnClickListener(this);
		findViewById(R.id.sync_config_return).setOnClickListener(this);
		// Registered for the whole life of the screen and unregistered in onDestroy.
		registerReceiver(syncReceiver, new IntentFilter("lightserver.get.sync.update"));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.sync_config_return) {
			context = null;
			finish();
			return;
		}
		// Every tap starts the server and schedules another timeout. The seconds are turned into
		// milliseconds as a long.
		ViwaHandle.startSyncUdpServer(this, Parameter.LAN_TCPSYNC_REC_PORT);
		handler.postDelayed(timeout, Parameter.SYNC_TIMEOUT * 1000L);
		waitDialog = LampProgressDialog.create(this, getString(R.string.syncing_config));
		waitDialog.show();
	}

	private void stopListening() {
		handler.removeCallbacks(timeout);
		ViwaHandle.stopSyncUdpServer(this);
		// The wait dialog exists only after the first sync tap, so stopListening also works when
		// it was never shown.
		if (waitDialog != null && waitDialog.isShowing()) {
			waitDialog.dismiss();
		}
	}

	/** Says how the sync ended (SysTool's sync dialog 6, none came, or 7, taken); after 7, OK ends the guide. */
	private void result(int type) {
		SysTool.CreateSyncDialog(this, new CustomInterface.ICallBack() {
			private static final long serialVersionUID = 1L;

			@Override
			public void CallBack(Object... result) {
				// Result 6 only closes the dialog; 7 ends the guide, clearing the static callback
				// before it runs.
				if ((Integer) result[0] == 7) {
					CustomInterface.ICallBack inter = GuidMainActivity.inter;
					GuidMainActivity.inter = null;
					SysTool.destroAllGuidActivity();
					if (inter != null) {
						inter.CallBack((Object) null);
					}
				}
			}
		}, type);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes any pending timeout and stops the server, so nothing fires after the screen is
		// gone.
		stopListening();
		unregisterReceiver(syncReceiver);
	}

	public static void destroyActivity() {
		if (context != null) {
			((Activity) context).finish();
			context = null;
		}
	}
}
