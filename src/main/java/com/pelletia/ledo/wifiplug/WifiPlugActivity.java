/*
 * Shows one Wi-Fi socket's on/off state as a lamp image and toggles it when the image is tapped.
 * onCreate reads the socket ID and the starting state from the intent extras. Each tap sends the
 * opposite state from a worker thread, and the main thread then flips isOn and redraws only when
 * the call returns 0; any other result shows a toast saying the socket is offline.
 */
package com.pelletia.ledo.wifiplug;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelletia.ledo.util.Parameter;
import com.pelletia.ledo.widget.CustomToast;
import com.pelletia.tikteck.R;
import com.pelletia.viwa.ViwaHandle;

/**
 * A Wi-Fi socket, reached without the gateway: shows whether it is on, and switches it.
 */
public class WifiPlugActivity extends Activity implements View.OnClickListener {
	private long plugID;
	private boolean isOn;
	private ImageView statusView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wifi_plug_layout);
		Bundle bundle = getIntent().getExtras();
		// Only the first entry of the "viwaid_list" extra is used, and Long.parseLong throws if it
		// is not a decimal number.
		plugID = Long.parseLong(bundle.getStringArrayList("viwaid_list").get(0));
		isOn = bundle.getBoolean(Parameter.WIFI_PLUG_IS_ON);
		((TextView) findViewById(R.id.wifi_plug_title)).setText(getString(R.string.smart_wifi_dev) + " " + plugID);
		statusView = (ImageView) findViewById(R.id.wifi_plug_status_view);
		statusView.setOnClickListener(this);
		findViewById(R.id.wifi_plug_return).setOnClickListener(this);
		showState();
	}

	private void showState() {
		statusView.setBackgroundResource(isOn ? R.drawable.white_lamp_on : R.drawable.white_lamp_off);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.wifi_plug_return) {
			finish();
			return;
		}
		new Thread() {
			@Override
			public void run() {
				final int result = ViwaHandle.setWifiSocketState(plugID, !isOn);
				// The result is applied through runOnUiThread, so isOn changes and the image is
				// redrawn on the main thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (result == 0) {
							isOn = !isOn;
							showState();
						} else {
							CustomToast.showToast(WifiPlugActivity.this, R.string.wifi_socket_offline, 3000);
						}
					}
				});
			}
		}.start();
	}
}
