/*
 * Connects seven buttons of the settings layout to one click handler. The handler builds an Intent
 * carrying the current gateway id as GATEWAYID and starts the screen for the tapped button. Return
 * finishes the activity, and About shows a dialog in place, so both return before startActivity.
 */
package com.pelletia.ledo.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.pelletia.ledo.lead.AddDeviceActivity;
import com.pelletia.ledo.lead.GuidMainActivity;
import com.pelletia.ledo.lead.SyncConfigActivity;
import com.pelletia.ledo.util.SysTool;
import com.pelletia.ledo.widget.ShowInfoTipDialog;
import com.pelletia.tikteck.R;

/**
 * The settings: choose the gateway, change its password, set its address, add devices, take the
 * setup another phone shares, and about.
 */
public class SettingActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_main_view);
		// Each of these ids must exist in setting_main_view, or findViewById gives null and
		// onCreate fails.
		for (int id : new int[] { R.id.setting_return, R.id.setting_main_select_gateway, R.id.setting_main_change_password,
				R.id.setting_main_network_setting, R.id.setting_main_add_device, R.id.setting_main_sync_configuration,
				R.id.setting_main_about }) {
			findViewById(id).setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		// The gateway id is put in before the switch, so every screen started below receives it.
		Intent intent = new Intent();
		intent.putExtra("GATEWAYID", SysTool.getCurrentGatewayID(this));
		switch (v.getId()) {
		case R.id.setting_return:
			finish();
			return;
		case R.id.setting_main_select_gateway:
			intent.setClass(this, OpitionSelectDialog.class);
			break;
		case R.id.setting_main_change_password:
			intent.setClass(this, OpitionPasswdDialog.class);
			break;
		case R.id.setting_main_network_setting:
			intent.setClass(this, OpitionIPSetDialog.class);
			break;
		case R.id.setting_main_add_device:
			// the guide opened from here reports to nobody when it ends
			GuidMainActivity.inter = null;
			intent.setClass(this, AddDeviceActivity.class);
			break;
		case R.id.setting_main_sync_configuration:
			// As with adding a device, the guide gets no listener.
			GuidMainActivity.inter = null;
			intent.setClass(this, SyncConfigActivity.class);
			break;
		case R.id.setting_main_about:
			ShowInfoTipDialog about = new ShowInfoTipDialog(this);
			about.createDilaog(R.string.option_about, R.string.version);
			about.show();
			return;
		}
		// Only the four cases that break reach this point, each with its target class set.
		startActivity(intent);
	}
}
