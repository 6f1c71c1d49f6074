/*
 * Lists the entries of NAMES and ICONS as rows, one of which can be chosen. The confirm button
 * stores the chosen index as the plug's electric type and passes the same intent extras on. choice
 * is the only state: it is -1 until a row is tapped, and getView reads it to highlight that row.
 * The extras must carry viwaid_list and a PlugDataInfo under LAMP_DATA_INFO.
 */
package com.pelletia.ledo.viwa.plug;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelletia.ledo.util.Parameter;
import com.pelletia.ledo.util.SysTool;
import com.pelletia.ledo.widget.CustomToast;
import com.pelletia.tikteck.R;
import com.pelletia.viwa.provider.PlugDataInfo;
import com.pelletia.viwa.provider.ViwaManager;

/**
 * For a plug whose appliance is not chosen yet: the user picks what the plug feeds (a plain plug,
 * or one of the appliances), the choice is stored with the plug, and the plug's screen opens.
 */
public class PlugGuidDeviceActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
	/** Position i is electric type i; 0 is a plain plug. */
	static final int[] NAMES = { R.string.smart_socket, R.string.super_plug_air_conditioning, R.string.super_plug_cooker,
			R.string.super_plug_dispenser, R.string.super_plug_electric_irons, R.string.super_plug_fan, R.string.super_plug_fridge,
			R.string.super_plug_game_machine, R.string.super_plug_kettle, R.string.super_plug_lamp, R.string.super_plug_microwave,
			R.string.super_plug_television, R.string.super_plug_washing_machine, R.string.super_plug_water_heater };
	/**
	 * Same order and length as NAMES. SuperPlugMultiActivity indexes both arrays with the stored
	 * electric type, so a new type needs an entry in each.
	 */
	static final int[] ICONS = { R.drawable.plug_icon, R.drawable.lamp_list_air_conditioner, R.drawable.lamp_list_electric_cook,
			R.drawable.lamp_list_dispenser, R.drawable.lamp_list_iron, R.drawable.lamp_list_fan, R.drawable.lamp_list_fridge,
			R.drawable.lamp_list_game_machine, R.drawable.lamp_list_kettle_heater, R.drawable.lamp_list_lamp,
			R.drawable.lamp_list_microwave, R.drawable.lamp_list_television, R.drawable.lamp_list_wash_machine,
			R.drawable.lamp_list_water_heater };
	/**
	 * The picked row index, which is also the electric type to store; -1 means none.
	 */
	private int choice = -1;
	private ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_device_view);
		listView = (ListView) findViewById(R.id.home_device_listview);
		listView.setAdapter(new ElectricAdapter());
		listView.setOnItemClickListener(this);
		findViewById(R.id.home_device_modify_ok).setOnClickListener(this);
		findViewById(R.id.home_device_return).setOnClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Redraws all rows so that only the new choice gets the selected background.
		choice = position;
		((ElectricAdapter) listView.getAdapter()).notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.home_device_return) {
			finish();
			return;
		}
		// Confirming with no row chosen only shows a toast.
		if (choice == -1) {
			CustomToast.showToast(this, R.string.super_select_electric_type, 3000);
			return;
		}
		Bundle bundle = getIntent().getExtras();
		String viwaID = bundle.getStringArrayList("viwaid_list").get(0);
		PlugDataInfo data = (PlugDataInfo) bundle.getSerializable(Parameter.LAMP_DATA_INFO);
		// The PlugDataInfo from the extras is changed in place, stored under type 21 with the
		// plug's current name, and put back so the next screen reads the new type.
		data.setElectricType(choice);
		String gatewayID = SysTool.getCurrentGatewayID(this);
		ViwaManager.updateViwaNameOrAdd(this, gatewayID, viwaID, ViwaManager.getViwaNameWithID(this, viwaID), data, 21);
		bundle.putSerializable(Parameter.LAMP_DATA_INFO, data);
		// Type 0 opens the plain plug screen and any other type the appliance screen; finish keeps
		// this picker off the back stack.
		Intent intent = new Intent(this, choice == 0 ? PlugActivity.class : SuperPlugMultiActivity.class);
		intent.putExtras(bundle);
		startActivity(intent);
		finish();
	}

	class ElectricAdapter extends ArrayAdapter<String> {
		ElectricAdapter() {
			// The array only sets the row count to NAMES.length; its entries stay null because
			// getView fills each row from NAMES and ICONS.
			super(PlugGuidDeviceActivity.this, R.layout.home_list_item, new String[NAMES.length]);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row gets its icon, name and background reset, since any of them may
			// belong to an earlier position.
			if (convertView == null) {
				convertView = LayoutInflater.from(PlugGuidDeviceActivity.this).inflate(R.layout.home_list_item, parent, false);
			}
			((ImageView) convertView.findViewById(R.id.home_list_item_logo)).setImageResource(ICONS[position]);
			((TextView) convertView.findViewById(R.id.home_list_item_name)).setText(NAMES[position]);
			convertView.setBackgroundResource(position == choice ? R.drawable.super_plug_select_item_background
					: R.drawable.super_plug_uselect_item_background);
			return convertView;
		}
	}
}
