/*
 * Lists the gateway's devices in order, and each row's rename button opens the rename dialog for
 * that device. Finishing or skipping logs an analytics event unless debug mode is on, marks the
 * guide done, closes all guide screens and fires the guide's stored callback once. A static
 * context lets other code finish this screen through destroyActivity.
 */
package com.pelletia.ledo.lead;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelletia.ledo.CustomInterface;
import com.pelletia.ledo.util.SysTool;
import com.pelletia.ledo.util.UserEvent;
import com.pelletia.tikteck.R;
import com.pelletia.viwa.ViwaHandle;
import com.pelletia.viwa.ViwaInfo;
import com.pelletia.viwa.provider.ViwaManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * The guide's last step: the gateway's devices, each named through the rename dialog. Finishing
 * or skipping ends the guide.
 */
public class RenameDeviceActivity extends Activity implements View.OnClickListener {
	/**
	 * Holds the live instance so destroyActivity can finish it from elsewhere; it is cleared
	 * whenever this screen is left or finished that way.
	 */
	private static Context context;
	private String gatewayID;
	private ArrayList<ViwaInfo> devices;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rename_device_tip_view);
		context = this;
		gatewayID = getIntent().getStringExtra("GATEWAYID");
		devices = SysTool.orderViwaInfoList(ViwaHandle.getLampInfoWithGateWayID(gatewayID));
		((ListView) findViewById(R.id.rename_listview)).setAdapter(new RenameAdapter());
		findViewById(R.id.rename_device_next_btn).setOnClickListener(this);
		findViewById(R.id.rename_device_skip_btn).setOnClickListener(this);
		findViewById(R.id.rename_device_return).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.rename_device_return) {
			context = null;
			finish();
			return;
		}
		// The next button logs the finish event; any other button that reaches this point, which
		// is skip, logs giving up.
		if (!UserEvent.EVENT_DEBUG_MODE) {
			MobclickAgent.onEvent(this, v.getId() == R.id.rename_device_next_btn ? UserEvent.GUID_FINISH : UserEvent.GUID_GIVE_UP);
		}
		// The static callback is taken and cleared before it fires, so it runs at most once, even
		// if another guide screen reads it later.
		CustomInterface.ICallBack inter = GuidMainActivity.inter;
		GuidMainActivity.inter = null;
		// The guide is recorded as done for this gateway before the guide screens are closed and
		// the callback runs.
		SysTool.addGuidConfig(this, gatewayID);
		SysTool.destroAllGuidActivity();
		if (inter != null) {
			// The cast passes a single null argument; without it, the varargs array itself would
			// be null.
			inter.CallBack((Object) null);
		}
	}

	public static void destroyActivity() {
		if (context != null) {
			((Activity) context).finish();
			context = null;
		}
	}

	class RenameAdapter extends ArrayAdapter<ViwaInfo> {
		RenameAdapter() {
			super(RenameDeviceActivity.this, R.layout.guid_rename_list_item, devices);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(RenameDeviceActivity.this).inflate(R.layout.guid_rename_list_item, parent, false);
			}
			// Captured as final so the row's click listener renames the device this row was bound
			// to.
			final String viwaID = devices.get(position).getViwaID();
			((ImageView) convertView.findViewById(R.id.guid_rename_item_logo)).setImageResource(SysTool.getViwaIconWithType(devices.get(position).getViwaType()));
			final TextView name = (TextView) convertView.findViewById(R.id.guid_rename_item_viwaid);
			name.setText(ViwaManager.getViwaNameWithID(RenameDeviceActivity.this, viwaID));
			convertView.findViewById(R.id.guid_rename_item_rename_btn).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The dialog gets the row's name view along with the gateway and device IDs.
					SysTool.showRenameDialog(RenameDeviceActivity.this, gatewayID, viwaID, name);
				}
			});
			return convertView;
		}
	}
}
