/*
 * Reads viwaid_list and a PlugDataInfo from the extras and shows the plug's name with the NAMES
 * and ICONS entries for its electric type. The on/off state is loaded on a worker thread and shown
 * on the main thread through showState, which also keeps it in state. A tap sends the opposite
 * state from another worker thread and, on success, stores it with type 21. onDestroy passes the
 * last state to PlugActivity.callBack.
 */
package com.pelletia.ledo.viwa.plug;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelletia.ledo.util.Parameter;
import com.pelletia.ledo.util.SysTool;
import com.pelletia.ledo.widget.CustomToast;
import com.pelletia.tikteck.R;
import com.pelletia.viwa.PlugInfo;
import com.pelletia.viwa.ViwaHandle;
import com.pelletia.viwa.provider.PlugDataInfo;
import com.pelletia.viwa.provider.ViwaManager;

import java.util.ArrayList;

/**
 * A plug that feeds an appliance: shows the plug's name and the appliance, and switches the plug
 * through the gateway. Leaving reports the state as PlugActivity does.
 */
public class SuperPlugMultiActivity extends Activity implements View.OnClickListener {
	private ArrayList<String> viwaList;
	private String gatewayID;
	private PlugDataInfo data;
	private ImageView switchView;
	/**
	 * Stays -1 until the first load finishes; showState sets it, and onDestroy reports it as it
	 * stands.
	 */
	private int state = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.super_plug_multi_view);
		Bundle bundle = getIntent().getExtras();
		viwaList = bundle.getStringArrayList("viwaid_list");
		data = (PlugDataInfo) bundle.getSerializable(Parameter.LAMP_DATA_INFO);
		gatewayID = SysTool.getCurrentGatewayID(this);
		((TextView) findViewById(R.id.super_plug_multi_title)).setText(ViwaManager.getViwaNameWithID(this, viwaList.get(0)));
		int type = data.getElectricType();
		((TextView) findViewById(R.id.super_plug_name)).setText(PlugGuidDeviceActivity.NAMES[type]);
		switchView = (ImageView) findViewById(R.id.super_plug_item_click);
		switchView.setImageResource(PlugGuidDeviceActivity.ICONS[type]);
		switchView.setOnClickListener(this);
		findViewById(R.id.super_plug_multi_return).setOnClickListener(this);
		new Thread() {
			@Override
			public void run() {
				// The gateway call runs off the main thread; when it returns null, the stored
				// pstate is shown instead.
				final PlugInfo info = ViwaHandle.getPlugState(gatewayID, viwaList.get(0));
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showState(info == null ? (int) data.getPstate() : info.getPlugState().intValue());
					}
				});
			}
		}.start();
	}

	private void showState(int newState) {
		state = newState;
		switchView.setBackgroundResource(state == 1 ? R.drawable.plug_state_on : R.drawable.plug_state_off);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.super_plug_multi_return) {
			finish();
			return;
		}
		// Any state other than 1, including -1 before loading ends, switches the plug on.
		final int newState = state == 1 ? 0 : 1;
		new Thread() {
			@Override
			public void run() {
				final int result = ViwaHandle.setViwaState(gatewayID, SysTool.getPlugArrayList(gatewayID, viwaList, 0, newState));
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Only result 0 changes the icon and the stored state, and it also resets
						// delay to 0. Result 3 shows the key dialog unless one is already up;
						// every other result, and 3 while that dialog is up, shows the network
						// toast.
						if (result == 0) {
							showState(newState);
							data.setPstate(newState);
							data.setDelay(0);
							ViwaManager.updateViwaNameOrAdd(SuperPlugMultiActivity.this, gatewayID, viwaList.get(0),
									ViwaManager.getViwaNameWithID(SuperPlugMultiActivity.this, viwaList.get(0)), data, 21);
						} else if (result == 3 && !SysTool.showPwdDialog) {
							SysTool.showSetKeyDialog(SuperPlugMultiActivity.this, gatewayID, false, false, false, false);
						} else {
							CustomToast.showToast(SuperPlugMultiActivity.this, R.string.net_exception, 3000);
						}
					}
				});
			}
		}.start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (PlugActivity.callBack != null) {
			// state may still be -1 if loading never finished.
			PlugActivity.callBack.CallBack(21, viwaList.get(0), state);
		}
	}
}
